/*
 * Drives one playthrough from the main menu: loading with no save shows a message and leaves the
 * state at -3, then a new game takes the quest, changes gold and HP, opens the quest page and
 * saves. The hero fields and the map offset are recorded, the hero walks off and the game returns
 * to the menu to load. The load must restore those fields, the map name and quest variable 0.
 * Finally the engine's RecordStore is altered so a second save reports failure.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving writes the RecordStore record, or says it failed; "读取记录" restores the map, the hero and the quest states. */
public class SaveTest {
    /**
     * Hero fields compared one by one after loading; position and facing frame are included, so
     * the load must put the hero back where it stood.
     */
    private static final String[] HERO = {"level", "experience", "hp", "maxHp", "energy", "maxEnergy", "attack",
            "defense", "gold", "posX", "posY", "frameIndex"};

    @Test
    public void savedGameLoadsAsItWas() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.RIGHT);
        phone.press(Phone.SELECT);
        // With nothing stored yet, loading shows 没有存档 and the state stays at -3.
        assertEquals("没有存档！", phone.get("com.game.Game", "message"));
        assertEquals(-3, phone.state());
        phone.dismiss();
        phone.press(Phone.LEFT);
        phone.press(Phone.SELECT);
        Phone.newGame(phone);
        phone.dismiss();

        // take the quest, walk off, change the hero's gold and HP
        phone.takeQuest();
        // Walking right moves the hero, so the saved position differs from the starting one.
        phone.hold(Phone.RIGHT, 2500);
        phone.set(phone.hero(), "gold", 37);
        phone.set(phone.hero(), "hp", 99);
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        // The quest page opened from the game menu shows the title of the quest just taken.
        assertEquals("除狼害", phone.get(phone.get(phone.get("com.game.sMlt", "engine"), "questPage"), "title"));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        // After the key sequence that saves, the state is back to 2, play.
        assertEquals(2, phone.state());
        assertEquals("保存成功", phone.get("com.game.Game", "message"));
        phone.dismiss();
        Object[] saved = new Object[HERO.length];
        for (int i = 0; i < HERO.length; i++) {
            saved[i] = phone.get(phone.hero(), HERO[i]);
        }
        // offsetX is read from the map, so a load must scroll the map back as well as move the
        // hero.
        Object offsetX = phone.get(phone.world(), "offsetX");

        // walk away, go to the main menu and load
        phone.hold(Phone.DOWN, 1500);
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        phone.press(Phone.SOFT_LEFT);
        assertEquals(-3, phone.state());
        phone.press(Phone.RIGHT);
        phone.press(Phone.SELECT);
        // Loading rebuilds the map and can take seconds, so the wait for state 2 allows up to 10
        // s.
        phone.await(() -> phone.state() == 2, 10000);
        for (int i = 0; i < HERO.length; i++) {
            assertEquals(HERO[i], saved[i], phone.get(phone.hero(), HERO[i]));
        }
        assertEquals(offsetX, phone.get(phone.world(), "offsetX"));
        assertEquals("新手村", phone.call(phone.world(), "getName"));
        // Quest variable 0 reads 1, taken, as it did when the game was saved.
        assertEquals(1, phone.call(phone.get("com.app.cache.GameGlobals", "scriptRunner"), "getVarValue", 0));

        // a store whose first record is gone cannot take the save, and the game says so
        Object engine = phone.get("com.game.sMlt", "engine");
        // Opening with create true reaches the store the engine names; adding one record and
        // deleting record 1 leaves the first record gone, which the next save cannot write to.
        RecordStore store = RecordStore.openRecordStore((String) phone.get(engine, "recordStoreName"), true);
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        phone.await(() -> (Boolean) phone.get("com.game.Game", "messagePending"), 2000);
        phone.dismiss();
        phone.press(Phone.SOFT_LEFT);
        // menuIndex is set straight to the save entry instead of stepping to it with keys.
        phone.set(engine, "menuIndex", 2);
        phone.press(Phone.SELECT);
        assertEquals("保存失败", phone.get("com.game.Game", "message"));
    }
}
