package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Fighting: wolves come and bite, the hero's strike hurts them, a kill pays gold and experience. */
public class FightTest {
    private Phone phone;

    @Test
    public void wolvesBiteAndStrikesKillThem() throws Exception {
        phone = Phone.newGame();
        phone.dismiss();
        // once in view, wolves wander while the hero is far
        phone.walk(Phone.DOWN, () -> phone.heroInt("posY") >= 200, 5000);
        Object wanderer = phone.nearest(2);
        int wx = (Integer) phone.get(wanderer, "posX");
        int wy = (Integer) phone.get(wanderer, "posY");
        phone.await(() -> (Integer) phone.get(wanderer, "posX") != wx || (Integer) phone.get(wanderer, "posY") != wy, 8000);

        Object wolf = phone.meetWolf();
        // within 30 px the wolf faces the hero and bites: HP falls and skill 12 shows on the hero
        int dx = phone.heroInt("posX") - (Integer) phone.get(wolf, "posX");
        int dy = phone.heroInt("posY") - (Integer) phone.get(wolf, "posY");
        // Frame 0 is up, 1 down, 2 left, 3 right. For example, a hero 20 px left of the wolf and 5
        // px below it gives 2.
        int facing = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
        phone.await(() -> (Byte) phone.get(wolf, "state") == 2, 5000);
        assertEquals(facing, ((Byte) phone.get(wolf, "frameIndex")).intValue());
        phone.await(() -> phone.count(1, 12) > 0, 8000);
        assertTrue(phone.heroInt("hp") < 120);

        // a strike hits the first wolf in reach, so the other wolves leave the field first (no death script runs)
        for (Object other : phone.actors()) {
            if (other != wolf && (Integer) phone.get(other, "id") == 2) {
                phone.set(other, "hp", 0);
            }
        }
        // Waits until only the chosen wolf is left on the field.
        phone.await(() -> phone.count(0, 2) == 1, 1000);
        Object screen = phone.get("com.game.sMlt", "engine");
        Object world = phone.world();
        int hp = (Integer) phone.get(wolf, "hp");
        // the strike meets the wolf's defense (none here), not the hero's: the full attack of 40
        int defense = phone.heroInt("defense");
        Object wolfDefense = phone.get(wolf, "defense");
        // Both defenses are put back after the strike.
        phone.set(phone.hero(), "defense", 10000);
        phone.set(wolf, "defense", 0);
        phone.press(Phone.SELECT);
        // Skill 5 appearing on the field is the strike.
        phone.await(() -> phone.count(1, 5) > 0, 1000);
        phone.await(() -> (Integer) phone.get(wolf, "hp") <= hp - 40, 1000);
        assertSame(wolf, phone.get(screen, "target"));
        // A hit leaves one effect on the wolf and sets the world shaking.
        assertEquals(1, ((Vector<?>) phone.get(wolf, "effects")).size());
        assertTrue((Boolean) phone.get(world, "shaking"));
        phone.set(phone.hero(), "defense", defense);
        phone.set(wolf, "defense", wolfDefense);
        // the attack delay of skill row 5 holds the next strike back
        phone.await(() -> phone.heroInt("state") != 3, 1000);
        phone.press(Phone.SELECT);
        // A press right after the strike state (3) ends starts no new strike.
        assertNotEquals(3, phone.heroInt("state"));

        int gold = phone.heroInt("gold");
        int exp = phone.heroInt("experience");
        int reward = (Integer) phone.get(wolf, "experience");
        int drop = (Integer) phone.get(wolf, "gold");
        while ((Integer) phone.get(wolf, "hp") > 0) {
            // 1300 ms between presses lets the attack delay pass.
            Thread.sleep(1300);
            phone.press(Phone.SELECT);
        }
        phone.await(() -> !phone.actors().contains(wolf), 1000);
        // the wolf's gold, and 5 more from its death script die_2.s
        assertEquals(gold + drop + 5, phone.heroInt("gold"));
        // Level 0 needs 19 experience to reach level 1.
        if (exp + reward < 19) {
            assertEquals("得到: " + drop + "金币", phone.get("com.game.Game", "title"));
            assertEquals(exp + reward, phone.heroInt("experience"));
        } else {
            assertEquals("恭喜升级1", phone.get("com.game.Game", "title"));
            assertEquals(1, phone.heroInt("level"));
            // Level 1 values after levelling up.
            assertEquals(145, phone.heroInt("maxHp"));
            assertEquals(70, phone.heroInt("maxEnergy"));
            assertEquals(70, phone.heroInt("attack"));
            assertEquals(70, phone.heroInt("defense"));
        }
    }
}
