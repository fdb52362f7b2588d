/*
 * Base actor for NPCs and monsters. init reads name, type, speed, action interval and height from
 * a table keyed by id, which loadNpcTable must load first, then builds image, animation and script
 * paths and loads the sprite. think runs the AI for hostile types: it picks a behavior code from
 * the distance to GameGlobals.hero, then turns that code into a state, a facing (0 up, 1 down, 2
 * left, 3 right, as in moveBy) and a step that canMove checks against terrain and other actors.
 * paint draws the shadow, sprite, health bar, rising effect numbers and a timed text bubble.
 */
package com.galvilin;

import com.game.Game;
import com.app.cache.GameGlobals;
import com.app.cache.ResourcePack;
import com.app.cache.ResourceTable;
import com.app.cache.SpriteSet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Npc extends SpriteSet {
    /**
     * Taken from the static nextSerial counter at init; canMove compares it to skip the actor
     * itself when checking collisions.
     */
    private short serial;
    public short level;
    public byte moveSpeed;
    private byte baseSpeed;
    public String name;
    public int energy;
    public int experience;
    public int maxHp;
    public int maxEnergy;
    public int defense;
    public int gold = 0;
    /**
     * Behavior codes set by think: 0 stand, 1 wander, 2 attack, 3 attack state 3, 4 approach the
     * hero, 5 walk on.
     */
    public byte behavior;
    public byte actInterval;
    /**
     * Random 20 to 80, used as a frame modulus for how often a wandering actor picks a new facing.
     */
    private byte idleTimer;
    /**
     * Random 20 to 40; sets the length of the stand-then-wander cycle and the wait before an
     * approaching actor may start wandering.
     */
    private byte alertTimer;
    public byte stateTimer;
    private byte heightPx;
    public String talkScriptPath;
    public String deathScriptPath;
    /**
     * Each element is an int[] {kind, value, x, y}; kinds 0 and 1 draw value as digits, others
     * draw the image alone.
     */
    public Vector effects = new Vector();
    public byte state = 0;
    private static ResourceTable npcTable;
    public static int battleTimer = 0;
    public static boolean paused = false;
    public static short nextSerial = 0;
    public byte lastFrame = 0;
    public static Image[] effectImages = new Image[3];
    private String bubbleText;
    private boolean bubbleVisible = false;
    private int bubbleTicks = 0;
    /**
     * Only types 1 and 4 get an ellipse shadow under the sprite.
     */
    private static byte[] shadowTypes;
    public int targetX;
    public int targetY;
    public Quest questMarker;

    static {
        shadowTypes = new byte[]{1, 4};
    }

    public static void loadNpcTable(ResourcePack pack) {
        npcTable = new ResourceTable("/npc.xls", pack);
    }

    /**
     * Key and level are cast to byte, so values outside -128..127 wrap. Table columns 1 to 7 are
     * name, type, speed, interval, height, comma-separated image names and animation name. For id
     * 5 the scripts are "/n_5.s" and "/die_5.s", and images "a,b" become "/a.png" and "/b.png".
     * Type 2 gets a hit margin of 80, and type 0 gets a Quest marker.
     */
    public final void init(int key, int level) {
        this.id = (byte) key;
        this.serial = nextSerial;
        nextSerial = (short) (nextSerial + 1);
        this.level = (byte) level;
        this.name = npcTable.getString(this.id, 1);
        this.type = npcTable.getByte(this.id, 2);
        this.moveSpeed = npcTable.getByte(this.id, 3);
        this.baseSpeed = this.moveSpeed;
        this.actInterval = npcTable.getByte(this.id, 4);
        this.heightPx = npcTable.getByte(this.id, 5);
        String[] images = Game.splitLines(npcTable.getString(this.id, 6), ',');
        this.idleTimer = (byte) GameGlobals.randomInRange(20, 80);
        this.alertTimer = (byte) GameGlobals.randomInRange(20, 40);
        this.talkScriptPath = new StringBuffer().append("/n_").append(this.id).append(".s").toString();
        this.deathScriptPath = new StringBuffer().append("/die_").append(this.id).append(".s").toString();
        String animPath = new StringBuffer().append("/").append(npcTable.getString(this.id, 7)).append(".at").toString();
        for (int i = 0; i < images.length; i++) {
            images[i] = new StringBuffer().append("/").append(images[i]).append(".png").toString();
        }
        if (this.type == 2) {
            setHitMargin(80);
        }
        this.posY = 0;
        this.posX = 0;
        load(images, animPath, null, 0);
        if (this.type == 0) {
            this.questMarker = new Quest();
        }
    }

    /**
     * Only hostile types with id not 0 run, and only while Game.actorsActive is set. When paused,
     * the behavior code is frozen but the switch below still applies it, so movement continues.
     */
    public final void think() {
        if (this.type % 10 == 1 && this.id != 0 && Game.actorsActive) {
            if (!paused) {
                this.stateTimer = (byte) (this.stateTimer + 1);
                int dx = Math.abs(this.posX - GameGlobals.hero.posX);
                int dy = Math.abs(this.posY - GameGlobals.hero.posY);
                // Chebyshev distance: the larger of the x and y gaps.
                int distance = Math.max(dx, dy);
                // Within 30 pixels the actor faces the hero along the wider gap and attacks. From
                // 30 to 49 it approaches, and once stateTimer passes alertTimer it has a random
                // chance to wander instead.
                if (distance < 30) {
                    if (dx > dy) {
                        if (GameGlobals.hero.posX < this.posX) {
                            this.frameIndex = 2;
                        } else {
                            this.frameIndex = 3;
                        }
                    } else if (GameGlobals.hero.posY < this.posY) {
                        this.frameIndex = 0;
                    } else {
                        this.frameIndex = 1;
                    }
                    this.behavior = 2;
                } else if (distance < 50) {
                    this.behavior = 4;
                    if (this.stateTimer > this.alertTimer && GameGlobals.randomInRange(0, 5) == 1) {
                        this.behavior = 1;
                    }
                } else if (this.stateTimer > this.alertTimer) {
                    this.stateTimer = 0;
                } else if (this.stateTimer < this.alertTimer / 2) {
                    this.behavior = 0;
                } else if (this.stateTimer > (this.alertTimer / 2) - 1) {
                    this.behavior = 1;
                }
            }
            switch (this.behavior) {
                case 0:
                    this.state = 0;
                    // Standing returns before any movement check.
                    return;
                case 1:
                    this.state = 1;
                    // Every idleTimer frames the wanderer turns to a random facing.
                    if (Game.frameCount % this.idleTimer == 0) {
                        this.frameIndex = (byte) GameGlobals.randomInRange(0, 4);
                    }
                    break;
                case 2:
                    changeState((byte) 2);
                    break;
                case 3:
                    changeState((byte) 3);
                    break;
                case 4: {
                    // Approaching restores the table speed and faces the hero, preferring the
                    // vertical axis when the gaps are equal.
                    this.moveSpeed = this.baseSpeed;
                    // turn towards the player
                    int heroX = GameGlobals.hero.posX;
                    int heroY = GameGlobals.hero.posY;
                    int dx = Math.abs(this.posX - heroX);
                    int dy = Math.abs(this.posY - heroY);
                    if (dy >= dx) {
                        if (heroY < this.posY) {
                            this.frameIndex = 0;
                        } else {
                            this.frameIndex = 1;
                        }
                    } else if (heroX < this.posX) {
                        this.frameIndex = 2;
                    } else {
                        this.frameIndex = 3;
                    }
                    this.state = 1;
                    break;
                }
                case 5:
                    this.state = 1;
                    break;
            }
            // Mode 3 checks both terrain and actors. A blocked actor that is not attacking chooses
            // a free direction and skips its step this tick. Attackers never move.
            if (!canMove(this.frameIndex, this.moveSpeed, 3) && this.behavior != 2) {
                pickRandomDirection();
                return;
            }
            if (this.behavior != 2) {
                moveBy(this.frameIndex, this.moveSpeed);
            }
        }
    }

    /**
     * The shadow and bar are drawn relative to the x and y anchor. Copying sequenceIndex into
     * lastFrame here marks the step as seen for Monster.update.
     */
    public final void paint(Graphics graphics, int x, int y) {
        int i;
        graphics.setColor(0);
        byte hitWidth = (byte) (getHitWidth() + 4);
        for (i = 0; i < shadowTypes.length; i++) {
            if (this.type == shadowTypes[i]) {
                graphics.fillArc(x - (hitWidth / 2), (y - (this.heightPx / 2)) - 2, hitWidth, this.heightPx, 5, 360);
            }
        }
        if (this.lastFrame != this.sequenceIndex) {
            this.lastFrame = this.sequenceIndex;
        }
        draw(graphics, x, y);
        if (this.type != 2) {
            // The green bar is 20 pixels at full hp, e.g. hp 30 of 120 gives 5 pixels, and it is
            // capped at 20 if hp exceeds maxHp.
            int barWidth = (this.hp * 20) / this.maxHp;
            if (barWidth > 20) {
                barWidth = 20;
            }
            graphics.setColor(65280);
            graphics.fillRect(x - 10, y + 5, barWidth, 2);
            graphics.setColor(0);
            graphics.drawRect((x - 10) - 1, y + 4, 21, 3);
        }
        // The clip is reset to the full screen so effects and the bubble are not cut off by the
        // sprite's own clip.
        graphics.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        if (this.effects != null && this.effects.size() > 0) {
            for (i = 0; i < this.effects.size(); i++) {
                int[] effect = (int[]) this.effects.elementAt(i);
                if (effect[0] < 2) {
                    // Digit images hold ten glyphs side by side, so the width is one glyph times
                    // the digit count, e.g. 125 gives three glyphs, centred on x.
                    int digits = new StringBuffer().append("").append(effect[1]).toString().length();
                    int width = (effectImages[effect[0]].getWidth() / 10) * digits;
                    Game.drawDigits(graphics, effectImages[effect[0]], effect[1], effect[2] - (width / 2), effect[3] - getHitHeight(), 10);
                } else {
                    graphics.drawImage(effectImages[effect[0]], effect[2] - (effectImages[effect[0]].getWidth() / 2), effect[3] - getHitHeight(), 0);
                }
                // Each paint lifts an effect 6 pixels. Once it rises above 30 pixels over the
                // anchor it is removed, and i-- keeps the next element from being skipped.
                effect[3] = effect[3] - 6;
                if (effect[3] < y - 30) {
                    this.effects.removeElementAt(i--);
                }
            }
        }
        if (this.bubbleVisible) {
            // The bubble stays up for about 51 paints after showBubble resets the counter.
            if (this.bubbleTicks > 50) {
                this.bubbleVisible = false;
            }
            this.bubbleTicks++;
            int textY = (y - getHitHeight()) - Game.lineHeight;
            int textWidth = Game.measureText(this.bubbleText);
            graphics.setColor(16776960);
            graphics.drawString(this.bubbleText, x - (textWidth / 2), textY, 0);
        }
    }

    /**
     * Switches only on frames where frameCount is a multiple of actInterval and the state actually
     * changes, restarting the animation. With actInterval 7, an attack can begin at most every 7th
     * frame.
     */
    private void changeState(byte newState) {
        if (Game.frameCount % this.actInterval == 0 && this.state != newState) {
            this.sequenceIndex = 0;
            this.state = newState;
            setGroup(2);
        }
    }

    public final void showBubble(String text) {
        this.bubbleVisible = true;
        this.bubbleTicks = 0;
        this.bubbleText = text;
    }

    /**
     * Horizontal probes add half the hit width so the tile under the leading edge is tested;
     * vertical probes use the centre.
     */
    public final int getTileInDirection(int direction, int distance) {
        int x = this.posX;
        int y = this.posY;
        switch (direction) {
            case 0:
                y -= distance;
                break;
            case 1:
                y += distance;
                break;
            case 2:
                x -= distance + getHitWidth() / 2;
                break;
            case 3:
                x += distance + getHitWidth() / 2;
                break;
        }
        return GameGlobals.world.getTileIndex(x, y);
    }

    /**
     * mode 1 checks terrain and bounds only, 2 checks actors only, 3 checks both, and any other
     * mode returns true. For id 0 it also records the blocking actor in facedNpc, which is cleared
     * first so it never goes stale.
     */
    public final boolean canMove(byte direction, int distance, int mode) {
        int x = this.posX;
        int y = this.posY;
        int hitWidth = getHitWidth() / 2;
        switch (direction) {
            case 0:
                y -= distance;
                break;
            case 1:
                y += distance;
                break;
            case 2:
                x -= distance;
                break;
            case 3:
                x += distance;
                break;
        }
        if (mode == 3 || mode == 1) {
            if (this.id == 0) {
                GameGlobals.playerLogic.facedNpc = null;
            }
            // Out of bounds means left of half the hit width, above y 20, past the right margin,
            // or below the map.
            if (x < hitWidth || y < 20 || x + hitWidth >= GameGlobals.world.getPixelWidth() - hitWidth - distance || y > GameGlobals.world.getPixelHeight()) {
                return false;
            }
            try {
                // A negative tile id blocks movement, and any exception from the tile lookup is
                // treated as blocked too.
                if (GameGlobals.world.getTileId(getTileInDirection(direction, distance)) < 0) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        if (!(mode == 2 || mode == 3)) {
            return true;
        }
        Vector vector = ActorList.actors;
        for (int i = 0; i < vector.size(); i++) {
            SpriteSet sprite = (SpriteSet) vector.elementAt(i);
            Monster other;
            if (sprite.actorKind == 0 && sprite.hp > 0 && sprite.isInView()
                    && ((Npc) (other = (Monster) sprite)).serial != this.serial) {
                // An actor's blocking box spans half its hit width either side and the 8 pixels up
                // to its feet at posY.
                if (x >= other.posX - other.getHitWidth() / 2 && y >= other.posY - 8
                        && x <= other.posX + other.getHitWidth() / 2 && y <= other.posY) {
                    if (this.id == 0) {
                        GameGlobals.playerLogic.facedNpc = other;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    public final void moveBy(int direction, int movement) {
        switch (direction) {
            case 0:
                this.posY -= movement;
                return;
            case 1:
                this.posY += movement;
                return;
            case 2:
                this.posX -= movement;
                return;
            case 3:
                this.posX += movement;
                return;
            default:
                return;
        }
    }

    /**
     * Probes all four directions with a step capped at 4, packs the free ones, and picks one at
     * random. With none free, or on any exception, it faces up (0).
     */
    private void pickRandomDirection() {
        byte[] candidates = new byte[]{-1, -1, -1, -1};
        byte count = 0;
        byte filled = 0;
        byte step = this.moveSpeed;
        if (this.moveSpeed > 4) {
            step = 4;
        }
        for (byte dir = 0; dir < 4; dir++) {
            if (canMove(dir, step, 3)) {
                candidates[count] = dir;
                count++;
            }
        }
        byte[] free = new byte[count];
        for (byte idx = 0; idx < candidates.length; idx++) {
            if (candidates[idx] != -1) {
                free[filled++] = candidates[idx];
            }
        }
        try {
            if (free.length > 0) {
                this.frameIndex = free[GameGlobals.randomInRange(0, free.length)];
                return;
            }
            this.frameIndex = 0;
        } catch (Exception e) {
            this.frameIndex = 0;
        }
    }

    public static String getNameById(int i) {
        return npcTable.getString(i, 1);
    }
}
