/*
 * Starts the emulator at two resizable screen sizes and checks what each changes. At 176x208
 * sprites go through a direct-graphics path, and each of the transform values 0 to 7 must give the
 * same pixels as the drawRegion path. At 176x205 the Motorola key layout applies, the help text
 * lists the soft keys swapped, the back label is drawn on the left and key -21 returns to the
 * menu.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The screen-size branches of Game.setScreenSize and GameCanvas. */
public class ScreenSizeTest {
    /**
     * Draws the 5x7 region at (3, 2) of the source to (10, 10) on a black 30x30 image with the
     * given transform and returns every pixel, so two drawing paths can be compared pixel for
     * pixel.
     */
    private static int[] render(Phone phone, Image source, int transform) throws Exception {
        Image target = Image.createImage(30, 30);
        Graphics g = target.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 30, 30);
        phone.call(phone.type("com.app.cache.SpriteSet"), "drawPart", g, source, 3, 2, 5, 7, transform, 10, 10);
        int[] rgb = new int[30 * 30];
        target.getRGB(rgb, 0, 30, 0, 0, 30, 30);
        return rgb;
    }

    @Test
    public void at208SpritesDrawThroughDirectGraphicsAsThroughDrawRegion() throws Exception {
        // The height 208 is passed as an emulator argument; newGame loads the tiles checked below.
        Phone phone = Phone.newGame(Phone.atMenu(Phone.start("--resizableDevice", "176", "208")));
        assertEquals(208, phone.get("com.app.cache.GameGlobals", "screenHeight"));
        assertEquals(true, phone.get("com.app.cache.SpriteSet", "useDirectGraphics"));
        // the 12x12 blocks of the 24x12 /res/rect.png are kept
        assertEquals(2, ((Image[]) phone.get("com.game.Game", "tiles")).length);
        int[] pixels = new int[12 * 10];
        for (int i = 0; i < pixels.length; i++) {
            // Every pixel gets a distinct colour from its column, row and index; for example pixel
            // 13 (column 1, row 1) is 0xff15190d, so a misplaced or mirrored pixel changes the
            // result.
            pixels[i] = 0xff000000 | (i % 12) * 0x150000 | (i / 12) * 0x1900 | i;
        }
        Image source = Image.createRGBImage(pixels, 12, 10, false);
        // useDirectGraphics is set back to true after each pair, so the next direct render takes
        // the direct path again.
        for (int t = 0; t < 8; t++) {
            int[] direct = render(phone, source, t);
            phone.set("com.app.cache.SpriteSet", "useDirectGraphics", false);
            int[] region = render(phone, source, t);
            phone.set("com.app.cache.SpriteSet", "useDirectGraphics", true);
            assertArrayEquals("transform " + t, region, direct);
        }
    }

    @Test
    public void at205TheSoftKeysSwap() throws Exception {
        Phone phone = Phone.atMenu(Phone.start("--resizableDevice", "176", "205"));
        // At height 205 the active key layout is the Motorola one.
        assertEquals(phone.get("com.game.Game", "motorolaLayout"), phone.get("com.game.Game", "keyLayout"));
        // Motorola key codes: right -5, fire -20, left soft key -21 (back)
        phone.press(-5);
        phone.press(-5);
        phone.press(-20);
        assertEquals(-4, phone.state());
        // The pause lets the help text be laid out before its lines are read.
        Thread.sleep(200);
        Object menu = phone.get(phone.get("com.game.sMlt", "engine"), "menu");
        String help = String.join("", (String[]) phone.get(phone.get(menu, "textLayout"), "lines"));
        // The right soft key's line comes before the left one's, as the two keys are swapped.
        assertTrue(help, help.indexOf("右软键：系统菜单") < help.indexOf("左软键：游戏帮助"));
        // the right-hand label is drawn on the left
        Image screen = Image.createImage(176, 205);
        phone.call(phone.type("com.game.menu.MenuScreen"), "drawSoftKeys", screen.getGraphics(), "", "返回");
        int[] left = new int[40 * 15];
        int[] right = new int[40 * 15];
        // Both strips are the bottom 15 rows, 40 pixels wide, at the left and right edges of the
        // 176-pixel-wide screen.
        screen.getRGB(left, 0, 40, 0, 190, 40, 15);
        screen.getRGB(right, 0, 40, 136, 190, 40, 15);
        assertTrue(yellow(left) > 0);
        assertEquals(0, yellow(right));
        phone.press(-21);
        assertEquals(-3, phone.state());
    }

    /**
     * Counts pixels with red and green above 128 and blue below 100, the yellowish colour used to
     * find a drawn label.
     */
    private static int yellow(int[] rgb) {
        int n = 0;
        for (int p : rgb) {
            n += (p >> 16 & 0xff) > 128 && (p >> 8 & 0xff) > 128 && (p & 0xff) < 100 ? 1 : 0;
        }
        return n;
    }
}
