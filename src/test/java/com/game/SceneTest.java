package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Every script command, through the elder's talk script and the scene at tile (3, 6) of the camp. */
public class SceneTest {
    private Phone phone;

    /**
     * Each SELECT turns one page; the dialog is over once the state is no longer 4.
     */
    private void closeDialog() throws Exception {
        while (phone.state() == 4) {
            phone.press(Phone.SELECT);
        }
    }

    @Test
    public void scriptsRunEveryCommand() throws Exception {
        phone = Phone.newGame();
        phone.dismiss();
        Object logic = phone.get("com.app.cache.GameGlobals", "playerLogic");
        Object runner = phone.get("com.app.cache.GameGlobals", "scriptRunner");
        Object world = phone.world();
        // the elder: the quest, then 12 heals by the NPC faced and 7 shows the quest's description
        phone.takeQuest();
        Object elder = phone.get(logic, "facedNpc");
        // HP is lowered to 50 so that the heal to 120 shows.
        phone.set(phone.hero(), "hp", 50);
        Thread.sleep(1300);
        phone.press(Phone.SELECT);
        phone.await(() -> phone.state() == 4, 2000);
        phone.press(Phone.SELECT);
        phone.await(() -> (Boolean) phone.get("com.game.Game", "messagePending"), 2000);
        assertEquals(120, phone.heroInt("hp"));
        assertEquals("你又强壮了", phone.get(elder, "bubbleText"));
        assertEquals("村外的野狼伤了不少村民,去除掉3只野狼,再回来找村长。", phone.get("com.game.Game", "message"));
        phone.dismiss();
        closeDialog();

        // the scene: -5 message, -6 turns the elder, 1 adds a wolf
        Vector<Object> before = phone.actors();
        int gold = phone.heroInt("gold");
        // (56, 136) is tile (3, 8), where -9 puts the hero later; walking up from there reaches
        // the scene at (3, 6).
        phone.walk(Phone.DOWN, () -> phone.heroInt("posY") >= 136, 3000);
        phone.walk(Phone.LEFT, () -> phone.heroInt("posX") <= 56, 3000);
        phone.walk(Phone.UP, () -> (Boolean) phone.get("com.game.Game", "messagePending"), 3000);
        assertEquals("前方似乎有动静……", phone.get("com.game.Game", "message"));
        phone.dismiss();
        // -10 scrolls the camera to tile (12, 12) and waits until it arrives, -11 brings it back
        phone.await(() -> phone.state() == 5, 2000);
        assertEquals(2, ((Byte) phone.get(elder, "frameIndex")).intValue());
        Vector<Object> now = phone.actors();
        // Only the new actors of kind 0 are kept, so the single wolf added by command 1 is what
        // remains.
        now.removeAll(before);
        for (Object actor : new Vector<Object>(now)) {
            if ((Integer) phone.get(actor, "actorKind") != 0) {
                now.remove(actor);
            }
        }
        assertEquals(1, now.size());
        assertEquals(2, phone.get(now.get(0), "id"));
        phone.await(() -> phone.state() == 2, 5000);
        // Below -90 while the camera is at (12, 12); above -20 once it is brought back.
        assertTrue((Integer) phone.get(world, "offsetX") < -90);
        phone.await(() -> phone.state() == 5, 2000);
        phone.await(() -> phone.state() == 2, 5000);
        assertTrue((Integer) phone.get(world, "offsetX") > -20);
        // 9 walks the hero along its points, right to column 5, then up and left to column 4; the script goes on when it arrives
        int tile = ((Number) phone.get(world, "tileWidth")).intValue();
        // One-element array so that the lambda can keep the largest x seen during the walk; the
        // walk first goes to column 5 and then back to column 4.
        int[] east = {0};
        phone.await(() -> phone.state() == 7, 2000);
        phone.await(() -> {
            east[0] = Math.max(east[0], phone.heroInt("posX"));
            return phone.state() != 7;
        }, 5000);
        assertEquals(5, east[0] / tile);
        assertEquals(4, phone.heroInt("posX") / tile);
        // 11:1 scatters skill 7, 11:2 casts skill 9; about 40 frames after the action the script goes on
        phone.await(() -> phone.state() == 9, 1000);
        assertEquals(4, phone.heroInt("state"));
        phone.await(() -> phone.count(1, 7) > 0, 3000);
        phone.await(() -> phone.state() == 4, 8000);
        int frames = (Integer) phone.get("com.game.Game", "frameCount");
        // Printed on failure; the script must go on only after about 40 frames, not at once and
        // not much later.
        assertTrue(String.valueOf(frames), frames > 40 && frames < 50);
        closeDialog();
        phone.await(() -> phone.state() == 9 && phone.heroInt("state") == 5, 3000);
        // Casting skill 9 makes three of them.
        phone.await(() -> phone.count(1, 9) == 3, 3000);
        phone.await(() -> phone.state() == 4, 8000);
        closeDialog();
        // 13 removes the wolves in view (MapRulesTest) and counts one for the quest; 4 scrolls a text panel and waits
        phone.await(() -> phone.state() == 3, 3000);
        // Command 13 counted one kill: variable 0's flag is 1.
        assertEquals(1, phone.call(runner, "getVarFlag", 0));
        phone.await(() -> phone.state() == 2, 12000);
        // 10 puts a random number into rad, 5 pays gold, -9 puts the hero on (3, 8) facing down, -3 ends
        Thread.sleep(500);
        int rad = (Integer) phone.call(runner, "findVar", "rad", 0);
        // rad lies in 1 to 99.
        assertTrue(rad >= 1 && rad < 100);
        assertEquals(gold + 10, phone.heroInt("gold"));
        assertEquals(56, phone.heroInt("posX"));
        assertEquals(136, phone.heroInt("posY"));
        assertEquals(1, phone.heroInt("frameIndex"));
        // -3 ends the script, so the line after it never shows.
        assertNotEquals("这一行不会执行", phone.get("com.game.Game", "message"));
        // The hero moving again shows that control is back after the scene.
        phone.hold(Phone.RIGHT, 500);
        assertTrue(phone.heroInt("posX") > 56);
    }
}
