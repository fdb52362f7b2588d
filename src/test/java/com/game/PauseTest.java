/*
 * Each test starts its own MIDlet and checks which screen the game shows after it has been hidden
 * or paused. Screen 10 is the pause screen, and a key press leaves it for the screen shown before.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** A hidden canvas (a call comes in) and pauseApp on the models that ask for it show "按任意键返回". */
public class PauseTest {
    @Test
    public void hiddenCanvasPausesUntilAKey() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        phone.press(Phone.SOFT_LEFT);
        Display display = MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
        Displayable canvas = display.getCurrent();
        // Showing a Form hides the canvas, as an incoming call would.
        display.setCurrent(new Form("来电"));
        phone.await(() -> phone.state() == 10, 2000);
        display.setCurrent(canvas);
        // Lets the canvas become current again before the key is sent.
        Thread.sleep(300);
        phone.press(Phone.SELECT);
        // The menu opened by SOFT_LEFT comes back after the pause.
        assertEquals(11, phone.state());
    }

    @Test
    public void pauseAppPausesOnTheE2() throws Exception {
        // Starts as the E2 handset, goes to the menu and starts a new game.
        Phone phone = Phone.newGame(Phone.atMenu(Phone.startAs("E2")));
        phone.dismiss();
        // Calls pauseApp directly, as the platform would.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(10, phone.state());
        phone.press(Phone.SELECT);
        assertEquals(2, phone.state());
    }

    @Test
    public void pauseAppWithoutADescriptionLeavesTheGameAsItIs() throws Exception {
        // A null model removes the MIDlet-Description line, so the game knows no handset model.
        Phone phone = Phone.atMenu(Phone.startAs(null));
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(-3, phone.state());
    }
}
