package com.app.cache;

/**
 * Short-valued grid with flags and backup values.
 */
public final class Grid {
    public short[] flags;
    public short[] values;          // один массив данных
    public short[] backupValues;

    public int size;
    public boolean dirty;
    public ShortRect rowIndex;
    public ShortRect colIndex;


    public Grid(int size) {
        this.size = size;

        this.flags = new short[size];
        this.values = new short[size];
        this.backupValues = new short[size];

        this.dirty = false;
        this.colIndex = new ShortRect();
    }
}
