/*
 * Loads and runs line-based scripts stored in resource packs. loadScriptFile fetches a script by
 * path. parseLines filters its lines through conditional blocks into pendingLines. step then
 * executes one pending line per call while state is 1, and moves to state 2 when the list runs
 * out. Each line is a numeric command code followed by comma-separated arguments. Negative codes
 * are handled here, and other codes go to the world map and the game screen. Variables are
 * ScriptVar objects looked up by case-insensitive name. save and restore persist their values
 * together with the current pack and script path.
 */
package com.app.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.game.Game;

public final class ScriptRunner {

    private String[] args;
    /**
     * Run state: 1 while lines execute; 2 after the list ends or a -3 command runs; 3 when set by
     * stop, openResources or loading a numbered script. step advances only in state 1.
     */
    private byte state;
    private boolean mainLoaded;
    private Vector variables;
    private Vector pendingLines;
    private String scriptPath;
    private String packPath;
    /**
     * Index of the next pendingLines entry that step will execute. It is reset to 0 on each load.
     */
    public int lineIndex;
    /**
     * Number of lines kept by the last parse. It is cleared when execution reaches the end.
     */
    public int lineCount;
    private static boolean debugEnabled;
    /**
     * Prefix for numbered variables, so index 5 maps to the name "m5".
     */
    private String varPrefix;
    /**
     * Pack opened by openResources. It is static, so all instances share it, and runScript looks
     * scripts up in it.
     */
    private static ResourcePack resources;

    /**
     * Parses /ini.s first, then adds the i numbered variables m0..m(i-1). It then calls step until
     * state reaches 2, so the executed lines can see those variables.
     */
    public ScriptRunner(ResourcePack resourcepack, int i) {
        varPrefix = "m";
        variables = new Vector();
        pendingLines = new Vector();
        pendingLines.removeAllElements();
        variables.removeAllElements();
        loadScriptFile(resourcepack, "/ini.s");
        for (int j = 0; j < i; j++) {
            addVar(new ScriptVar(this, varPrefix + j, 0));
        }
        while (state != 2) {
            step();
        }
    }

    /**
     * Loads /main.s from the given pack, falling back to the game screen's pack, and sets
     * mainLoaded.
     */
    public final void loadMainScript(ResourcePack resourcepack) {
        loadScriptFile(resourcepack, "/main.s");
        mainLoaded = true;
    }

    /**
     * Executes at most one line per call. When lineIndex passes the end, it switches to state 2
     * and clears the list. In any other state it does nothing.
     */
    public final void step() {
        if (pendingLines == null && mainLoaded) {
            return;
        }
        if (state == 1) {
            if (lineIndex < pendingLines.size()) {
                // Concatenating "" turns the Vector element into a String.
                execute(pendingLines.elementAt(lineIndex++) + "");
                return;
            } else {
                state = 2;
                pendingLines.removeAllElements();
                lineCount = 0;
                return;
            }
        }
    }

    /**
     * True once pendingLines is empty. That happens after step runs past the last line, or before
     * any script has been parsed.
     */
    public final boolean isFinished() {
        int i = pendingLines.size();
        //执行完成
        if (i < 1) {
            return true;
        }
        return false;
    }

    /**
     * Reads numbered variable i, for example 2 reads "m2". Unknown indexes give 0.
     */
    public final int getVarValue(int i) {
        return findVar(varPrefix + i, 0);
    }

    public final int getVarFlag(int i) {
        return findVar(varPrefix + i, 1);
    }

    /**
     * field 0 reads value and field 1 reads flag. A missing name, or any other field, gives 0, so
     * an unset variable looks the same as a zero. Matching ignores case and the first match wins.
     */
    private int findVar(String name, int field) {
        if (variables == null) {
            return 0;
        }
        for (int k = 0; k < variables.size(); k++) {
            ScriptVar scriptvar;
            if ((scriptvar = (ScriptVar) variables.elementAt(k)).name
                    .toLowerCase().compareTo(name.toLowerCase()) == 0) {
                if (field == 0) {
                    return scriptvar.value;
                }
                if (field == 1) {
                    return scriptvar.flag;
                }
            }
        }

        return 0;
    }

    /**
     * Writes numbered variable i. The variable must already exist, created by the constructor or
     * by a -1 command.
     */
    public final void setVarValue(int i, int j) {
        writeVar(varPrefix + i, j, 0);
    }

    public final void setVarFlag(int i, int j) {
        writeVar(varPrefix + i, j, 1);
    }

    public final void setNamedValue(String s, int i) {
        writeVar(s, i, 0);
    }

