/*
 * Walks the in-game menu (screen 11) of a new game by key presses and checks the screen each key
 * leads to through Game.screen. Each press starts from the cursor the previous one left, so the
 * steps must stay in this order.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The in-game menu: continue, stats, quests, help, and back to the main menu. */
public class InGameMenuTest {
    @Test
    public void menuPagesOpenAndReturn() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        Object screen = phone.get("com.game.sMlt", "engine");
        // SOFT_LEFT on the map opens the menu.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(11, phone.state());
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        // The second entry opens the stats page 302, and SOFT_RIGHT returns to the menu.
        assertEquals(302, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(11, phone.state());
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(308, phone.state());
        // No quest has been taken, so the quest page has no title.
        assertNull(phone.get(phone.get(screen, "questPage"), "title"));
        phone.press(Phone.SOFT_RIGHT);
        // up from "游戏任务" three times is "继续游戏"
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        assertEquals(2, phone.state());

        // On the map SOFT_RIGHT opens help -4, and SOFT_RIGHT again returns to the map.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(-4, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, phone.state());

        // "回主菜单" asks: no returns to the map, yes to the main menu
        phone.press(Phone.SOFT_LEFT);
        // The cursor was left on the first entry, and UP from it wraps to the last entry.
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        assertEquals(309, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, phone.state());
        // The menu keeps its cursor, so SELECT alone opens the same question again.
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.SELECT);
        assertEquals(309, phone.state());
        phone.press(Phone.SOFT_LEFT);
        assertEquals(-3, phone.state());
    }
}
