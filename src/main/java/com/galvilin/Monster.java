/*
 * Defines an Npc kind whose stats scale with level and type and whose per-frame update drives
 * combat. When the current animation part carries an attack box on a new sequence step, state 2
 * makes a monster with id other than 0 damage GameGlobals.hero, while id 0 strikes every hostile
 * monster it touches. States 4 to 7 instead spawn effects or set autoSpawn on
 * GameGlobals.playerLogic. After that, update drops back to state 0 when the animation ends and
 * hands movement to Npc.think. initStats reads the level, type and id set by init, so it must run
 * after the constructor.
 */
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

    /**
     * Worked example for level 4, type 11, id not 0: energy 250, defense 225 doubled to 450,
     * attack gains 50 and hp gains 54*5=270 before both double, gold 200/100=2 doubled to 4. maxHp
     * and maxEnergy are copied only after all scaling, so the actor starts full.
     */
    public final void initStats() {
        this.energy = (this.level + 1) * 50;
        this.defense = (this.level + 1) * 45;
        // The table interval is widened to a random value up to five above it, so monsters of the
        // same id do not act in lockstep.
        this.actInterval = (byte) GameGlobals.randomInRange(this.actInterval, this.actInterval + 5);
        this.attack += (this.level + 1) * 10;
        this.hp += (50 + this.level) * (this.level + 1);
        if (this.id == 0) {
            this.hp += (this.level + 1) * 70;
            this.attack += (this.level + 1) * 30;
        }
        this.gold = (this.level * 50) / 100;
        // Up to level 50, gold is half the level, rounded down; above that it equals the level.
        if (this.level > 50) {
            this.gold = this.level;
        }
        // Type 11 doubles everything; type 21 quadruples hp and gold and triples defense and
        // attack.
        switch (this.type) {
            case 11:
                this.hp <<= 1;
                this.defense <<= 1;
                this.attack <<= 1;
                this.gold <<= 1;
                break;
            case 21:
                this.hp <<= 2;
                this.defense *= 3;
                this.attack *= 3;
                this.gold <<= 2;
                break;
        }
        // Low levels round to zero gold (level 1 gives 50/100=0), so the floor keeps every drop at
        // 1 or more.
        if (this.gold < 1) {
            this.gold = 1;
        }
        this.maxHp = this.hp;
        this.maxEnergy = this.energy;
        // Npc.changeState uses actInterval as a modulus, so zero would throw on division.
        if (this.actInterval < 1) {
            this.actInterval = 1;
        }
        if (this.id != 0) {
            // Example: hp 400, attack 60 and defense 96 give 556/12=46, plus the level.
            this.experience = ((this.hp + this.attack) + this.defense) / 12;
            this.experience += this.level;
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
                if (this.id == 0) {
                    setGroup(2);
                }
                // paint copies sequenceIndex into lastFrame, so this block fires once for each new
                // sequence step rather than on every update.
                if (this.currentPart.hasAttackBox && this.lastFrame != this.sequenceIndex) {
                    switch (this.state) {
                        case 2:
                            Npc.battleTimer = 10;
                            if (this.id != 0) {
                                // a monster attacks the player
                                if (collidesWith(GameGlobals.hero)) {
                                    // The damage formula is this monster's calcDamage, with the
                                    // hero's defense taken from playerLogic.
                                    int damage = calcDamage(this.attack, GameGlobals.playerLogic.getHeroDefense());
                                    GameGlobals.hero.hp -= damage;
                                    GameGlobals.world.shake(1, 1);
                                    GameGlobals.playerLogic.createEffect(12, GameGlobals.hero);
                                    if (GameGlobals.hero.hp < 1) {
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
                                // A sprite counts only if it is visible, has actorKind 0, is
                                // alive, has a hostile type (type % 10 == 1, such as 1, 11 or 21),
                                // is not id 0, and overlaps this actor. The cast to Monster relies
                                // on actorKind 0 marking monsters.
                                if (sprite.isInView() && sprite.actorKind == 0 && sprite.hp > 0
                                        && (target = (Monster) sprite) != null
                                        && target.type % 10 == 1 && target.id != 0 && collidesWith(target)) {
                                    // 92 out of 100 swings land. A miss pushes a kind-2 effect at
                                    // the target's screen position (world position plus the world
                                    // offset) into the {kind, value, x, y} list that paint draws.
                                    if (GameGlobals.randomInRange(0, 100) < 92) {
                                        int damage = calcDamage(GameGlobals.hero.attack, target.defense);
                                        int hits = 1;
                                        // About one landed hit in five is passed to onHit with a
                                        // count of 2.
                                        if (GameGlobals.randomInRange(0, 100) < 20) {
                                            hits = 2;
                                        }
                                        GameGlobals.playerLogic.onHit(damage, target, hits);
                                    } else {
                                        int[] effect = new int[]{2, 10, target.posX + GameGlobals.world.offsetX, target.posY + GameGlobals.world.offsetY};
                                        this.effects.addElement(effect);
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
                // State 3 emits effect 5 on each frame change that has an attack box, except for
                // type 3.
                if (this.currentPart.hasAttackBox && isFrameChanged() && this.type != 3) {
                    GameGlobals.playerLogic.createEffect(5, this);
                }
                break;
        }
        // Any finished non-walking animation returns to idle, except for type 3, whose animation
        // stays in its state.
        if (this.state != 1 && isLastFrame() && isFrameChanged() && this.type != 3) {
            this.state = 0;
            setGroup(0);
        }
        think();
        if (this.id == 0) {
            this.idleTicks++;
            if (this.idleTicks > 200000) {
                this.idleTicks = 0;
            }
            if (this.idleTicks % 50 == 0) {
                this.hp = this.hp;
                this.energy = this.energy;
            }
        }
    }

    /**
     * evade is the defense's share of defense + 200 + this actor's own attack, in percent. That
     * share of (attack + this actor's defense) is subtracted, and a random bonus of up to about
     * 10% is added. Example: attack 100, defense 100, own attack 100, own defense 50 gives evade
     * 10000/400=25, damage 100-150*25/100=63, plus randomInRange(0, 6).
     */
    public final int calcDamage(int attack, int defense) {
        // share of the hit absorbed by the defense, in percent
        int evade = (defense * 100) / (defense + 200 + this.attack);
        int damage = attack - (((attack + this.defense) * evade) / 100);
        return damage + GameGlobals.randomInRange(0, (damage * 10) / 100);
    }
}
