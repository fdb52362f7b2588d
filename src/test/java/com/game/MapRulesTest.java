/*
 * Checks walking rules on the camp's map by placing the hero through its fields and calling
 * canMove, ActorList.removeById, TileMapView.scrollBy, TileMap.parseDirection and checkTrigger.
 * One new game is shared by the whole class, and each test changes it: the hero is moved, wolves
 * are spawned and the camera is scrolled. NAME_ASCENDING makes the label test run last, since it
 * takes the hero to another map.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking rules on the camp's map: blocked tiles, edges, NPCs, labels, directions (the label test goes last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapRulesTest {
    /**
     * Shared by all tests in this class, so each test sees what the earlier ones changed.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.newGame();
        phone.dismiss();
    }

    /**
     * Moves the hero to (x, y) and asks whether a 4-pixel step in that direction is allowed;
     * directions are 0 up, 1 down, 2 left, 3 right.
     */
    private boolean canMove(int x, int y, int direction, int mode) throws Exception {
        Object hero = phone.hero();
        phone.set(hero, "posX", x);
        phone.set(hero, "posY", y);
        return (Boolean) phone.call(hero, "canMove", (byte) direction, 4, mode);
    }

    @Test
    public void blockingByTreesEdgesAndNpcs() throws Exception {
        // (1, 8) is grass beside the tree column 0
        assertFalse(canMove(24, 136, 2, 1));
        assertTrue(canMove(24, 136, 3, 1));
        // row 1 is grass, but nothing may go within 20 px of the top
        assertTrue(canMove(88, 26, 0, 1));
        assertFalse(canMove(88, 22, 0, 1));
        // the elder stands at (88, 78): the hero is stopped and faces him
        Object logic = phone.get("com.app.cache.GameGlobals", "playerLogic");
        // From y 82 an upward step reaches the elder at 78; in mode 2 canMove also records him as
        // facedNpc.
        assertFalse(canMove(88, 82, 0, 2));
        assertEquals(1, phone.get(phone.get(logic, "facedNpc"), "id"));
        assertTrue(canMove(88, 82, 1, 2));
        // Puts the hero back at the start row for the tests that follow.
        phone.set(phone.hero(), "posY", 136);
    }

    @Test
    public void addedNpcsAreRemovedByIdWhenInView() throws Exception {
        Object logic = phone.get("com.app.cache.GameGlobals", "playerLogic");
        // Two wolves are added so that removeById has more than one to take.
        phone.call(logic, "spawnMonster", 2, 7, 8, 1);
        phone.call(logic, "spawnMonster", 2, 8, 8, 1);
        phone.call(phone.type("com.galvilin.ActorList"), "removeById", 2);
        for (Object actor : phone.actors()) {
            // Only wolves in view must be gone; wolves out of view may stay.
            assertFalse((Integer) phone.get(actor, "id") == 2 && (Boolean) phone.call(actor, "isInView"));
        }
    }

    @Test
    public void cameraScrollStopsAtAnEdgeOnlyOnThatAxis() throws Exception {
        Object view = phone.get(phone.world(), "renderer");
        Class<?> type = phone.type("com.app.cache.TileMapView");
        // From (4, 4), scrolling by (-8, 8) would give x -4, so x stops at 0 while y moves freely
        // to 12.
        phone.set(view, "scrollX", 4);
        phone.set(view, "scrollY", 4);
        phone.call(type, "scrollBy", view, -8, 8);
        assertEquals(0, phone.get(view, "scrollX"));
        assertEquals(12, phone.get(view, "scrollY"));
    }

    @Test
    public void directionsParse() throws Exception {
        Class<?> map = phone.type("com.app.cache.TileMap");
        String[] words = {"u", "Up", "d", "l", "r", "", "x"};
        // "Up" matches like "u", and the empty and unknown words both give 1 (down).
        byte[] expected = {0, 0, 1, 2, 3, 1, 1};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], expected[i], phone.call(map, "parseDirection", words[i]));
        }
    }

    @Test
    public void labelRunsOnlyWhenSteppingTowardsANewTile() throws Exception {
        Object world = phone.world();
        Object runner = phone.get("com.app.cache.GameGlobals", "scriptRunner");
        // The tile index counts rows of 24 tiles: row 8, column 22.
        int gate = 8 * 24 + 22;
        phone.set(phone.hero(), "posX", 340);
        phone.set(phone.hero(), "posY", 136);
        // When lastLabelTile already equals the gate tile, stepping right runs no label and queues
        // no script lines.
        phone.set(world, "lastLabelTile", gate);
        phone.call(world, "checkTrigger", (byte) 3);
        // Gives the script runner time to queue any lines before the check.
        Thread.sleep(300);
        assertTrue(((Vector<?>) phone.get(runner, "pendingLines")).isEmpty());
        assertEquals("新手村", phone.call(world, "getName"));
        // With a different last tile the gate counts as new, and its label changes the map.
        phone.set(world, "lastLabelTile", gate - 1);
        phone.call(world, "checkTrigger", (byte) 3);
        phone.await(() -> "山洞".equals(phone.call(world, "getName")), 5000);
    }
}
