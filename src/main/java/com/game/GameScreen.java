/*
 * Runs the in-game screen state machine, using the integer in Game.screen to choose how each frame
 * reads input and what it draws. The host calls update once per frame: it steps the script,
 * consumes at most one pending key, and ticks player logic on the map screens. handleKey and
 * handlePointer turn device keys and taps into the game's key codes and set Game.keyPending for
 * the next update. Script commands arrive through runCommand. The commands that open a dialog, a
 * scrolling message, an action scene or a path stop the script, and the matching input or paint
 * code restarts it once that screen finishes. saveGame and loadGame write and read one RecordStore
 * record with the script, hero, map and quest state.
 */
package com.game;

import com.app.cache.AppConfig;
import com.app.cache.GameGlobals;
import com.app.cache.ResourcePack;
import com.app.cache.ScriptRunner;
import com.app.cache.TextLayout;
import com.app.cache.TileMap;
import com.galvilin.ActorList;
import com.galvilin.Monster;
import com.galvilin.Npc;
import com.galvilin.PlayerLogic;
import com.galvilin.Quest;
import com.galvilin.Skill;
import com.game.menu.MenuScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * GameScreen is the main gameplay screen.  It runs the script, maps key
 * and pointer input, and draws the map, dialogs, messages and menus.
 */
public final class GameScreen extends Game {


    // State variables
    private static String key = "007";

    /**
     * Starts as the "/data.z1" bundle used to load the tables; loadGame later swaps in "/main.z1"
     * and then "/script.z1".
     */
    public ResourcePack resources;
    /**
     * Wrapped lines of the current NPC dialog, set by command 2 and shown two at a time from
     * lineIdx.
     */
    private String[] dialogLines;
    /**
     * Index of the first of the two dialog lines on screen; key presses advance it by two.
     */
    private int lineIdx;
    /**
     * Characters revealed so far in the line being typed; drawDialog adds one per frame and the
     * dialog key handler can jump it to the end.
     */
    private int charIdx;
    /**
     * False while the first visible dialog line is still appearing; true once it is complete and
     * the second line is being typed.
     */
    private boolean typing = false;
    /**
     * Text of the scrolling message started by script command 4.
     */
    private String msgText;
    /**
     * The scrolling message panel is visible; cleared when its closing animation ends.
     */
    private boolean dialogOpen;
    /**
     * Set once the message has scrolled past its end, so the panel shrinks instead of growing.
     */
    private boolean dialogClosing;
    /**
     * Set when the panel has fully closed; the next paint of screen 3 returns to the map and
     * restarts the script.
     */
    private boolean dialogClosed;
    /**
     * Half-height of the message panel in pixels. It grows and shrinks by 3 per frame and is
     * capped at twice the line height.
     */
    private int dialogAnim = 0;
    /**
     * Upward scroll offset of the message text, in pixels, which grows by 2 each frame while the
     * panel is open.
     */
    private int dialogScroll = 0;

    // Set once the hero's action scene (command 11) has played to its last frame.
    private boolean actionDone;
    /**
     * Open/close counter for the area title: it drops by 2 per frame toward 0 while the title is
     * active, and rises by 2 up to lineHeight + 6 afterwards.
     */
    private int panelHeight = 10;
    // Whether the area title panel is fully open.
    private boolean titleShown;
    /**
     * Selected row of the in-game menu, wrapping within mainMenuItems.
     */
    private int menuIndex;

    /**
     * Handles keys and painting for every negative screen code, such as the title menu, help and
     * exit flows.
     */
    private MenuScreen menu;


    /**
     * Loads the shared tables and tile sheet once and keeps any existing PlayerLogic. It sets the
     * screen to -1 so that MenuScreen gets input and painting first.
     */
    public GameScreen() {
        int[] steps = {9, 18, 27};
        // The static key string is passed through to AppConfig unchanged.
        AppConfig config = new AppConfig(sMlt.instance, key);
        // Load the full asset bundle used by the game.
        resources = new ResourcePack("/data.z1");
        // The quest, skill and NPC tables are read from this bundle before it is replaced, so
        // later code can use them without the file.
        Quest.loadTable(resources);
        Skill.loadTable(resources);
        Npc.loadNpcTable(resources);
        // Builds the shared tile sheet from one image; the sheet's tiles provide the soft-key
        // icons drawn on screens 6 and 8.
        Game.tileSet = new TileSheet(this, Game.loadImage("/res/r4.png"), 36, 17);

        // Reuses an existing PlayerLogic so state kept there survives a new GameScreen.
        if (GameGlobals.playerLogic == null) {
            GameGlobals.playerLogic = new PlayerLogic();
        }
        // On the Motorola key layout the two soft-key icons are swapped, matching the swapped
        // soft-key codes in handleKey.
        if (Game.keyLayout == Game.motorolaLayout) {
            Game.leftKeyIcon = 1;
            Game.rightKeyIcon = 0;
        }
        menu = new MenuScreen();
        menu.loadResources();
        // A negative screen routes both update and paint to MenuScreen.
        Game.screen = -1;
        ScriptRunner.enableDebug();

    }

