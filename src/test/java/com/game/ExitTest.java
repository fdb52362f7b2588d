/*
 * Presses LEFT from the first menu entry to reach the exit entry, then SELECT opens confirm screen
 * -111, SOFT_LEFT accepts it into the more-games screen -113 and SOFT_RIGHT declines.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit asks first, then offers more games; declining ends the MIDlet without opening anything. */
public class ExitTest {
    @Test
    public void exitAsksThenShowsMoreGamesThenEnds() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.LEFT);
        phone.press(Phone.SELECT);
        assertEquals(-111, phone.state());
        phone.press(Phone.SOFT_LEFT);
        assertEquals(-113, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        phone.await(() -> !phone.running(), 3000);
        // The Phone proxy records every platformRequest, so an empty list means no address was
        // handed out.
        assertTrue(phone.requests.isEmpty());
        // A null sMlt.instance shows the MIDlet ended.
        assertFalse(phone.get("com.game.sMlt", "instance") != null);
    }
}
