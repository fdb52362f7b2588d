package com.app.cache;

/**
 * Fixed-size short array block.
 */
public final class ShortBlock {
    public short[] data;

    /**
     * Elements start at zero; the length is fixed at construction.
     */
    public ShortBlock(int size) {
        this.data = new short[size];
    }
}
