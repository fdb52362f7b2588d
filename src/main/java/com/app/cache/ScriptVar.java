/*
 * Named script variable holding an int value and an int flag.
 */
package com.app.cache;

final class ScriptVar {

    public String name;
    public int value;
    public int flag;

    public ScriptVar(ScriptRunner scriptRunner, String s, int i) {
        name = s;
        value = 0;
    }
}
