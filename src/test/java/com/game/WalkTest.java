package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking: the camera follows, tiles and NPCs block, the gate tiles change maps. */
public class WalkTest {
    @Test
    public void walkScrollsBlocksAndChangesMaps() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        Object world = phone.world();
        int width = (Integer) phone.get("com.app.cache.GameGlobals", "screenWidth");
        // east along the path: the camera follows once the hero passes the middle of the screen
        phone.walk(Phone.RIGHT, () -> phone.heroInt("posX") >= 8 + 16 * 16, 8000);
        assertTrue((Integer) phone.get(world, "offsetX") < 0);
        // Hero x plus the negative offset is its screen x, which should sit within 16 pixels of
        // the screen's middle.
        assertEquals(phone.heroInt("posX") + (Integer) phone.get(world, "offsetX"), width / 2, 16);
        // the gate at the end of the path leads into the cave, its own gate back to the camp
        phone.walk(Phone.RIGHT, () -> "山洞".equals(phone.call(world, "getName")), 8000);
        // Each gate change raises a message; wait for it so the dismiss lands on it.
        phone.await(() -> phone.state() == 2 && (Boolean) phone.get("com.game.Game", "messagePending"), 5000);
        phone.dismiss();
        phone.walk(Phone.LEFT, () -> "新手村".equals(phone.call(world, "getName")), 5000);
        phone.await(() -> phone.state() == 2 && (Boolean) phone.get("com.game.Game", "messagePending"), 5000);
        phone.dismiss();
        // trees stop the hero at the west edge
        phone.hold(Phone.LEFT, 2500);
        int x = phone.heroInt("posX");
        int y = phone.heroInt("posY");
        // Being past x 16 shows the map edge did not stop the hero.
        assertTrue(x > 16);
        assertTrue((Integer) phone.call(world, "getTileId", phone.call(world, "getTileIndex", x - 16, y)) < 0);
        // the elder stops the hero north of the start, and is then the NPC it faces
        phone.walk(Phone.RIGHT, () -> phone.heroInt("posX") >= 88, 3000);
        phone.hold(Phone.UP, 2500);
        Object elder = phone.get(phone.get("com.app.cache.GameGlobals", "playerLogic"), "facedNpc");
        assertEquals(1, phone.get(elder, "id"));
        int gap = phone.heroInt("posY") - (Integer) phone.get(elder, "posY");
        // A gap of 1 to 8 pixels means the hero stopped just south of the elder, not overlapping.
        assertTrue(gap > 0 && gap <= 8);
    }
}
