/*
 * Starts a new game from the first menu entry and waits for the loading screen 1 and then the map
 * 2. It then checks the camp's name, its actors, the hero's HP and the message that names the map.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** "开始游戏": the loading screen, then the camp with the hero, the elder and the wolves. */
public class NewGameTest {
    @Test
    public void newGameLoadsTheCamp() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.SELECT);
        phone.await(() -> phone.state() == 1, 3000);
        phone.await(() -> phone.state() == 2, 10000);
        assertEquals("新手村", phone.call(phone.world(), "getName"));
        List<Integer> ids = new ArrayList<Integer>();
        for (Object actor : phone.actors()) {
            ids.add((Integer) phone.get(actor, "id"));
        }
        // Ids in ActorList order: hero 0, elder 1 and three wolves 2.
        assertEquals("[0, 1, 2, 2, 2]", ids.toString());
        assertEquals(120, phone.heroInt("hp"));
        // The message box may come after the map shows, so the flag is awaited.
        phone.await(() -> (Boolean) phone.get("com.game.Game", "messagePending"), 2000);
        assertEquals("踏入新手村", phone.get("com.game.Game", "message"));
    }
}
