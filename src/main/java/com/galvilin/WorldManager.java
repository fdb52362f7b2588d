/*
 * Per-frame world logic around the hero, exposing autoSpawn, facedNpc, createEffect and
 * getHeroDefense, which Monster and Npc reach through GameGlobals.playerLogic. tick counts down
 * delayTicks, emits bursts of skill-7 effects while autoSpawn is set, forwards held direction keys
 * to world triggers, and updates all actors. startPath parses a scripted walk and sets screen 7.
 * followPath then steers GameGlobals.hero point by point and restarts the script runner on
 * arrival. spawnMonster, createEffect and addActor build actors and add them to ActorList, and
 * readHeroState restores the hero's stats from a stream.
 */
package com.galvilin;

import com.game.Game;
import com.app.cache.GameGlobals;
import com.app.cache.SpriteSet;

import java.io.DataInputStream;
import java.io.IOException;

public class WorldManager extends Game {
    /**
     * Indexed by the source's facing 0 to 3; spread-2 effects launch three skills in the listed
     * directions.
     */
    private byte[][] spawnOffsets = new byte[][]{new byte[]{0, 8, 9}, new byte[]{1, 10, 11}, new byte[]{2, 12, 13}, new byte[]{3, 14, 15}};
    public Monster facedNpc;
    public boolean autoSpawn;
    private int spawnTimer;
    private int spawnInterval;
    private int pathMode;
    private int[][] pathPoints;
    private boolean[] pathVisited;
    private int pathIndex;
    public int delayTicks;
    private int spawnCount;
    private ActorList actorList = new ActorList();

    public WorldManager() {
        this.autoSpawn = false;
        this.spawnTimer = 0;
        this.spawnInterval = 20;
        this.spawnCount = 0;
    }

    /**
     * spawnTimer wraps at 100000 and delayTicks never goes below 0.
     */
    public final void tick() {
        this.delayTicks--;
        if (this.delayTicks < 1) {
            this.delayTicks = 0;
        }
        if (++this.spawnTimer > 100000) {
            this.spawnTimer = 0;
        }
        // Every second tick one skill 7 appears at a random screen spot, converted to world
        // coordinates by subtracting the offset. After spawnInterval (20) skills, about 40 ticks,
        // the burst stops.
        if (this.autoSpawn && this.spawnTimer % 2 == 0) {
            int x = GameGlobals.randomInRange(30, GameGlobals.screenWidth - 30);
            int y = GameGlobals.randomInRange(80, GameGlobals.screenHeight - 30);
            addActor(new Skill(7, GameGlobals.hero, x - GameGlobals.world.offsetX, y - GameGlobals.world.offsetY, 1));
            this.spawnCount++;
            if (this.spawnCount == this.spawnInterval) {
                this.autoSpawn = false;
                this.spawnCount = 0;
            }
        }
        // Direction keys use the same codes as facing: 1 down, 0 up, 3 right, 2 left.
        if (Game.downPressed) {
            GameGlobals.world.checkTrigger((byte) 1);
        }
        if (Game.upPressed) {
            GameGlobals.world.checkTrigger((byte) 0);
        }
        if (Game.rightPressed) {
            GameGlobals.world.checkTrigger((byte) 3);
        }
        if (Game.leftPressed) {
            GameGlobals.world.checkTrigger((byte) 2);
        }
        ActorList.updateAll();
    }

