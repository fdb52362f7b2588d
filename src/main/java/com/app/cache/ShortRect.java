package com.app.cache;

public final class ShortRect {
    public short left;
    public short right;
    public short top;
    public short bottom;

    public ShortRect() {
    }
}
