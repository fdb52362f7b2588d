/*
 * Starts a new game, walks up until the elder is faced, and presses select to talk. The first talk
 * is paged through until state 2, play, returns; it sets quest variable 0 to 1 and moves the
 * elder's quest marker from 0 to 1. A second talk after a pause shows a single reminder line and
 * leaves the variable at 1.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Talking: facing the elder and pressing 5 runs his script; the quest is offered once. */
public class TalkTest {
    @Test
    public void talkingToTheElderOffersTheQuestOnce() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        Object logic = phone.get("com.app.cache.GameGlobals", "playerLogic");
        phone.walk(Phone.UP, () -> phone.get(logic, "facedNpc") != null, 3000);
        Object elder = phone.get(logic, "facedNpc");
        Object runner = phone.get("com.app.cache.GameGlobals", "scriptRunner");
        Object screen = phone.get("com.game.sMlt", "engine");
        assertEquals(0, phone.get(phone.get(elder, "questMarker"), "state"));

        phone.press(Phone.SELECT);
        phone.await(() -> phone.state() == 4, 2000);
        assertEquals("村长", phone.get(screen, "speakerName"));
        assertTrue(((String[]) phone.get(screen, "dialogLines")).length > 2);
        int pages = 0;
        // Paging stops after 10 presses, so a dialog that never closes fails the asserts instead
        // of looping forever.
        while (phone.state() == 4 && pages < 10) {
            phone.press(Phone.SELECT);
            pages++;
        }
        assertEquals(2, phone.state());
        assertTrue(pages >= 2);
        assertEquals(1, phone.call(runner, "getVarValue", 0));
        // the marker above the elder follows the quest state
        assertEquals(1, phone.get(phone.get(elder, "questMarker"), "state"));

        Thread.sleep(1500);
        phone.press(Phone.SELECT);
        phone.await(() -> phone.state() == 4, 2000);
        // The second talk gives only the reminder, so the offer is not repeated, and quest
        // variable 0 stays 1.
        assertEquals("野狼还在村外游荡，拜托你了。", String.join("", (String[]) phone.get(screen, "dialogLines")));
        assertEquals(1, phone.call(runner, "getVarValue", 0));
    }
}
