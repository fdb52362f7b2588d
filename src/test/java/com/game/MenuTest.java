/*
 * Starts one MIDlet for the class and records every change of Game.screen while waiting for the
 * main menu (-3), then drives the menu with key presses. Screens are polled every 10 ms by await,
 * so a screen shown for less than that could be missed.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu: start-up through splash and logo, help and About. */
public class MenuTest {
    private static Phone phone;
    /**
     * Filled only during start and read by startShowsSplashThenLogoThenMenu.
     */
    private static List<Integer> seen = new ArrayList<Integer>();

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
        phone.await(() -> {
            int s = phone.state();
            // A value is added only when it differs from the last one, so repeated polls of the
            // same screen leave a single entry.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            return s == -3;
        }, 15000);
    }

    @Test
    public void startShowsSplashThenLogoThenMenu() {
        // Splash -1, then logo -110, then menu -3.
        assertEquals("[-1, -110, -3]", seen.toString());
    }

    @Test
    public void otherEntriesOpenAndReturn() throws Exception {
        // Two steps right from the first entry reach help -4.
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        phone.press(Phone.SELECT);
        assertEquals(-4, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(-3, phone.state());

        // The menu keeps its cursor on help, so one more step right reaches About -6.
        phone.press(Phone.RIGHT);
        phone.press(Phone.SELECT);
        assertEquals(-6, phone.state());
        assertTrue((String) phone.get("com.app.cache.AppConfig", "aboutText"), ((String) phone.get("com.app.cache.AppConfig", "aboutText")).startsWith("仙剑传说 1.0\n"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(-3, phone.state());
        // the menu wraps round: left from the first entry is the last one
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        phone.press(Phone.SELECT);
        assertEquals(-111, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(-3, phone.state());
        // One step left from the last entry gives screen -114.
        phone.press(Phone.LEFT);
        phone.press(Phone.SELECT);
        assertEquals(-114, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(-3, phone.state());
    }
}
