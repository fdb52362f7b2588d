package com.app.cache;

/**
 * One part of an animation frame: its pieces, its attack box and its body box.
 */
public final class Grid {
    /**
     * pieceCodes, pieceX and pieceY are parallel arrays of length size.
     */
    public short[] pieceCodes;      // cell*100 + image*10 + transform
    public short[] pieceX;
    public short[] pieceY;

    public int size;
    public boolean hasAttackBox;
    /**
     * Null until set; check hasAttackBox first.
     */
    public ShortRect attackBox;
    public ShortRect bodyBox;


    public Grid(int size) {
        this.size = size;

        this.pieceCodes = new short[size];
        this.pieceX = new short[size];
        this.pieceY = new short[size];

        this.hasAttackBox = false;
        this.bodyBox = new ShortRect();
    }
}
