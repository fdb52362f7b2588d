/*
 * Turns text with inline color tags into wrapped lines with one color per character, then draws
 * them with optional upward scrolling. setText parses the tags into a color list, wraps the plain
 * text with com.game.Game.wrapText and maps the colors onto the wrapped characters. setText must
 * run before drawText, which draws nothing while lines is null. setViewport sets the clip size and
 * turns scrolling on, and each drawText call advances the scroll.
 */
package com.app.cache;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps styled text into lines and draws with scrolling and inline colors.
 */
public final class TextLayout {
    /**
     * Indexed by the digit after '<', so only digits 0 to 7 select a color. Entry 0 is the color
     * for untagged text.
     */
    private static int[] colorPalette =
            {//8个
                    0x00ffffff, 0x00ff0000, 0x0000ff00, 0x000000ff, 0x00ffff00,
                    0x005590b2, 0x0049f7f5, 0x00ffffff
            };
    private static char[] tagChars = {'<', '>'};
    private static char[] newlineChars = {'\n', 'n'};
    private Font font;
    private int lineHeight;
    public String[] lines;
    private int[][] lineColors;
    private int scrollOffset;

    private int scrollSpeed = 3;
    private boolean scrolling = false;
    private int clipWidth;
    private int clipHeight;
    private int scrollTicks;

    private int totalHeight;

    private static boolean paletteReady;
    private static boolean fontReady;

    public static void reset() {
        fontReady = false;
        paletteReady = false;
    }

    public final void setText(String text, int width) {
        Vector lineColors = new Vector();
        Vector lineTexts = new Vector();
        char[] _char = text.toCharArray();
        int[] colors = new int[_char.length];
        int index = 0;
        int end = 0;
        String str = null;
        for (int i = 0; i < _char.length; i++) {
            if (_char[i] == tagChars[0]) {
                // "<digit text>" draws text in the palette color of the digit
                index = i;
                // The digit becomes an index by subtracting '0' (48). A '<' at the end of the
                // text, or one followed by anything but 0-7, is kept as a literal '<' in the
                // default color.
                colors[index] = index + 1 < _char.length ? _char[index + 1] - 48 : -1;
                if (colors[index] < 0 || colors[index] >= colorPalette.length) {
                    lineTexts.addElement("" + _char[i]);
                    lineColors.addElement(new int[]{colorPalette[0]});
                    continue;
                }
                str = text.substring(index);
                end = str.indexOf(tagChars[1]);
                str = str.substring(2, end);
                // Moves past the digit and the tag text and lands on '>', which the loop's i++
                // then passes. For "<3hi>" starting at 0, i becomes 4 and scanning resumes at 5,
                // with h and i each queued in palette[3].
                i += str.length() + 2;
                char[] tagText = str.toCharArray();
                for (int j = 0; j < tagText.length; j++) {
                    if (tagText[j] != newlineChars[0]) {
                        lineColors.addElement(new int[]{colorPalette[colors[index]]});
                    }
                }
                lineTexts.addElement(str);
            } else if (_char[i] == newlineChars[0]) {
                lineTexts.addElement("\n");
            } else {
                lineTexts.addElement("" + _char[i]);
                lineColors.addElement(new int[]{colorPalette[0]});
            }
        }
        str = "";
        for (int m = 0; m < lineTexts.size(); m++) {
            str = str + lineTexts.elementAt(m);
        }
        this.lines = com.game.Game.wrapText(str, width);
        this.lineColors = new int[this.lines.length][];
        int k = 0;
        for (int x = 0; x < this.lines.length; x++) {
            _char = this.lines[x].toCharArray();
            this.lineColors[x] = new int[_char.length];
            for (int y = 0; y < _char.length; y++) {
                // One counter walks the colors across all wrapped lines in order. Every character
                // the wrapper returns must therefore match one queued color entry, in sequence.
                int[] color = (int[]) lineColors.elementAt(k);
                this.lineColors[x][y] = color[0];
                k++;
            }
        }
        lineHeight = com.game.Game.lineHeight;
        font = com.game.Game.font;
        // The height used for scroll wrap-around is one line more than the text, and at least one
        // line when the text is empty.
        if (this.lines.length > 0) {
            totalHeight = (this.lines.length + 1) * lineHeight;
        }
        if (totalHeight <= 0) {
            totalHeight = lineHeight;
        }
    }

    public final int getLineCount() {
        return this.lines.length;
    }

    public final void setViewport(boolean scrolling, int width, int height) {
        this.scrolling = scrolling;
        clipWidth = width;
        clipHeight = height;
    }

    public final void drawText(Graphics g, int x, int y) {

        if (clipWidth > 0 && clipHeight > 0) {
            g.setClip(x, y, clipWidth, clipHeight);
        }
        if (this.lines == null) {
            return;
        }

        int xOffset = 0;
        for (int i = 0; i < this.lines.length; i++) {
            xOffset = 0;
            for (int j = 0; j < this.lines[i].length(); j++) {
                char c = this.lines[i].charAt(j);
                if (lineColors != null) {
                    g.setColor(this.lineColors[i][j]);
                }
                g.drawChar(c, x + xOffset, y + i * lineHeight + this.scrollOffset, 0);
                xOffset += font.charWidth(c);
            }//for --j
        }//for --i
        if (scrolling) {
            scrollTicks++;
            if (scrollTicks > 10) {
                scrollOffset -= scrollSpeed;
            }
        }
        // Scrolling starts after ten draw calls and then moves up scrollSpeed pixels per call.
        // With lineHeight 16 and three lines, totalHeight is 64, so once the offset drops below
        // -72 the text restarts from clipHeight - 16 and the ten-call delay starts over.
        if (scrollOffset < -(totalHeight + lineHeight / 2)) {
            scrollOffset = clipHeight - lineHeight;
            scrollTicks = 0;
        }
    }

    public final void setScrollSpeed(int interval) {
        scrollSpeed = interval;
    }
}