    /**
     * Runs only for pathMode 0. Each point row is {tileX, tileY, final facing}, and its pixel
     * target is computed once, guarded by pathVisited, then snapped to a multiple of moveSpeed so
     * that steps land on it exactly. Example: tileWidth 16, moveSpeed 4, posX 20, tile 5 gives 20
     * + (80-20+8)/4*4 = 88, the tile centre.
     */
    public final void followPath() {
        boolean arrived = false;
        if (this.pathMode != 0) {
            return;
        }
        int target;
        int finalDirection = this.pathPoints[this.pathIndex][2];
        if (!this.pathVisited[this.pathIndex]) {
            if (this.pathPoints[this.pathIndex][0] > GameGlobals.hero.posX / GameGlobals.world.tileWidth) {
                target = GameGlobals.hero.posX + (((((this.pathPoints[this.pathIndex][0] * GameGlobals.world.tileWidth) - GameGlobals.hero.posX) + (GameGlobals.world.tileWidth / 2)) / GameGlobals.hero.moveSpeed) * GameGlobals.hero.moveSpeed);
            } else {
                target = GameGlobals.hero.posX + (((((this.pathPoints[this.pathIndex][0] * GameGlobals.world.tileWidth) - GameGlobals.hero.posX) + (GameGlobals.world.tileWidth / 2)) / GameGlobals.hero.moveSpeed) * GameGlobals.hero.moveSpeed);
            }
            GameGlobals.hero.targetX = target;
            if (this.pathPoints[this.pathIndex][1] > GameGlobals.hero.posY / GameGlobals.world.tileHeight) {
                target = GameGlobals.hero.posY + (((((this.pathPoints[this.pathIndex][1] * GameGlobals.world.tileHeight) - GameGlobals.hero.posY) - GameGlobals.world.tileHeight) + 2) / GameGlobals.hero.moveSpeed) * GameGlobals.hero.moveSpeed;
            } else {
                target = GameGlobals.hero.posY - ((((GameGlobals.hero.posY - GameGlobals.world.tileHeight) + 2) - (this.pathPoints[this.pathIndex][1] * GameGlobals.world.tileHeight)) / GameGlobals.hero.moveSpeed) * GameGlobals.hero.moveSpeed;
            }
            GameGlobals.hero.targetY = target;
            this.pathVisited[this.pathIndex] = true;
        }
        // The hero closes the vertical gap first. Only when posY matches does it turn sideways,
        // and it advances to the next point once x matches in moveSpeed units.
        if (GameGlobals.hero.targetY < GameGlobals.hero.posY) {
            GameGlobals.hero.frameIndex = 0;
        } else if (GameGlobals.hero.targetY > GameGlobals.hero.posY) {
            GameGlobals.hero.frameIndex = 1;
        } else if (GameGlobals.hero.targetY == GameGlobals.hero.posY) {
            if (GameGlobals.hero.targetX < GameGlobals.hero.posX) {
                GameGlobals.hero.frameIndex = 2;
            } else if (GameGlobals.hero.targetX > GameGlobals.hero.posX) {
                GameGlobals.hero.frameIndex = 3;
            }
            if (GameGlobals.hero.targetX / GameGlobals.hero.moveSpeed == GameGlobals.hero.posX / GameGlobals.hero.moveSpeed) {
                this.pathIndex++;
            }
        }
        // Arrival requires every point to be consumed and both axes to match. The hero then faces
        // the direction from the point row read at the start of this call, all actors are reset,
        // and the script runner resumes on screen 2.
        if (this.pathIndex == this.pathPoints.length && GameGlobals.hero.targetY / GameGlobals.hero.moveSpeed == GameGlobals.hero.posY / GameGlobals.hero.moveSpeed && GameGlobals.hero.targetX / GameGlobals.hero.moveSpeed == GameGlobals.hero.posX / GameGlobals.hero.moveSpeed) {
            arrived = true;
        }
        GameGlobals.world.checkTrigger(GameGlobals.hero.frameIndex);
        if (arrived) {
            GameGlobals.hero.frameIndex = (byte) finalDirection;
            ActorList.resetAll(false, (byte) 1);
            Game.screen = 2;
            GameGlobals.scriptRunner.start();
        }
    }

    public final void startPath(int mode, String path) {
        // Full-width semicolons separate points and full-width commas separate fields, so
        // "3，4，1；5，4，0" gives two points. Fields left out stay 0.
        String[] points = Game.splitLines(path, '\uff1b');
        this.pathPoints = new int[points.length][3];
        this.pathMode = mode;
        this.pathVisited = new boolean[points.length];
        for (int i = 0; i < points.length; i++) {
            int[] point = new int[3];
            String[] fields = Game.splitLines(points[i], '\uff0c');
            for (int j = 0; j < fields.length; j++) {
                point[j] = Integer.parseInt(fields[j]);
            }
            this.pathPoints[i] = point;
        }
        this.pathIndex = 0;
        Game.screen = 7;
    }

