/*
 * Builds one ScriptRunner over an in-memory pack holding ini.s and t.s, shared by all tests
 * through @BeforeClass, and keeps the text of the lines loadScriptFile leaves pending from t.s.
 * The tests check named variables, condition blocks and save and restore. As they share the
 * runner, a variable one test changes is still changed for a test run after it.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScriptRunner: lines, condition blocks, variables and their save. */
public class ScriptRulesTest {
    private static Phone phone;
    private static Object runner;
    private static String loaded;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
        // the first line is a title and is skipped; lines end with CR or CRLF
        Object pack = phone.pack(
                "/ini.s", "-4:alpha,99\r-1:Alpha,beta\r\n-4:ALPHA,5\r-4:beta,7\r\n".getBytes("UTF-8"),
                "/t.s", ("blocks\r\n-100:alpha<6\r\n-5:A\r\n-101:\r\n-100:alpha=5\r\n-5:B\r\n-101:\r\n"
                        + "-100:alpha>5\r\n-5:C\r\n-101:\r\n-100:m0>0\r-5:D\r-101:\r\n-5:E\r\n").getBytes("UTF-8"));
        runner = phone.type("com.app.cache.ScriptRunner").getConstructor(phone.type("com.app.cache.ResourcePack"), int.class)
                .newInstance(pack, 2);
        phone.call(runner, "loadScriptFile", pack, "/t.s");
        // pendingLines holds only what passed the condition blocks; its text is kept here because
        // later tests change the variables the conditions read.
        loaded = phone.get(runner, "pendingLines").toString();
    }

    @Test
    public void iniRunsToItsEndAndVariablesGoByNameInAnyCase() throws Exception {
        // ini.s sets alpha to 99 and later, as ALPHA, to 5; the later line wins whatever the case,
        // so alpha reads 5.
        assertEquals(5, phone.call(runner, "findVar", "alpha", 0));
        assertEquals(7, phone.call(runner, "findVar", "BETA", 0));
        phone.call(runner, "setNamedValue", "Beta", 8);
        assertEquals(8, phone.call(runner, "findVar", "beta", 0));
        // the quest variables m0, m1 come after those of ini.s
        phone.call(runner, "setVarFlag", 1, 4);
        assertEquals(4, phone.call(runner, "getVarFlag", 1));
        // A name that was never set gives 0.
        assertEquals(0, phone.call(runner, "findVar", "nothing", 0));
    }

    @Test
    public void blocksAreKeptOnlyWhereTheirConditionHolds() throws Exception {
        // alpha was 5 at load: alpha<6 keeps A, alpha=5 keeps B, alpha>5 drops C, m0>0 drops D as
        // m0 is 0, and E lies outside every block; the -100 and -101 lines are not kept, and the
        // CR-only endings of the D block still split lines.
        assertEquals("[-5:A, -5:B, -5:E]", loaded);
    }

    @Test
    public void saveAndRestoreKeepTheVariables() throws Exception {
        // With these paths, restore reloads /main.s, whose title line is skipped, so its second
        // line is the only pending line afterwards.
        phone.set(runner, "packPath", "/main.z1");
        phone.set(runner, "scriptPath", "/main.s");
        phone.call(runner, "setVarValue", 0, 2);
        phone.call(runner, "setVarFlag", 0, 3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        phone.call(runner, "save", new DataOutputStream(bytes));
        phone.call(runner, "setVarValue", 0, 0);
        phone.call(runner, "setVarFlag", 0, 0);
        phone.call(runner, "setNamedValue", "alpha", 1);
        // restore replaces Game.screen, so it is kept here and put back so later tests find the
        // same screen.
        Object screen = phone.get("com.game.Game", "screen");
        phone.call(runner, "restore", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        phone.set("com.game.Game", "screen", screen);
        assertEquals(2, phone.call(runner, "getVarValue", 0));
        assertEquals(3, phone.call(runner, "getVarFlag", 0));
        // alpha returns to 5 though it was set to 1 after saving, so named variables are part of
        // the save.
        assertEquals(5, phone.call(runner, "findVar", "alpha", 0));
        assertEquals("[-2:/1.s,/1.z1]", phone.get(runner, "pendingLines").toString());
    }
}
