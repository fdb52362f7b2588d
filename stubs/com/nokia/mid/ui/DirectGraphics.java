// Stand-in for the Nokia UI API's DirectGraphics (served by no registry): only what SpriteSet.drawPart uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    // counter-clockwise quarter turns, the plain numbers SpriteSet also passes
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
