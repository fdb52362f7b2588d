/*
 * Feeds raw key codes straight into GameScreen.handleKey and reads the translated key from
 * Game.pressedKey, switching the handset model through AppConfig.description and the layout
 * through Game.keyLayout. One game at the main menu is shared by all tests, so each expect call
 * sets both values before its keys.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen.handleKey: raw key codes to the game's keys, by model and screen. */
public class KeyRulesTest {
    private static Phone phone;
    private static Object screen;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.atMenu();
        screen = phone.get("com.game.sMlt", "engine");
        // the pause screen, which any key leaves for itself
        phone.set("com.game.Game", "lastScreen", (short) 10);
        phone.set("com.game.Game", "screen", (short) 10);
    }

    /**
     * rawAndGame alternates a raw code with the game key it must become; an odd count would read
     * past the end.
     */
    private void expect(String model, byte keyLayout, int... rawAndGame) throws Exception {
        phone.set("com.app.cache.AppConfig", "description", model);
        phone.set("com.game.Game", "keyLayout", keyLayout);
        for (int i = 0; i < rawAndGame.length; i += 2) {
            phone.call(screen, "handleKey", rawAndGame[i]);
            assertEquals(model + " " + rawAndGame[i], rawAndGame[i + 1], phone.get("com.game.Game", "pressedKey"));
        }
    }

    @Test
    public void ordinaryHandsetsPassCodesThroughButTheSoftAndFireKeys() throws Exception {
        // Layout 0 on the N73 keeps -1..-7, 53 and 98 as they are and maps -11 to 7, -20 to 5, -21
        // to 7 and -22 to 6.
        expect("N73", (byte) 0, -1, 1, -2, 2, -5, 5, -6, 6, -7, 7, 53, 53, -11, 7, -20, 5, -21, 7, -22, 6, 98, 98);
    }

    @Test
    public void e62AndW958cMapTheirLetterKeys() throws Exception {
        expect("E62", (byte) 0, 98, 56, 102, 52, 104, 54, 116, 50, 117, 42, 109, 48, 50, 50);
        expect("W958c", (byte) 0, 98, 56, 118, 56, 103, 53, 116, 50, 32, 48);
    }

    @Test
    public void motorolaScreensAndTheE2SwapKeys() throws Exception {
        // The layout value is read from the game rather than written as a literal.
        byte motorola = (Byte) phone.get("com.game.Game", "motorolaLayout");
        // With that layout the direction codes change: -6 becomes 2, -2 becomes 3, -5 becomes 4.
        expect("N73", motorola, -1, 1, -6, 2, -2, 3, -5, 4, -20, 5, -21, 7, -22, 6);
        // The E2 with that layout and the V8 with layout 0 both reverse the N73 mapping of -21 and
        // -22.
        expect("E2", motorola, -21, 6, -22, 7);
        expect("V8", (byte) 0, -21, 6, -22, 7);
    }
}
