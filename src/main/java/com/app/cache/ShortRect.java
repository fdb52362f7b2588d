/*
 * Mutable rectangle with short x, y, width and height fields.
 */
package com.app.cache;

public final class ShortRect {
    public short x;
    public short width;
    public short y;
    public short height;

    public ShortRect() {
    }
}
