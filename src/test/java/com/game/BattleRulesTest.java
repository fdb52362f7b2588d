/*
 * Checks the game's combat arithmetic by creating its classes through the Phone helper and calling
 * their private methods and fields by reflection, with no key presses. One MIDlet is started for
 * the whole class and shared by every test. Each test builds its own Monster objects with
 * monster(id, level) and reads them with stats. The quest test replaces the static
 * Quest.questTable and GameGlobals.scriptRunner, and later tests in this class see those
 * replacements.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Damage, stats by NPC type and level, experience per level, attack boxes, and kills counted for quests. */
public class BattleRulesTest {
    /**
     * Shared by all tests; set once in start and never stopped, so every test runs against the
     * same started game.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start starts the MIDlet as the N73 handset.
        phone = Phone.start();
    }

    private Object monster(int id, int level) throws Exception {
        // The type comes from the MIDlet's class loader, so the Monster is one the game's own code
        // accepts; the tests use id 0 for the hero and 2 for the wolf.
        return phone.type("com.galvilin.Monster").getConstructor(int.class, int.class).newInstance(id, level);
    }

    private int[] stats(Object m) throws Exception {
        // This order fixes the order of the numbers in the expected strings of
        // statsFollowLevelAndType.
        String[] names = {"hp", "attack", "energy", "defense", "gold", "experience", "maxHp"};
        int[] v = new int[names.length];
        for (int i = 0; i < v.length; i++) {
            // Each field is unboxed from Integer, so each named field must hold an int.
            v[i] = (Integer) phone.get(m, names[i]);
        }
        return v;
    }

    @Test
    public void damageIsAttackLessTheShareTheDefenseTakesPlusUpToATenth() throws Exception {
        Object wolf = monster(2, 0);
        phone.call(wolf, "initStats");
        for (int i = 0; i < 20; i++) {
            // evade = 45 * 100 / (45 + 200 + 10) = 17; 40 - (40 + 45) * 17 / 100 = 26
            int d = (Integer) phone.call(wolf, "calcDamage", 40, 45);
            // The loop samples the random part 20 times; with a base of 26, only 26 and 27 are
            // accepted.
            assertTrue(String.valueOf(d), d == 26 || d == 27);
            int full = (Integer) phone.call(wolf, "calcDamage", 100, 0);
            // With defense 0 nothing is taken off, so the base is the whole 100 and only 100..109
            // pass.
            assertTrue(String.valueOf(full), full >= 100 && full < 110);
        }
    }

    @Test
    public void aKillCountsForEveryTakenQuestOnThatMonster() throws Exception {
        // miss.xls of two taken kill quests: 0 on the elder (npc 1), 1 on the wolf (npc 2), 9 kills each
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(11);
        out.writeShort(2);
        out.write(new byte[]{1, 1, 4, 4, 4, 1, 2, 2, 4, 4, 4});
        out.writeByte(2);
        out.write(new byte[]{0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2});
        // One quest record per target: the first byte is the quest index (0, then 1) and
        // writeInt(target) names the NPC it counts.
        for (int target = 1; target <= 2; target++) {
            out.write(new byte[]{(byte) (target - 1), 1});
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(target);
            out.writeByte(9);
            out.writeShort(0);
            out.writeShort(10);
            out.write(new byte[12]);
        }
        out.writeUTF("甲^一^乙^二");
        Class<?> pack = phone.type("com.app.cache.ResourcePack");
        // Replaces the static quest table with one read from this in-memory pack under the name
        // "/miss.xls".
        phone.set("com.galvilin.Quest", "questTable", phone.type("com.app.cache.ResourceTable")
                .getConstructor(String.class, pack).newInstance("/miss.xls", phone.pack("/miss.xls", bytes.toByteArray())));
        Object runner = phone.type("com.app.cache.ScriptRunner").getConstructor(pack, int.class)
                .newInstance(pack.getConstructor(String.class).newInstance("/main.z1"), 2);
        // Code that reads GameGlobals.scriptRunner now gets this runner, whose variables the
        // asserts below inspect.
        phone.set("com.app.cache.GameGlobals", "scriptRunner", runner);
        // Variables 0 and 1 both start at 1 before the kill.
        phone.call(runner, "setVarValue", 0, 1);
        phone.call(runner, "setVarValue", 1, 1);
        // Creating a Quest for a level-0 wolf is what counts the kill against the quests.
        phone.type("com.galvilin.Quest").getConstructor(phone.type("com.galvilin.Monster")).newInstance(monster(2, 0));
        // Quest 0 targets the elder (NPC 1), so the wolf's kill must leave its flag at 0, while
        // quest 1's flag becomes 1.
        assertEquals(0, phone.call(runner, "getVarFlag", 0));
        assertEquals(1, phone.call(runner, "getVarFlag", 1));
    }

    @Test
    public void statsFollowLevelAndType() throws Exception {
        Object hero = monster(0, 0);
        phone.call(hero, "initStats");
        assertEquals("[120, 40, 50, 45, 1, 0, 120]", java.util.Arrays.toString(stats(hero)));
        Object wolf = monster(2, 2);
        phone.call(wolf, "initStats");
        assertEquals("[156, 30, 150, 135, 1, 28, 156]", java.util.Arrays.toString(stats(wolf)));
        Object strong = monster(2, 2);
        // Type 11 doubles hp, attack and defense of the plain level-2 wolf (156 to 312, 30 to 60,
        // 135 to 270) and leaves energy at 150.
        phone.set(strong, "type", (byte) 11);
        phone.call(strong, "initStats");
        assertEquals("[312, 60, 150, 270, 2, 55, 312]", java.util.Arrays.toString(stats(strong)));
        Object stronger = monster(2, 2);
        // Type 21 gives four times the hp (624) and three times the attack and defense (90, 405),
        // with gold 4 and experience 95.
        phone.set(stronger, "type", (byte) 21);
        phone.call(stronger, "initStats");
        assertEquals("[624, 90, 150, 405, 4, 95, 624]", java.util.Arrays.toString(stats(stronger)));
        Object old = monster(2, 55);
        phone.call(old, "initStats");
        // At level 55 the wolf's gold equals its level.
        assertEquals(55, phone.get(old, "gold"));
    }

    @Test
    public void experienceGrowsFasterAbove45AndStopsAt60() throws Exception {
        Object hero = monster(0, 0);
        // expForNextLevel reads the hero through GameGlobals.hero, so that field must be set
        // first.
        phone.set("com.app.cache.GameGlobals", "hero", hero);
        Class<?> logic = phone.type("com.galvilin.PlayerLogic");
        // Pairs of level and expected value: 13 * ((L+1)^2 + 2(L+1)) - 20 below level 45 and 13 *
        // ((L+1)^2 + 3(L+1)) - 20 from 45, e.g. level 0 is 13 * 3 - 20 = 19 and level 44 is 27475
        // against 29282 at 45.
        int[][] cases = {{0, 19}, {44, 13 * (45 * 45 + 90) - 20}, {45, 13 * (46 * 46 + 138) - 20}, {59, 13 * (60 * 60 + 180) - 20}};
        for (int[] c : cases) {
            phone.set(hero, "level", (short) c[0]);
            assertEquals("level " + c[0], c[1], phone.call(logic, "expForNextLevel"));
        }
        // Above the cap of 60 the call clamps the level to 60, clears the experience and returns
        // 0.
        phone.set(hero, "level", (short) 63);
        phone.set(hero, "experience", 500);
        assertEquals(0, phone.call(logic, "expForNextLevel"));
        assertEquals((short) 60, phone.get(hero, "level"));
        assertEquals(0, phone.get(hero, "experience"));
    }

    @Test
    public void attackBoxMustReachTheBody() throws Exception {
        Object wolf = monster(2, 0);
        Object hero = monster(0, 0);
        // parts[1] carries an attack box; parts[0] has none.
        Object[] parts = (Object[]) phone.get(wolf, "parts");
        phone.set(wolf, "posX", 100);
        phone.set(wolf, "posY", 100);
        // the wolf's attack box spans x 70..130, y 60..120; the hero's body 16 x 24 above its feet
        phone.set(wolf, "currentPart", parts[1]);
        // Edges count as touching: at (138, 120) the body spans x 130..146, meeting the box's
        // right edge at 130, and at (100, 60) it spans y 36..60, meeting the top edge.
        int[][] touching = {{138, 120}, {62, 144}, {100, 60}};
        for (int[] p : touching) {
            phone.set(hero, "posX", p[0]);
            phone.set(hero, "posY", p[1]);
            assertTrue(p[0] + "," + p[1], (Boolean) phone.call(wolf, "collidesWith", hero));
        }
        // One pixel more, as at (139, 120) with body x 131..147 or (100, 145) with body y
        // 121..145, misses the box.
        int[][] apart = {{139, 120}, {100, 145}, {100, 35}};
        for (int[] p : apart) {
            phone.set(hero, "posX", p[0]);
            phone.set(hero, "posY", p[1]);
            assertFalse(p[0] + "," + p[1], (Boolean) phone.call(wolf, "collidesWith", hero));
        }
        // without an attack box in its current part nothing is hit
        phone.set(hero, "posX", 100);
        phone.set(hero, "posY", 100);
        phone.set(wolf, "currentPart", parts[0]);
        assertFalse((Boolean) phone.call(wolf, "collidesWith", hero));
    }
}