    /**
     * The level is random within the world's range, but types above 10 are raised to the maximum
     * before initStats, so their stats use it. Type 1 is jittered by up to 3 tiles. Positions sit
     * at the tile's horizontal centre, 2 pixels above its bottom edge. Id 16 starts in a random
     * state.
     */
    public final void spawnMonster(int id, int tileX, int tileY, int direction) {
        int level = GameGlobals.randomInRange(GameGlobals.world.getMinLevel(), GameGlobals.world.getMaxLevel());
        Monster monster = new Monster(id, level);
        if (monster.type > 10) {
            monster.level = (short) GameGlobals.world.getMaxLevel();
        }
        int offsetX = 0;
        int offsetY = 0;
        if (monster.type == 1) {
            offsetX = GameGlobals.randomInRange(0, 3);
            offsetY = GameGlobals.randomInRange(0, 3);
        }
        monster.frameIndex = (byte) direction;
        monster.posX = (short) (((offsetX + tileX) * GameGlobals.world.tileWidth) + (GameGlobals.world.tileWidth / 2));
        monster.posY = (short) (((offsetY + tileY) * GameGlobals.world.tileHeight) + (GameGlobals.world.tileHeight - 2));
        monster.initStats();
        if (id == 16) {
            monster.state = (byte) GameGlobals.randomInRange(0, 2);
        }
        addActor(monster);
    }

    /**
     * Spreads 0, 1 and 3 add one skill, 2 adds three along spawnOffsets, and 4 adds two rings of
     * 16 skills at speeds 1 and 2, each advanced one step. The last skill created is returned. Any
     * other spread value builds one skill without adding it.
     */
    public final Skill createEffect(int id, SpriteSet sprite) {
        Skill skill = new Skill(id, sprite, sprite.frameIndex);
        byte spread = Skill.getSpread(id);
        switch (spread) {
            case 0:
            case 1:
            case 3:
                addActor(skill);
                break;
            case 2:
                for (int i2 = 0; i2 < 3; i2++) {
                    skill = new Skill(id, sprite, this.spawnOffsets[sprite.frameIndex][i2]);
                    addActor(skill);
                }
                break;
            case 4:
                for (int i3 = 0; i3 < 2; i3++) {
                    for (int i4 = 0; i4 < 16; i4++) {
                        skill = new Skill(id, sprite, i4);
                        skill.speed = i3 + 1;
                        skill.move();
                        addActor(skill);
                    }
                }
                break;
        }
        return skill;
    }

    public final void addActor(SpriteSet sprite) {
        // Sprites whose load did not set loaded are dropped.
        if (sprite.loaded) {
            ActorList.add(sprite);
        }
    }

    public final void reset() {
        this.autoSpawn = false;
        this.spawnCount = 0;
        SpriteSet.clearCache();
    }

    /**
     * Fields must be read in the order and widths they were written. On an IOException a message
     * is printed and any fields already read keep their new values.
     */
    public final void readHeroState(DataInputStream dataInputStream) {
        try {
            GameGlobals.hero.level = dataInputStream.readShort();
            GameGlobals.hero.experience = dataInputStream.readInt();
            GameGlobals.hero.hp = dataInputStream.readInt();
            GameGlobals.hero.maxHp = dataInputStream.readInt();
            GameGlobals.hero.energy = dataInputStream.readInt();
            GameGlobals.hero.maxEnergy = dataInputStream.readInt();
            GameGlobals.hero.attack = dataInputStream.readInt();
            GameGlobals.hero.defense = dataInputStream.readInt();
            GameGlobals.hero.gold = dataInputStream.readInt();
            GameGlobals.hero.posX = dataInputStream.readShort();
            GameGlobals.hero.posY = dataInputStream.readShort();
            GameGlobals.hero.frameIndex = dataInputStream.readByte();
        } catch (IOException e) {
            System.out.println("读入主角的属性有问题");
        }
    }

    public final int getHeroDefense() {
        return GameGlobals.hero.defense;
    }
}