    /**
     * Builds a fresh hero and script runner, then either restores the saved record or starts the
     * main script. Callers must have run the constructor first, since the script runner needs the
     * quest count from the tables.
     */
    public final void loadGame(boolean continueSave) {
        resources = null;
        // The main bundle has to be open while the script runner is built and restored; it is
        // replaced by the script bundle at the end.
        resources = new ResourcePack("/main.z1");
        GameGlobals.hero = new Monster(0, 0);
        GameGlobals.hero.initStats();
        Npc.effectImages[0] = resources.getImage("/hurt1.png");
        Npc.effectImages[1] = resources.getImage("/hurt2.png");
        Npc.effectImages[2] = resources.getImage("/shan.png");

        // The script runner is sized with the quest count; getVarValue and setVarValue index its
        // per-quest variables.
        GameGlobals.scriptRunner = new ScriptRunner(resources, Quest.getCount());
        if (continueSave) {
            try {
                // The save always lives in record 1 of this store; opening with create = true
                // makes an empty store if none exists, and then getRecord(1) throws into the catch
                // below.
                RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
                // getRecord returns a copy of the bytes, so the store can be closed before the
                // stream is read.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                store.closeRecordStore();
                // The read order must match saveGame: script state, then hero state, then map
                // state, then ten ints, then the quest byte.
                GameGlobals.scriptRunner.restore(in);
                GameGlobals.playerLogic.readHeroState(in);
                GameGlobals.world.readState(in);
                // Skip the ten reserved ints written by the save routine.
                for (int i = 0; i < 10; i++) {
                    in.readInt();
                }
                questIndex = in.readByte();
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            GameGlobals.scriptRunner.loadMainScript(resources);
        }
        // The script bundle is loaded last, after restore or loadMainScript has finished with the
        // main bundle.
        resources = new ResourcePack("/script.z1");

    }


    /**
     * Runs one frame of logic. It handles the exit request, steps the script, advances the frame
     * counter, applies one queued key to the current screen, then ticks player logic on the
     * screens where the hero moves.
     */
    public final void update() {
        // Screen -8 means exit; nothing else runs in that frame.
        if (Game.screen == -8) {
            sMlt.exitApp();
            return;
        }

        // The script steps before input is read, so a command run here can change Game.screen
        // before the key below is routed.
        if (GameGlobals.scriptRunner != null) {
            GameGlobals.scriptRunner.step();
        }

        // Wraps the frame counter back to 0 after 90,000,000 so the modulo timers in paint never
        // see an overflowing value.
        if (Game.frameCount > 90000000) {
            Game.frameCount = 0;
        } else {
            Game.frameCount++;
        }

        // A queued key is consumed once here and cleared at the end of the block, so each press
        // acts on exactly one screen.
        if (Game.keyPending) {
            switch (Game.screen) {
                // Screen 10 is the pause screen set by pushState; any key returns to the screen it
                // saved.
                case 10:
                    Game.screen = Game.lastScreen;
                    break;
                case 6:
                    break;
                case 2:
                    // On the map, keys are taken only after the script has finished, so input
                    // cannot interrupt a running cutscene script.
                    if ((GameGlobals.scriptRunner != null) && GameGlobals.scriptRunner.isFinished()) {
                        switch (Game.pressedKey) {
                            case 7:
                                // Key 7, the right soft key labelled help, hands control to
                                // MenuScreen at screen -4, with lastScreen 2 as the way back.
                                Game.lastScreen = 2;
                                Game.screen = -4;
                                break;
                            case 6:
                                // Key 6, the left soft key labelled menu, opens the in-game menu
                                // drawn by drawMainMenu.
                                Game.screen = 11;
                                break;
                            default:
                                GameGlobals.playerLogic.handleKey();
                                break;
                        }
                    }
                    break;
                case 11:
                    switch (Game.pressedKey) {
                        case 2:
                        case 56:
                            // Codes 2 and 56 move down and codes 1 and 50 move up; both wrap, so
                            // going down from row 4 lands on row 0.
                            menuIndex++;
                            menuIndex = menuIndex > mainMenuItems.length - 1 ? 0 : menuIndex;
                            break;
                        case 1:
                        case 50:
                            menuIndex--;
                            menuIndex = menuIndex < 0 ? mainMenuItems.length - 1 : menuIndex;
                            break;
                        case 5:
                        case 6:
                        case 53:
                            // The cases follow the order of mainMenuItems: continue, stats, save,
                            // quests, back to main menu.
                            switch (menuIndex) {
                                case 0:
                                    Game.screen = 2;
                                    break;
                                case 1:
                                    Game.screen = 302;
                                    break;
                                case 2:
                                    // saveGame returns false instead of throwing, and the map
                                    // screen then shows a success or failure message.
                                    boolean saved = saveGame();
                                    Game.screen = 2;
                                    Game.showMessage(saved ? "保存成功" : "保存失败");
                                    break;
                                case 3:
                                    questPage = new Quest((byte) 0);
                                    // Picks the first of quest variables 0 to 2 whose stage is 1
                                    // or 2. For example, values {3, 1, 0} load record 1, and
                                    // completed quests (stage 3, set by command 8) are skipped.
                                    for (int i = 0; i < 3; i++) {
                                        int stage = GameGlobals.scriptRunner.getVarValue(i);
                                        if ((stage > 0) && (stage < 3)) {
                                            questPage.loadRecord(i);
                                            break;
                                        }
                                    }
                                    Game.screen = 308;
                                    break;
                                case 4:
                                    Game.screen = 309;
                                    break;
                            }
                            break;
                        case 7:
                            Game.screen = 2;
                            break;
                    }
                    break;
                case 309:
                    if (Game.pressedKey == 6) {
                        // On the confirm screen, key 6 reloads MenuScreen's resources and key 7
                        // goes back to the map.
                        menu.loadResources();
                    } else if (Game.pressedKey == 7) {
                        Game.screen = 2;
                    }
                    break;
                case 3:
                    // Any key during the scrolling message skips it, returns to the map and
                    // restarts the script that command 4 stopped.
                    Game.screen = 2;
                    GameGlobals.scriptRunner.start();
                    break;
                case 8:
                    switch (Game.pressedKey) {
                        case 2:
                        case 56:
                            // Revive options cycle with the same keys as the main menu and wrap
                            // within reviveOptions.
                            Game.reviveIndex++;
                            Game.reviveIndex = Game.reviveIndex > reviveOptions.length - 1 ? 0 : Game.reviveIndex;
                            break;
                        case 1:
                        case 50:
                            Game.reviveIndex--;
                            Game.reviveIndex = Game.reviveIndex < 0 ? reviveOptions.length - 1 : Game.reviveIndex;
                            break;
                        case 5:
                        case 53:
                            // Both options restore full hit points and return to the map; only the
                            // highlight differs.
                            GameGlobals.hero.hp = GameGlobals.hero.maxHp;
                            Game.screen = 2;
                            switch (Game.reviveIndex) {
                                case 0:
                                    Game.screen = 2;
                                    break;
                            }
                            break;
                    }
                    break;
                case 308:
                    if (Game.pressedKey == 7) {
                        Game.screen = 11;
                    }
                    break;
                case 4:
                    // The first press completes the first dialog line at once; drawDialog then
                    // starts typing the second.
                    if (!typing) {
                        typing = true;
                    } else {
                        // If the second line is still more than three characters from finished,
                        // this press jumps to its end. Otherwise it moves to the next pair of
                        // lines.
                        if (lineIdx + 1 < dialogLines.length
                                && charIdx < dialogLines[lineIdx + 1].length() - 3) {
                            charIdx = dialogLines[lineIdx + 1].length() - 1;
                        } else {
                            // Moves two lines at a time. For example, with 3 lines, lineIdx goes
                            // from 0 to 2 to 4, and 4 is past the end, so the dialog closes.
                            lineIdx += 2;
                            if (lineIdx > dialogLines.length - 1) {
                                // Restarts the script that command 2 stopped before handing
                                // control back to the map.
                                GameGlobals.scriptRunner.start();
                                Game.screen = 2;
                            }
                            charIdx = 0;
                            typing = false;
                        }
                    }
                    break;
                case 302:
                    if (Game.pressedKey == 7) {
                        Game.screen = 11;
                    }
                    break;
                default:
                    // Any negative screen that is not handled above gets the raw key through
                    // MenuScreen.
                    if (Game.screen < 0) {
                        menu.handleKey(Game.pressedKey);
                    }
            }
            Game.keyPending = false;
        }
        // Player logic ticks on the map, the area scroll, the action scene, the path walk and
        // screen 1009, whether or not a key arrived this frame.
        switch (Game.screen) {
            case 2:
            case 5:
            case 7:
            case 9:
            case 1009:
                GameGlobals.playerLogic.tick();
                break;
        }
    }

    /**
     * Converts a device key code into the game's key code and queues it for update. Any press also
     * dismisses a pending message, restarts the script and revives a defeated hero.
     */
    public final void handleKey(int keyCode) {
        // While a message box is showing, the key is not queued; the lines after this block still
        // close the message.
        if (!Game.messagePending) {
            // Negative device codes are folded to positive values before any of the tables below
            // are checked.
            int pressed = Math.abs(keyCode);
            int code;
            // Map raw key codes to the game's key values.
            mapped:
            {
                // On the Motorola layout, codes 1, 2, 5 and 6 are remapped and the device tables
                // below are skipped through the labelled break.
                if (Game.keyLayout == Game.motorolaLayout) {
                    switch (pressed) {
                        case 1:
                            code = 1;
                            break mapped;
                        case 2:
                            code = 3;
                            break mapped;
                        case 5:
                            code = 4;
                            break mapped;
                        case 6:
                            code = 2;
                            break mapped;
                    }
                }
                deviceKeys:
                switch (pressed) {
                    case 11:
                        code = 7;
                        break;
                    case 20:
                        code = 5;
                        break;
                    case 21:
                        // Codes 21 and 22 are the two soft keys. On the E2 and V8 descriptions 21
                        // maps to 6 and 22 to 7; on every other device the pair is swapped.
                        code = !AppConfig.description.equals("E2") && !AppConfig.description.equals("V8") ? 7 : 6;
                        break;
                    case 22:
                        code = !AppConfig.description.equals("E2") && !AppConfig.description.equals("V8") ? 6 : 7;
                        break;
                    default:
                        // These per-device tables map keyboard letter codes onto the digit codes
                        // 48 to 57, '*' (42) and '#' (35) that the screens expect. For example, on
                        // E62 a raw 98 becomes 56, which moves down.
                        if (AppConfig.description.equals("E62")) {
                            switch (pressed) {
                                case 98:
                                    code = 56;
                                    break deviceKeys;
                                case 102:
                                    code = 52;
                                    break deviceKeys;
                                case 104:
                                    code = 54;
                                    break deviceKeys;
                                case 106:
                                    code = 35;
                                    break deviceKeys;
                                case 109:
                                    code = 48;
                                    break deviceKeys;
                                case 110:
                                    code = 57;
                                    break deviceKeys;
                                case 114:
                                    code = 49;
                                    break deviceKeys;
                                case 116:
                                    code = 50;
                                    break deviceKeys;
                                case 117:
                                    code = 42;
                                    break deviceKeys;
                                case 118:
                                    code = 55;
                                    break deviceKeys;
                                case 121:
                                    code = 51;
                                    break deviceKeys;
                            }
                        } else if (AppConfig.description.equals("W958c")) {
                            switch (pressed) {
                                case -4:
                                    code = 35;
                                    break deviceKeys;
                                case -3:
                                    code = 42;
                                    break deviceKeys;
                                case 32:
                                    code = 48;
                                    break deviceKeys;
                                case 98:
                                case 118:
                                    code = 56;
                                    break deviceKeys;
                                case 99:
                                case 120:
                                    code = 55;
                                    break deviceKeys;
                                case 100:
                                case 102:
                                    code = 52;
                                    break deviceKeys;
                                case 101:
                                case 114:
                                    code = 49;
                                    break deviceKeys;
                                case 103:
                                case 104:
                                    code = 53;
                                    break deviceKeys;
                                case 105:
                                case 117:
                                    code = 51;
                                    break deviceKeys;
                                case 106:
                                case 107:
                                    code = 54;
                                    break deviceKeys;
                                case 109:
                                case 110:
                                    code = 57;
                                    break deviceKeys;
                                case 116:
                                case 121:
                                    code = 50;
                                    break deviceKeys;
                            }
                        }
                        // Reached only when no device entry matched, because each match leaves
                        // through break deviceKeys; the code is then passed on unchanged.
                        code = pressed;
                        break;
                }
            }
            Game.pressedKey = code;
            Game.keyPending = true;
        }
        // Resets the message box inset, so a later message opens from a 20-pixel inset.
        Game.messageTimer = 20;
        if (GameGlobals.scriptRunner != null) {
            GameGlobals.scriptRunner.start();
        }
        Game.messagePending = false;
        // A hero at 0 hit points or fewer is healed to full on the next key press and the "/1.s"
        // script is loaded and run from the map screen.
        if ((GameGlobals.hero != null) && (GameGlobals.hero.hp < 1)) {
            Game.screen = 2;
            GameGlobals.hero.hp = GameGlobals.hero.maxHp;
            GameGlobals.scriptRunner.loadAndRun("/1.s", "/1.z1");

        }
    }

    /**
     * Clears all held directions when the pointer lifts, returns the hero from state 1 to state 0,
     * and resets TextLayout.
     */
    public static void resetInput() {
        Game.rightPressed = false;
        Game.leftPressed = false;
        Game.downPressed = false;
        Game.upPressed = false;
        if ((GameGlobals.hero != null) && (GameGlobals.hero.state == 1)) {
            GameGlobals.hero.state = 0;
        }
        TextLayout.reset();
    }

    public final void onPointerReleased() {
        resetInput();
    }

    /**
     * Dragging re-runs the tap logic for each position, so holding and sliding keeps sending
     * direction keys.
     */
    public final void onPointerDragged(int x, int y) {
        handlePointer(x, y);
    }


    /**
     * Handle pointer events (tap/click).  The screen is divided into
     * tappable regions.  If a region is tapped then the corresponding
     * key handler is invoked.
     */
    public final void handlePointer(int x, int y) {
        // hitTest reads these static coordinates, so they must be stored before any region is
        // tested.
        touchX = x;
        touchY = y;
        switch (Game.screen) {
            case 2:
                // Main game: the bottom corners are the soft keys (menu, help), elsewhere movement and attack.
                if (hitTest(0, GameGlobals.screenHeight - 40, 40, 40)) {
                    handleKey(6);
                    return;
                }
                if (hitTest(GameGlobals.screenWidth - 40, GameGlobals.screenHeight - 40, 40, 40)) {
                    handleKey(7);
                    return;
                }
                int bottomY = y;
                int rightX = x;
                // Arrow movement: based on direction tapped.
                if (hitTest(GameGlobals.world.playerX - 10, GameGlobals.world.playerY - 20, 20, 20)) {
                    GameGlobals.gameScreen.handleKey(53);
                } else if (Math.abs(GameGlobals.world.playerX - rightX) > Math.abs(GameGlobals.world.playerY - bottomY)) {
                    if (GameGlobals.world.playerX < rightX) {
                        GameGlobals.gameScreen.handleKey(54);

                    } else if (GameGlobals.world.playerX >= rightX) {
                        GameGlobals.gameScreen.handleKey(52);

                    }
                } else {
                    if (GameGlobals.world.playerY < bottomY) {
                        GameGlobals.gameScreen.handleKey(56);

                    } else if (GameGlobals.world.playerY >= bottomY) {
                        GameGlobals.gameScreen.handleKey(50);

                    }
                }
                break;
            default:
                // General menu/dialog keys.
                if (hitTest(0, GameGlobals.screenHeight - 40, 40, 40)) {
                    handleKey(6);
                }
                if (hitTest(GameGlobals.screenWidth - 40, GameGlobals.screenHeight - 40, 40, 40)) {
                    handleKey(7);
                }
        }

    }

    /**
     * Last pointer position, written only by handlePointer and read only by hitTest.
     */
    private static int touchX, touchY;

    /**
     * Edges are inclusive on both sides, so a 40-pixel region accepts 41 columns and 41 rows.
     */
    public static boolean hitTest(int x, int y, int width, int height) {
        return touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
    }

    /**
     * Quest index from the last command 7 or restored save; it is written as the final byte of the
     * save record.
     */
    private int questIndex;
    private String questDescription = "";
    /**
     * Monster whose health bar drawHud shows; cleared on a map change and on frames where
     * frameCount is a multiple of 50.
     */
    public Monster target;

    /**
     * Draws the current screen, then overlays the pending message box and the area title. Several
     * branches also advance animation counters, so the timing of dialogs, messages and titles
     * depends on paint being called once per frame.
     */
    public final void paint(Graphics g) {
        g.setFont(Game.font);
        if (Game.screen < 0) {
            menu.paint(g);
        } else {
            switch (Game.screen) {
                case 4:
                    drawHud(g);
                    drawDialog(g);
                    break;
                case 11:
                    drawHud(g);
                    drawMainMenu(g);
                    break;

                case 2:
                    drawHud(g);
                    MenuScreen.drawSoftKeys(g, "菜单", "帮助");
                    break;
                case 3:
                    drawHud(g);

                    // The message screen returns to the map here, in paint, once the closing
                    // animation set dialogClosed on an earlier frame.
                    if (dialogClosed) {
                        Game.screen = 2;
                        GameGlobals.scriptRunner.start();
                    }

                    String s[] = Game.wrapText(msgText, GameGlobals.screenWidth - Game.wideCharWidth * 3);
                    textPanel.setText(msgText, GameGlobals.screenWidth - Game.wideCharWidth * 3);

                    if (dialogOpen) {
                        // Each open frame scrolls the text up 2 pixels, and the panel half-height
                        // grows or shrinks by 3.
                        dialogScroll += 8 / 4;
                        if (dialogClosing) {
                            dialogAnim -= 9 / 3;
                            if (dialogAnim < 0) {
                                dialogClosed = true;
                                dialogOpen = false;
                            }
                        } else {
                            dialogAnim += 9 / 3;
                        }
                        // The panel is centred 20 pixels above mid-screen and is three
                        // half-heights tall. For example, with a half-height of 24 it is 74 pixels
                        // tall including its border.
                        int ey = (GameGlobals.screenHeight >> 1) - dialogAnim - 20;
                        g.setColor(0);
                        g.fillRect(-1, ey, GameGlobals.screenWidth + 2, dialogAnim * 3 + 2);

                        g.setColor(0x888674);
                        g.drawRect(-1, ey - 2, GameGlobals.screenWidth + 2, dialogAnim * 3 + 4);

                        g.setColor(0x12110c);
                        g.drawRect(-1, ey - 1, GameGlobals.screenWidth + 2, dialogAnim * 3 + 2);

                        g.setClip(0, ey + 3, GameGlobals.screenWidth, dialogAnim * 3 - 5);
                        // Text is drawn only once the panel has grown past twice the line height,
                        // and the cap keeps it at that size while the text scrolls.
                        if (dialogAnim > Game.lineHeight << 1) {
                            dialogAnim = Game.lineHeight << 1;

                            g.setColor(0xffff00);

                            textPanel.drawText(g,
                                    GameGlobals.screenWidth - Game.measureText(textPanel.lines[0]) >> 1,
                                    ey + (dialogAnim << 2) - Game.lineHeight - dialogScroll);
                            // Closing starts once the text has scrolled past the panel height plus
                            // every wrapped line. With lineHeight 12 and 2 lines that is 72 + 28 =
                            // 100 pixels, about 50 frames.
                            if (dialogScroll >= dialogAnim * 3 + (Game.lineHeight + 2) * s.length) {
                                dialogClosing = true;
                            }
                        }
                    }
                    g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);

                    break;
                case 1:
                    g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                    // The loading bar appears only once the script runner reports more than 3
                    // lines.
                    if (GameGlobals.scriptRunner.lineCount > 3) {
                        int loaded = GameGlobals.scriptRunner.lineIndex;
                        int total = GameGlobals.scriptRunner.lineCount;
                        String tip = "加载主文件...";
                        int barX = 20;
                        int barY = (GameGlobals.screenHeight / 2);
                        int barWidth = (GameGlobals.screenWidth - barX * 2);
                        int barHeight = 8;
                        // Bar fill is proportional to lines read and clamped to the bar width. For
                        // example, a 136-pixel bar at 50 of 200 lines fills 34 pixels and shows
                        // 25%.
                        int progress = (int) (loaded * barWidth / total);
                        if (progress > barWidth) {
                            progress = barWidth;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                        // progress bar
                        g.setColor(0x777373);
                        g.fillRoundRect(barX, barY, barWidth, barHeight, 0, 0);
                        g.setColor(0x051334);
                        g.fillRect(barX, barY, progress, barHeight);
                        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                        g.setColor(0xcccccc);
                        g.drawRoundRect(barX, barY, barWidth, barHeight, 0, 0);
                        int percent = progress * 100 / barWidth;
                        String progressStr = new StringBuffer(tip).append(percent).append("%").toString();
                        int textX = (GameGlobals.screenWidth - Game.font.stringWidth(progressStr)) / 2;
                        int textY = barY - (Game.lineHeight + Game.lineHeight / 2) - 2 + 1;
                        g.setColor(0xcccccc);
                        g.drawString(progressStr, textX, textY, 0);
                    }
                    break;
                case 9:

                    drawHud(g);
                    // When the hero's action animation (state 4 or 5) reaches its last frame, the
                    // frame counter is reset. The script then resumes after more than 40 further
                    // frames.
                    if ((GameGlobals.hero.state == 4 || GameGlobals.hero.state == 5)
                            && GameGlobals.hero.isLastFrame()) {
                        actionDone = true;
                        Game.frameCount = 0;
                    }
                    if (actionDone) {
                        if (Game.frameCount > 40) {
                            GameGlobals.scriptRunner.start();
                        }
                    }

                    break;
                case 5:
                    drawHud(g);
                    // Screen 5 scrolls the map view each frame while player logic ticks in update.
                    GameGlobals.world.updateScroll();
                    break;
                case 6:
                    Game.tileSet.drawTile(g, 4, GameGlobals.screenHeight - Game.tileSet.tileHeight - 4, Game.leftKeyIcon);
                    Game.tileSet.drawTile(g, GameGlobals.screenWidth - Game.tileSet.tileWidth - 4,
                            GameGlobals.screenHeight - Game.tileSet.tileHeight - 4, Game.rightKeyIcon);
                    break;
                case 7:
                    drawHud(g);
                    // The scripted walk started by command 9 advances here, once per painted
                    // frame.
                    GameGlobals.playerLogic.followPath();
                    break;
                case 8:
                    drawReviveMenu(g);
                    break;
                case 10:
                    // paused
                    g.setColor(0);
                    g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                    g.setColor(0xffff00);
                    g.drawString("按任意键返回", GameGlobals.screenWidth / 2, GameGlobals.screenHeight / 2,
                            Graphics.HCENTER | Graphics.TOP);
                    break;
                case 302:
                    g.setColor(0);
                    g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                    g.setColor(0xffff00);
                    g.drawString("人物属性", GameGlobals.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
                    String info[] = {"等级", "生命", "攻击力", "防御力"};
                    // Values line up by index with the labels above: level, hit points, attack and
                    // defense.
                    int v[] = {GameGlobals.hero.level,
                            GameGlobals.hero.hp,
                            GameGlobals.hero.attack,
                            GameGlobals.hero.defense};
                    for (int i = 0; i < info.length; i++) {
                        g.drawString(new StringBuffer(info[i]).append(":").append(v[i]).toString(),
                                5, 8 + (Game.lineHeight + 2) * (i + 1), 0);
                    }
                    MenuScreen.drawSoftKeys(g, "", "返回");
                    break;
                case 308:
                    questPage.paint(g);
                    MenuScreen.drawSoftKeys(g, "", "返回");
                    break;
                case 309:
                    g.setColor(0);
                    g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                    g.setColor(0xffff00);
                    g.drawString("返回主菜单", GameGlobals.screenWidth / 2, GameGlobals.screenHeight / 2,
                            Graphics.HCENTER | Graphics.TOP);
                    MenuScreen.drawSoftKeys(g, "是", "否");
                    break;
            }
        }
        // The message box opens by shrinking messageTimer toward 0, holds for 60 shown frames,
        // then grows the timer back to the box height and hands control back to the script.
        if (Game.messagePending) {

            textPanel.setText(Game.message,
                    GameGlobals.screenWidth - (Game.wideCharWidth << 1) - 2);
            // Box height is one line plus 2 pixels per wrapped line, plus 8. For example, 2 lines
            // at lineHeight 12 give 36.
            int boxHeight = textPanel.getLineCount() * (Game.lineHeight + 2)
                    + 8;
            int boxTop = (GameGlobals.screenHeight - boxHeight) / 2;
            g.setColor(0x1c1914);
            g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
            // messageTimer insets the box top and removes twice its value from the height, so 0
            // draws the full box.
            g.fillRect(-1, boxTop + Game.messageTimer - 2, GameGlobals.screenWidth + 2,
                    boxHeight - (Game.messageTimer << 1));

            if (Game.messageShown) {
                g.setColor(0xf21b1b);
                textPanel.drawText(g,
                        (GameGlobals.screenWidth - Game.measureText(textPanel.lines[0]))
                                / 2, boxTop + 4);
                Game.messageTicks++;
                // messageTicks / 10 first equals 6 at tick 60, which ends the display phase and
                // starts closing.
                if (Game.messageTicks / 10 == 6) {
                    Game.messageActive = false;
                    Game.messageTicks = 0;
                }
            }
            g.setColor(0x888674);
            g.drawRect(-1, boxTop + Game.messageTimer - 2,
                    GameGlobals.screenWidth + 2, boxHeight - (Game.messageTimer << 1));
            g.setColor(0x12110c);
            g.drawRect(-1, boxTop - 1 + Game.messageTimer,
                    GameGlobals.screenWidth + 2, boxHeight - 2 - (Game.messageTimer << 1));
            if (Game.messageActive) {
                Game.messageTimer -= 4;
                if (Game.messageTimer < 0) {
                    Game.messageTimer = 0;
                    Game.messageShown = true;
                }

            } else {
                Game.messageTimer += 4;
                Game.messageShown = false;
                // Once fully closed, the script restarts and the pending flag clears, so handleKey
                // queues keys again.
                if (Game.messageTimer > boxHeight) {
                    Game.messageTimer = boxHeight;
                    if (GameGlobals.scriptRunner != null) {
                        GameGlobals.scriptRunner.start();
                    }
                    Game.messagePending = false;
                }
            }
        }
        // The area title shows while titleActive is set, and only after panelHeight has counted
        // down below 0.
        if (Game.title != null) {
            g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);

            int bottomY = Game.lineHeight + 6;

            g.setColor(0xd2ff00);
            if (titleShown) {
                g.setColor(0);
                if (Game.title != null) {
                    int tx = 10;
                    int ty = GameGlobals.screenHeight - 2 * Game.lineHeight - 5;
                    Game.drawOutlinedText(g, Game.title, tx, ty, 0xe6e4e1,
                            0xa16715, 0);
                }
                Game.titleTimer++;
                // titleTimer / 10 first reaches 3 at 30 shown frames, which ends the title.
                if (Game.titleTimer / 10 == 3) {
                    Game.titleActive = false;
                    Game.titleTimer = 0;
                }
            }
            if (Game.titleActive) {

                panelHeight -= 2;
                if (panelHeight < 0) {
                    panelHeight = 0;
                    titleShown = true;
                } else {
                    titleShown = false;
                }
            } else {

                panelHeight += 2;
                titleShown = false;
                if (panelHeight > bottomY) {
                    panelHeight = bottomY;
                }
            }

        }

    }

    /**
     * Draws the map behind a bordered box of revive options. The selected option blinks by
     * switching colours every 10 frames, and the left soft-key icon sits in the box's bottom
     * strip.
     */
    private void drawReviveMenu(Graphics g) {
        drawHud(g);
        // Box size comes from the option count and the first option's width; the second grid is
        // inset by 4 and is 28 pixels shorter so the icon fits below it.
        int h = (Game.lineHeight + 2) * reviveOptions.length + 80;
        int w = Game.wideCharWidth * reviveOptions[0].length() + 80;
        int x = (GameGlobals.screenWidth - w) / 2;
        int y = (GameGlobals.screenHeight - reviveOptions.length * (Game.lineHeight + 5)) / 2;
        int z = (GameGlobals.screenHeight - h) / 2 + 14;
        Game.drawTileGrid(g, x, z, w, h, 0);
        Game.drawTileGrid(g, x + 4, z + 4, w - 8, h - 28, 2);
        for (int i = 0; i < reviveOptions.length; i++) {
            if (i == Game.reviveIndex) {
                // frameCount % 20 < 10 picks the first colour pair for frames 0 to 9 of each
                // 20-frame cycle, and the second pair for frames 10 to 19.
                if (Game.frameCount % 20 < 10) {
                    Game.drawOutlinedText(g, reviveOptions[i], GameGlobals.screenWidth >> 1, y + i * (Game.lineHeight + 5) + 10, 0xffff00, 0x2914f6,
                            Graphics.HCENTER | Graphics.TOP);
                } else {
                    Game.drawOutlinedText(g, reviveOptions[i], GameGlobals.screenWidth >> 1, y + i * (Game.lineHeight + 5) + 10, 0xffffff, 0xb31046,
                            Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                g.setColor(0);
                g.drawString(reviveOptions[i], GameGlobals.screenWidth >> 1, y + (Game.lineHeight + 5) * i + 10,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
        Game.tileSet.drawTile(g, x + 4, z + 4 + h - 24, Game.leftKeyIcon);

    }

    /**
     * Draws the speaker name tab and a two-line text box at the bottom of the screen, and reveals
     * text one character per call by advancing charIdx. This is where typing switches from the
     * first line to the second.
     */
    private void drawDialog(Graphics g) {

        int textWidth = Game.measureText(speakerName);
        int boxWidth = textWidth + 20;
        int boxHeight = Game.lineHeight + 6;
        // The text box holds two lines plus 6 pixels of padding, plus 2 more; the name tab sits
        // directly above it.
        int ly = GameGlobals.screenHeight - (Game.lineHeight << 1) - 6 - 2;
        int ny = ly - boxHeight - 1;
        // Speaker name box.
        Game.drawTileGrid(g, 2, ny - 2, boxWidth, boxHeight, 1);
        Game.drawOutlinedText(g, speakerName, 11, ny + 3, 0xfcece3, 0x510654, 0);
        // Draw dialog text box background.
        Game.drawTileGrid(g, -1, ly, GameGlobals.screenWidth + 2,
                (Game.lineHeight << 1) + 6, 2);
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        g.setColor(0xff9933);
        g.drawRect(-1, ly - 1, GameGlobals.screenWidth + 2,
                (Game.lineHeight << 1) + 6 + 2);
        g.setColor(0x993300);
        g.drawRect(-1, ly + 1, GameGlobals.screenWidth + 2,
                (Game.lineHeight << 1) + 6 - 1);
        // charIdx advances on every paint, so typing speed is one character per frame.
        charIdx = charIdx + 1;
        for (int i = lineIdx; i < dialogLines.length; i++) {
            g.setColor(0);
            if (!typing && i == lineIdx) {
                // When the first line runs past its last index, charIdx restarts at 0 and typing
                // flips, so the same counter then reveals the second line.
                if (charIdx > dialogLines[lineIdx].length() - 1) {
                    charIdx = 0;
                    typing = true;
                }
                String dialogStr = dialogLines[lineIdx].substring(0, charIdx);
                // draw message line
                g.drawString(dialogStr, 5, ly
                        + (i - lineIdx) * Game.lineHeight + 4, 0);
            }
            if (typing && i == lineIdx) { // message no. 1
                g.drawString(dialogLines[lineIdx], 5, ly + (i - lineIdx)
                        * Game.lineHeight + 4, 0);
            }
            if (typing && i == lineIdx + 1) { // message no. 2
                // charIdx is clamped to the second line's length so substring cannot run past its
                // end.
                if (charIdx > dialogLines[i].length() - 1) {
                    charIdx = dialogLines[i].length();

                }
                // draw message line
                g.drawString(dialogLines[i].substring(0, charIdx), 5, ly
                        + (i - lineIdx) * Game.lineHeight + 4, 0);
            }
        }

    }

    /**
     * Draws the map, the actors and the target's health bar, and shows the
     * name of a newly entered area.
     */

    private void drawHud(Graphics g) {
        // The map is drawn before the actors so that actors appear on top of it.
        GameGlobals.world.paint(g);

        // Actors are flagged active only on the map, action-scene and scroll screens, so other
        // screens can draw them without updating them.
        if ((Game.screen == 2) || (Game.screen == 9 || Game.screen == 5)) {
            Game.actorsActive = true;
        } else {
            Game.actorsActive = false;
        }
        ActorList.drawAll(g);

        // The NPC battle timer counts down once per HUD frame and stops at 0.
        if (Npc.battleTimer < 1) {
            Npc.battleTimer = 0;
        } else {
            --Npc.battleTimer;
        }
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        if (target != null) {
            // Only targets whose type ends in digit 1 get a bar, and only while alive.
            if (target.type % 10 == 1) {
                if (target.hp > 0) {
                    // Fill is scaled to a 123-pixel bar and clamped when hp exceeds maxHp. For
                    // example, 50 of 200 hp fills 30 pixels.
                    int p = target.hp * 123 / target.maxHp;
                    if (p > 123) {
                        p = 123;
                    }
                    g.setColor(0x464e4e);
                    g.fillRect((GameGlobals.screenWidth - 123) / 2, 4, p,
                            Game.lineHeight + 4);
                    g.setColor(0xffffff);
                    g.drawString(target.name, GameGlobals.screenWidth / 2, 6,
                            Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0);
                    g.drawRect((GameGlobals.screenWidth - 123) / 2, 4, 123,
                            Game.lineHeight + 4);
                    if (Game.frameCount % 50 == 0) {
                        target = null;
                    }
                }
            }
        }
        // loadDone is set after a map load; the area-entry message is shown once and the flag is
        // cleared.
        if (GameGlobals.world.loadDone) {
            Game.showMessage(new StringBuffer("踏入").append(GameGlobals.world.getName()).toString());
            GameGlobals.world.loadDone = false;
        }
    }

    /**
     * Centres a bordered panel holding the five in-game menu rows and highlights the row at
     * menuIndex.
     */
    private void drawMainMenu(Graphics g) {
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        int itemH = Game.font.getHeight() + 3;
        int y = (GameGlobals.screenHeight - itemH * mainMenuItems.length) / 2;
        int x = 0;
        int width = GameGlobals.screenWidth;
        int h = itemH * mainMenuItems.length + 26;
        int top = y - 10;
        g.setColor(0x3847);
        g.fillRect(0, top, width, h);
        g.setColor(0x9c8306);
        g.drawRect(x + 1, top + 1, width - 3, h - 3);
        g.setColor(0x817f78);
        g.drawRect(x + 2, top + 2, width - 5, h - 5);

        for (int i = 0; i < mainMenuItems.length; i++) {
            if (i == menuIndex) {
                g.setColor(0x66ff00);
            } else {
                g.setColor(0xffffff);
            }
            // Anchor 0x11 is HCENTER | TOP, so each label is centred horizontally on the screen.
            g.drawString(mainMenuItems[i], GameGlobals.screenWidth >> 1, y + 5 + itemH * i, 0x11);
        }

    }


    /**
     * Revive choices, indexed by Game.reviveIndex in both update and drawReviveMenu.
     */
    private String[] reviveOptions = new String[]{"原地复活", "回城复活"};


    /**
     * Shared word-wrap and draw helper, reused by the scrolling message and the message box; each
     * user sets its text before drawing.
     */
    private TextLayout textPanel = new TextLayout();
    /**
     * Row order is fixed, and the menuIndex cases in update depend on it.
     */
    private String[] mainMenuItems = {
            "继续游戏", "人物属性", "保存游戏", "游戏任务", "回主菜单"};
    /**
     * Quest shown on screen 308, rebuilt each time the quest menu row is chosen.
     */
    private Quest questPage;
    /**
     * NPC name shown in the dialog tab, set by command 2.
     */
    private String speakerName;

    /**
     * Runs one script command, reading its arguments from the script runner by position. Commands
     * 11, 2, 4 and 9 stop the script; the first three restart it when the action scene, dialog or
     * message finishes, and the others let it keep going.
     */
    public final void runCommand(int cmd) {
        switch (cmd) {

            case 11:
                // Argument 1 chooses the hero animation: 1 selects state 4 and any other value
                // selects state 5. Screen 9 then waits for that animation's last frame.
                int scene = GameGlobals.scriptRunner.getArgInt(1);
                Game.screen = 9;
                Game.frameCount = 0;
                GameGlobals.hero.sequenceIndex = 0;
                if (scene == 1) {
                    GameGlobals.hero.state = 4;
                } else {
                    GameGlobals.hero.state = 5;
                }
                actionDone = false;
                GameGlobals.scriptRunner.stop();
                break;
            case 0:
                String mapFile = GameGlobals.scriptRunner.getArg(1);
                String position = GameGlobals.scriptRunner.getArg(2);
                // Changing maps drops the health-bar target, and the frame counter is reset so
                // frame-based timers start over on the new map.
                target = null;
                GameGlobals.world.load(mapFile, position);
                Game.frameCount = 0;
                break;
            case 1:
                int id = GameGlobals.scriptRunner.getArgInt(1);
                int tileX = GameGlobals.scriptRunner.getArgInt(2);
                int tileY = GameGlobals.scriptRunner.getArgInt(3);
                String direction = GameGlobals.scriptRunner.getArg(4);
                // Arguments are monster id, tile x, tile y and a direction string, parsed by
                // TileMap.
                GameGlobals.playerLogic.spawnMonster(id, tileX, tileY,
                        TileMap.parseDirection(direction));
                break;
            case 2:
                int npcId = GameGlobals.scriptRunner.getArgInt(1);
                String text = GameGlobals.scriptRunner.getArg(2);
                GameGlobals.scriptRunner.getArgInt(3);
                lineIdx = 0;
                speakerName = Npc.getNameById(npcId);

                dialogLines = Game.wrapText(text, GameGlobals.screenWidth
                        - (Game.wideCharWidth << 1));

                GameGlobals.scriptRunner.stop();
                Game.screen = 4;
                break;
            case 3:
                break;
            case 4: // text
                // Resets every scroll and animation field so that a new message starts closed and
                // grows open from the centre.
                msgText = GameGlobals.scriptRunner.getArg(1);
                GameGlobals.scriptRunner.isArgTrue(2);
                Game.screen = 3;
                dialogClosed = false;
                dialogClosing = false;
                dialogScroll = 0;
                dialogAnim = 0;
                dialogOpen = true;
                GameGlobals.scriptRunner.stop();
                break;
            case 5:
                GameGlobals.hero.gold += GameGlobals.scriptRunner.getArgInt(1);
                break;
            case 6:
                break;
            case 7:
                questIndex = GameGlobals.scriptRunner.getArgInt(1);
                questDescription = Quest.getDescription(questIndex);
                Game.showMessage(questDescription);
                break;
            case 8:
                int index = GameGlobals.scriptRunner.getArgInt(1);
                // Sets experience just past the next-level threshold and lets checkLevelUp apply
                // the level change.
                GameGlobals.hero.experience = PlayerLogic.expForNextLevel() + 2;
                GameGlobals.playerLogic.checkLevelUp();
                Quest quest = new Quest((byte) 0);
                quest.loadRecord(index);
                // Stage 3 marks the quest complete, and the quest menu scan skips it.
                GameGlobals.scriptRunner.setVarValue(index, 3);

                Game.showMessage("<3" + Quest.getTitle(index) + "完成>");
                break;
            case 9:
                int mode = GameGlobals.scriptRunner.getArgInt(1);
                String path = GameGlobals.scriptRunner.getArg(2);
                GameGlobals.playerLogic.startPath(mode, path);
                GameGlobals.scriptRunner.stop();
                break;
            case 10:
                int from = GameGlobals.scriptRunner.getArgInt(1);
                int to = GameGlobals.scriptRunner.getArgInt(2);
                // Stores a random value between the two arguments in the script variable "rad" for
                // later script commands to read.
                int rad = GameGlobals.randomInRange(from, to);
                GameGlobals.scriptRunner.setNamedValue("rad", rad);
                break;
            case 12:
                PlayerLogic logic = GameGlobals.playerLogic;
                // The faced NPC refuses while its state timer is running. Otherwise behaviour 0
                // restores hit points and 1 restores energy; either way its behaviour becomes 1
                // afterwards.
                if (logic.facedNpc.stateTimer > 0) {
                    logic.facedNpc.showBubble("没有能量了");
                } else {
                    switch (logic.facedNpc.behavior) {
                        case 0:
                            GameGlobals.hero.hp = GameGlobals.hero.maxHp;
                            logic.facedNpc.showBubble("你又强壮了");
                            break;
                        case 1:
                            GameGlobals.hero.energy = GameGlobals.hero.maxEnergy;
                            logic.facedNpc.showBubble("你活力无限了吧！");
                            break;
                    }
                    logic.facedNpc.behavior = 1;
                }
                break;
            case 13:
                // Removes the actor with this id from the actor list, then builds a Monster with
                // that id and a Quest from it.
                int removedId = GameGlobals.scriptRunner.getArgInt(1);
                ActorList.removeById(removedId);
                Monster monster = new Monster(removedId, 2);
                new Quest(monster);
                break;
        }
    }

    public static void showGame() {
        Game.screen = 2;
    }

    /**
     * Saves the current screen and shows the pause screen. The guard keeps a second pause from
     * overwriting lastScreen with 10, so a key can always return to the real screen.
     */
    public static void pushState() {
        if (Game.screen != 10) {
            Game.lastScreen = Game.screen;
            Game.screen = 10;
        }
    }

    /**
     * Serialises the script runner, hero fields, map offsets and position, ten placeholder ints
     * and the quest index into one record, and returns whether the whole write reached the store.
     */
    private boolean saveGame() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            GameGlobals.scriptRunner.save(out);
            // Errors in the hero section are printed and the save goes on, so the method can still
            // return true.
            try {
                out.writeShort(GameGlobals.hero.level);
                out.writeInt(GameGlobals.hero.experience);
                out.writeInt(GameGlobals.hero.hp);
                out.writeInt(GameGlobals.hero.maxHp);
                out.writeInt(GameGlobals.hero.energy);
                out.writeInt(GameGlobals.hero.maxEnergy);
                out.writeInt(GameGlobals.hero.attack);
                out.writeInt(GameGlobals.hero.defense);
                out.writeInt(GameGlobals.hero.gold);
                out.writeShort(GameGlobals.hero.posX);
                out.writeShort(GameGlobals.hero.posY);
                out.writeByte(GameGlobals.hero.frameIndex);

            } catch (IOException e) {
                System.out.println("保存主角的属性有问题");
            }
            final TileMap p = GameGlobals.world;
            try {
                out.writeInt(p.offsetX);
                out.writeInt(p.offsetY);
                out.writeShort(p.playerX);
                out.writeShort(p.playerY);

            } catch (Exception e) {

            }
            // Ten filler ints keep the record layout that loadGame skips over.
            for (int i = 0; i < 10; i++) {
                out.writeInt(1);
            }
            out.writeByte(questIndex);
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            try {
                // Record 1 is overwritten when it exists; otherwise the first addRecord creates it
                // with id 1, which is the id loadGame reads.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, buffer.toByteArray(), 0, buffer.toByteArray().length);
                } else {
                    store.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
                }
            } finally {
                // The store is closed even if writing the record fails; the exception still
                // reaches the outer catch and the method returns false.
                store.closeRecordStore();
            }
            out.close();
            buffer.close();
            return true;
        } catch (Exception e) {
            System.out.println("保存有问题");
            e.printStackTrace();
            return false;
        }
    }

}
