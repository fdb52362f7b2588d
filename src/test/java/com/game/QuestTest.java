package com.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The kill quest: taken from the elder, each wolf killed counts, the elder rewards it. */
public class QuestTest {
    @Test
    public void killQuestCountsAndIsRewarded() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        Object logic = phone.get("com.app.cache.GameGlobals", "playerLogic");
        Object runner = phone.get("com.app.cache.GameGlobals", "scriptRunner");
        phone.takeQuest();
        // Taking the quest sets variable 0's value to 1; the kill count is kept apart, in that
        // variable's flag.
        assertEquals(1, phone.call(runner, "getVarValue", 0));

        phone.meetWolf();
        for (int kills = 0; kills < 3; ) {
            Object wolf = phone.nearest(2);
            phone.kill(wolf);
            phone.await(() -> !phone.actors().contains(wolf), 1000);
            // a strike hits the first wolf in reach in the actor list, so another one may fall before this one;
            // one removed in the same frame may wait a frame longer
            Thread.sleep(200);
            // Kills are derived from the wolves (kind 0, id 2) still present, not counted up,
            // since the wolf struck need not be the one that falls.
            kills = 3 - phone.count(0, 2);
            // The third kill moves the value to 2, so these checks hold only before it.
            if (kills < 3) {
                assertEquals(kills, phone.call(runner, "getVarFlag", 0));
                assertEquals(1, phone.call(runner, "getVarValue", 0));
            }
        }
        // Value 2 marks the kills as done; the elder's reward raises it to 3 below.
        assertEquals(2, phone.call(runner, "getVarValue", 0));
        assertEquals("<1任务:>'<2除狼害>' 已经完成", phone.get("com.game.Game", "message"));
        phone.dismiss();

        // back to the elder: he rewards the quest with a level
        int level = phone.heroInt("level");
        // Line up within 4 pixels of x 88 first, so that walking up reaches the elder.
        phone.walk(phone.heroInt("posX") < 88 ? Phone.RIGHT : Phone.LEFT, () -> Math.abs(phone.heroInt("posX") - 88) < 4, 5000);
        // Cleared so that the walk stops only on a fresh facing, not on one left over from the
        // kills.
        phone.set(logic, "facedNpc", null);
        phone.walk(Phone.UP, () -> phone.get(logic, "facedNpc") != null, 8000);
        Thread.sleep(1300);
        phone.press(Phone.SELECT);
        phone.await(() -> phone.state() == 4, 2000);
        assertEquals("你真是村子的大恩人！这是给你的奖励。", String.join("", (String[]) phone.get(phone.get("com.game.sMlt", "engine"), "dialogLines")));
        phone.press(Phone.SELECT);
        phone.await(() -> (Integer) phone.call(runner, "getVarValue", 0) == 3, 5000);
        assertEquals(level + 1, phone.heroInt("level"));
        assertEquals("<3除狼害完成>", phone.get("com.game.Game", "message"));
    }
}
