package com.galvilin;

import com.game.Game;
import com.app.cache.GameGlobals;
import com.app.cache.SpriteSet;

import java.util.Vector;

public final class Monster extends Npc {
    private int idleTicks;

    public Monster(int key, int level) {
        init(key, level);
    }

    public final void initStats() {
        this.attack = (this.level + 1) * 50;
        this.defense = (this.level + 1) * 45;
        this.actInterval = (byte) GameGlobals.randomInRange((int) this.actInterval, (int) this.actInterval + 5);
        this.originY += (this.level + 1) * 10;
        this.originX += (50 + this.level) * (this.level + 1);
        if (this.bucket == 0) {
            this.originX += (this.level + 1) * 70;
            this.originY += (this.level + 1) * 30;
        }
        this.attackRange = (this.level * 50) / 100;
        if (this.level > 50) {
            this.attackRange = this.level;
        }
        switch (this.loopCount) {
            case 11:
                this.originX <<= 1;
                this.defense <<= 1;
                this.originY <<= 1;
                this.attackRange <<= 1;
                break;
            case 21:
                this.originX <<= 2;
                this.defense *= 3;
                this.originY *= 3;
                this.attackRange <<= 2;
                break;
        }
        if (this.attackRange < 1) {
            this.attackRange = 1;
        }
        this.maxHp = this.originX;
        this.maxAttack = this.attack;
        if (this.actInterval < 1) {
            this.actInterval = (byte) 1;
        }
        if (this.bucket != 0) {
            this.reward = ((this.originX + this.originY) + this.defense) / 12;
            this.reward += this.level;
        }
    }

    public final void update() {
        switch (this.state) {
            case 0:
                setGroup(0);
                break;
            case 1:
                setGroup(1);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                if (this.bucket == 0) {
                    setGroup(2);
                }
                if (this.currentPart.dirty && this.lastFrame != this.sequenceIndex) {
                    switch (this.state) {
                        case 2:
                            Npc.battleTimer = 10;
                            if (this.bucket != 0) {
                                // a monster attacks the player
                                if (collidesWith(GameGlobals.hero)) {
                                    int damage = calcDamage(this.originY, GameGlobals.playerLogic.getHeroDefense());
                                    GameGlobals.hero.originX -= damage;
                                    GameGlobals.world.shake(1, 1);
                                    GameGlobals.playerLogic.createEffect(12, GameGlobals.hero);
                                    if (GameGlobals.hero.originX < 1) {
                                        Game.showMessage("角色被杀死,自动返回营地");
                                    }
                                }
                                break;
                            }
                            // the player attacks every hostile monster in reach
                            Vector vector = ActorList.actors;
                            for (int i = 0; i < vector.size(); i++) {
                                SpriteSet sprite = (SpriteSet) vector.elementAt(i);
                                Monster target;
                                if (sprite.isInView() && sprite.frameCounter == 0 && sprite.originX > 0
                                        && (target = (Monster) sprite) != null
                                        && target.loopCount % 10 == 1 && target.bucket != 0 && collidesWith(target)) {
                                    if (GameGlobals.randomInRange(0, 100) < 92) {
                                        int damage = calcDamage(GameGlobals.hero.originY, target.defense);
                                        int hits = 1;
                                        if (GameGlobals.randomInRange(0, 100) < 20) {
                                            hits = 2;
                                        }
                                        GameGlobals.playerLogic.onHit(damage, target, hits);
                                    } else {
                                        int[] iArr = new int[]{2, 10, target.posX + GameGlobals.world.offsetX, target.posY + GameGlobals.world.offsetY};
                                        this.effects.addElement(iArr);
                                    }
                                }
                            }
                            break;
                        case 4:
                            GameGlobals.playerLogic.autoSpawn = true;
                            break;
                        case 5:
                            GameGlobals.playerLogic.createEffect(9, this);
                            break;
                        case 6:
                            GameGlobals.playerLogic.createEffect(8, this);
                            break;
                        case 7:
                            GameGlobals.playerLogic.autoSpawn = true;
                            GameGlobals.playerLogic.createEffect(9, this);
                            GameGlobals.playerLogic.createEffect(8, this);
                            break;
                    }
                }
                break;
            case 3:
                setGroup(2);
                if (this.currentPart.dirty && isFrameChanged() && this.loopCount != 3) {
                    GameGlobals.playerLogic.createEffect(5, this);
                }
                break;
        }
        if (this.state != 1 && isLastFrame() && isFrameChanged() && this.loopCount != 3) {
            this.state = 0;
            setGroup(0);
        }
        think();
        if (this.bucket == 0) {
            this.idleTicks++;
            if (this.idleTicks > 200000) {
                this.idleTicks = 0;
            }
            if (this.idleTicks % 50 == 0) {
                this.originX = this.originX;
                this.attack = this.attack;
            }
        }
    }

    public final int calcDamage(int attack, int defense) {
        // share of the hit absorbed by the defense, in percent
        int evade = (defense * 100) / (defense + 200 + this.originY);
        int damage = attack - (((attack + this.defense) * evade) / 100);
        return damage + GameGlobals.randomInRange(0, (damage * 10) / 100);
    }
}
