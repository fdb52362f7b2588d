package com.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Death: at 0 HP the hero is sent back to the camp with full HP by the next key. */
public class DeathTest {
    @Test
    public void deadHeroReturnsToTheCamp() throws Exception {
        Phone phone = Phone.newGame();
        phone.dismiss();
        phone.meetWolf();
        // With hp 1 the wolf's next bite kills.
        phone.set(phone.hero(), "hp", 1);
        phone.await(() -> "角色被杀死,自动返回营地".equals(phone.get("com.game.Game", "message")), 10000);
        phone.press(Phone.SELECT);
        // Screen 2 is the map. posY 136 is where the hero stands at the start of the camp.
        phone.await(() -> phone.state() == 2 && phone.heroInt("posY") == 136, 5000);
        assertEquals("新手村", phone.call(phone.world(), "getName"));
        // HP is back to the full 120 of level 0.
        assertEquals(120, phone.heroInt("hp"));
    }
}