    /**
     * Precondition: the name must already exist. Otherwise index stays -1 and elementAt throws.
     * Only the first case-insensitive match is written.
     */
    private void writeVar(String name, int value, int field) {
        int index = -1;
        for (int i = 0;i<variables.size();i++){
            if (((ScriptVar) variables.elementAt(i)).name.toLowerCase().compareTo(name.toLowerCase()) == 0){
                index = i;
                break;
            }
        }
        ScriptVar scriptvar = (ScriptVar) variables.elementAt(index);
        if (field == 0) {
            scriptvar.value = value;
            return;
        }
        if (field == 1) {
            scriptvar.flag = value;
            return;
        }
    }

    private void addVar(ScriptVar scriptvar) {
        variables.addElement(scriptvar);
    }

    public final void stop(){
        state = 3;
    }

    public final void start(){
        state = 1;
    }

    //布尔类型的指令
    private final boolean evalCondition(String s) {
        try {
            int op = 0;
            String[] ops = {"<", "=", ">"};
            int pos = 0;
            for (byte b = 0; b < ops.length; b++) {
                if ((pos = s.indexOf(ops[b])) >= 0) {
                    op = b;
                    break;
                }
            }

            int value = findVar(s.substring(0, pos), 0);
            int limit = parseInt(s.substring(pos + 1, s.length()));
            if (pos < 0) {
                return false;
            }
            switch (op) {
                case 0:
                    if (value < limit) {
                        return true;
                    }
                    break;
                case 1:
                    if (value == limit) {
                        return true;
                    }
                    break;
                case 2:
                    if (value > limit) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
            return false;
        } catch (Exception exception1) {
            System.out.println(s + "---------->>条件语句有问题");
        }
        return false;
    }

    public final void runScript(String s) {
        loadScriptFile(resources, s);
    }

    /**
     * An empty pack path does nothing. Otherwise the pack is opened first, so the script is looked
     * up in the new pack.
     */
    public final void loadAndRun(String s, String s1) {
        if (s1.equals("")) {
            return;
        } else {
            openResources(s1);
            loadScriptFile(resources, s);
            return;
        }
    }

    /**
     * Replaces the shared pack with a new one built from path s, and sets Game.screen to 1 and
     * state to 3. The empty string leaves all of this untouched.
     */
    private void openResources(String s) {
        if (s.equals("")) {
            return;
        }
        Game.screen = 1;
        state = 3;
        resources = null;
        packPath = s;
        resources = new ResourcePack(s);
    }

    public static ResourcePack getResources() {
        return resources;
    }

    public static void enableDebug() {
        debugEnabled = true;
    }

    /**
     * Arguments are 1-based, so getArg(1) is args[0]. An index out of range, or args being null
     * outside a command, gives the empty string.
     */
    public final String getArg(int i) {
        String s;
        try {
            s = args[i - 1];
        } catch (Exception exception) {
            s = "";
        }
        return s;
    }

    /**
     * Matches "true" ignoring case. Any other text, or a missing argument, gives false.
     */
    public final boolean isArgTrue(int i) {
        try {
            if (args[i - 1].toLowerCase().equals("true")) {
                return true;
            }
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * A missing argument gives 0, and a non-numeric one gives -1 through parseInt.
     */
    public final int getArgInt(int i) {
        try {
            return parseInt(args[i - 1]);
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Empty text maps to 0. Text that Integer.parseInt rejects maps to -1.
     */
    private static int parseInt(String s) {
        if (s.equals("") || s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception exception) {
            return -1;
        }
    }

    /**
     * A line without ':' gets one appended, so it parses as a bare command with no arguments. The
     * text before the first ':' is the command code. The rest, with a ',' appended, is split on
     * commas into args.
     */
    private void execute(String s) {
        int colon;
        if (debugEnabled) {
            System.out.println("当前指令:" + s);
        }
        if (s.indexOf(":") < 0) {
            s += ":";
        }
        colon = s.indexOf(":");
        //获取指令
        int cmd = parseInt(s.substring(0, colon));
        //获取参数
        args = Game.splitLines(s.substring(colon + 1) + ",", ',');
        // Set to 1 before dispatch so a command can override it: -3 sets 2, and -2 sets 3 through
        // openResources.
        state = 1;
        switch (cmd) {
            case -5:
                Game.showMessage(getArg(1));
                break;
            case -4:
                writeVar(getArg(1), getArgInt(2), 0);

                break;
            case -3:
                // -3 ends the script. State 2 makes step stop, and lineIndex is moved past the
                // last line.
                state = 2;
                lineIndex = pendingLines.size();
                break;
            case -2:
                // -2 takes the script path as argument 1 and the pack path as argument 2. An empty
                // pack path keeps the current pack.
                openResources(getArg(2));
                runScript(getArg(1));
                break;
            case -1:
                // -1 declares each argument as a new variable with value 0. Duplicate names are
                // not checked, and lookups use the first match.
                for (int i = 0; i < args.length; i++) {
                    variables.addElement(new ScriptVar(this, args[i], 0));
                }
                break;
            default:
                // Codes with no case here go to the world map first, then to the game screen.
                GameGlobals.world.handleCommand(cmd);
                GameGlobals.gameScreen.runCommand(cmd);
                break;
        }
        // args is cleared, so getArg calls made outside a command see no arguments.
        args = null;
    }

    /**
     * Writes the pack path, the script path, then each variable's value as an int and flag as a
     * byte, in list order. restore reads the same layout, so the variable list must match in
     * length and order. Only the flag's low 8 bits are kept, for example 300 comes back as 44.
     */
    public final void save(DataOutputStream dataoutputstream) {
        try {
            dataoutputstream.writeUTF(packPath);
            dataoutputstream.writeUTF(scriptPath);
            for (int i = 0; i < variables.size(); i++) {
                ScriptVar scriptvar = (ScriptVar) variables.elementAt(i);
                dataoutputstream.writeInt(scriptvar.value);
                dataoutputstream.writeByte(scriptvar.flag);
            }

            return;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return;
    }

    /**
     * After reading, it drops the current lines, reopens the saved pack, and reloads and parses
     * the saved script from its first line.
     */
    public final void restore(DataInputStream datainputstream) {
        try {
            packPath = datainputstream.readUTF();
            scriptPath = datainputstream.readUTF();
            for (int i = 0; i < variables.size(); i++) {
                ScriptVar scriptvar = (ScriptVar) variables.elementAt(i);
                scriptvar.value = datainputstream.readInt();
                scriptvar.flag = datainputstream.readByte();
            }

        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        pendingLines.removeAllElements();
        openResources(packPath);
        if (debugEnabled) {
            System.out.println("保存的包====>>>" + packPath);
            System.out.println("保存的脚本====>>" + scriptPath);
        }
        runScript(scriptPath);
        //恢复当前脚本插入的指针位置
        lineIndex = 0;
        //处于装载状态
        mainLoaded = true;
    }

    /**
     * Paths look like "/3.s". The text between the leading '/' and the first '.' is parsed as a
     * number. A number of 0 or more records the path for save, and sets Game.screen to 1 and state
     * to 3. A name like "/main.s" parses to -1, so it runs without being recorded.
     */
    private void loadScriptFile(ResourcePack resourcepack, String path) {
        lineIndex = lineCount = 0;
        if (path == null) {
            return;
        }
        int number = parseInt(path.substring(1, path.indexOf(".")));
        if (number >= 0) {
            Game.screen = 1;
            state = 3;
            scriptPath = path;
        }
        if (resourcepack.findIndex(path) < 0) {
            if (debugEnabled) {
                System.out.println(resourcepack.getPackName()
                        + ":::中没有" + path + "这个文件");
            }
            //去另一个资源包里查询指定path的脚本
            resourcepack = GameGlobals.gameScreen.resources;
            if (resourcepack.findIndex(path) < 0) {
                if (debugEnabled) {
                    System.out.println(resourcepack.getPackName()
                            + ":::中没有" + path + "这个文件");
                }
                return;
            }
        }

        pendingLines.removeAllElements();
        //将字符串以"\r"为分隔符转为数组，选取path的所有文本内容
        String[] lines = Game.splitLines(resourcepack.getString(path) + '\r', '\r');
        //初始化脚本命令
        parseLines(lines);
    }

    private void parseLines(String[] lines) {
        boolean active = true;
        //过滤掉空格
        for (int i = 1; i < lines.length - 1; i++) {
            if (lines[i].trim().length() <= 0) {
                continue;
            }
            String text = lines[i].trim();
            String line = text + ":";
            int tempIndex = line.indexOf(":");
            int cmd = parseInt(line.substring(0, tempIndex));//可以进行处理的指令的末尾索引
            if (cmd == -100) {
                if (evalCondition(text.substring(tempIndex + 1)) == false) {
                    active = false;
                }
            } else {
                if (active == false && cmd == -101) {
                    active = true;
                }
                if (active && cmd != -101) {
                    pendingLines.addElement(text);
                }
            }
        }
        lineCount = pendingLines.size();
        state = 1;
    }
}
