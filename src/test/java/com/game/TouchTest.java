/*
 * Starts a new game and taps the screen relative to the hero's on-screen position. A tap 60 pixels
 * to its right moves it right, a tap 10 pixels above it puts the hero in state 3, and taps in the
 * bottom-left and bottom-right corners give state 11 and then state 2, play, again.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Touch: a tap beside the hero walks it that way, a tap on it strikes, the bottom corners are soft keys. */
public class TouchTest {
    @Test
    public void tapsWalkStrikeAndOpenTheMenu() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        Object world = phone.world();
        int x = phone.heroInt("posX");
        int screenX = (Integer) phone.get(world, "playerX");
        int screenY = (Integer) phone.get(world, "playerY");
        phone.tap(screenX + 60, screenY);
        assertTrue(phone.heroInt("posX") > x);

        Thread.sleep(800);
        // playerX and playerY are read again because the hero moved after the first tap.
        phone.tap((Integer) phone.get(world, "playerX"), (Integer) phone.get(world, "playerY") - 10);
        phone.await(() -> phone.heroInt("state") == 3, 1000);

        int w = (Integer) phone.get("com.app.cache.GameGlobals", "screenWidth");
        int h = (Integer) phone.get("com.app.cache.GameGlobals", "screenHeight");
        // Taps 5 pixels in from the bottom corners act as the soft keys.
        phone.tap(5, h - 5);
        assertEquals(11, phone.state());
        phone.tap(w - 5, h - 5);
        assertEquals(2, phone.state());
    }
}
