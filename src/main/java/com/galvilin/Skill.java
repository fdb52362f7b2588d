/*
 * Skill effects are sprites with actorKind 1. Their stats, images and animation come from the
 * static table row chosen by id, and loadTable must run first. setup fixes a per-step velocity
 * from one of 16 directions and move applies it. update, run by ActorList, ages the effect by its
 * type and resolves hits. Once hp reaches 0, ActorList stops updating and drawing it.
 */
package com.galvilin;

import com.app.cache.GameGlobals;
import com.app.cache.ResourcePack;
import com.app.cache.ResourceTable;
import com.app.cache.ScriptRunner;
import com.app.cache.SpriteSet;

import java.util.Vector;

public final class Skill extends SpriteSet {
	private byte dx;
	private byte dy;
	private byte spread;
	private SpriteSet owner;
	private int frame = 0;
	public int speed;
	private static ResourceTable skillTable;
	private final short[] xOffsets = {1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966};
	private final short[] yOffsets = {0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256};

	public static void loadTable(ResourcePack resourcePack) {
		Skill.skillTable = new ResourceTable("/skill.xls", resourcePack);
	}

	/**
	 * The effect starts 2 below the owner for id 12 and 5 above otherwise. For id 0 it starts half
	 * the owner's hit height plus 5 above the owner.
	 */
	public Skill(int id, SpriteSet owner, int direction) {
		this.posX = owner.posX;
		if (id == 12) {
			this.posY = owner.posY + 2;
		} else {
			this.posY = owner.posY - 5;
		}
		this.owner = owner;
		this.id = id;
		if (this.id == 0) {
			this.posY = owner.posY - owner.getHitHeight() / 2 - 5;
		}
		this.setup(direction);
	}

	/**
	 * Starts at the given coordinates and always uses direction 1.
	 */
	public Skill(int id, SpriteSet owner, int posX, int posY, int mode) {
		this.posX = posX;
		this.posY = posY;
		this.id = id;
		this.owner = owner;
		this.setup(1);
	}

	private void setup(int direction) {
		final String imageName = Skill.skillTable.getString(this.id, 11);
		final String[] images = {"/" + imageName + ".png"};
		final String animPath = "/" + Skill.skillTable.getString(this.id, 12) + ".at";
		this.load(images, animPath, ScriptRunner.getResources(), 0);
		this.spread = Skill.skillTable.getByte(this.id, 3);
		this.type = Skill.skillTable.getByte(this.id, 2);
		this.hp = Skill.skillTable.getByte(this.id, 4);
		this.drawOrder = Skill.skillTable.getByte(this.id, 13);
		// For type 0 skills, hp counts remaining updates, and table values below 30 are raised to
		// 30.
		if (this.hp < 30) {
			this.hp = 30;
		}
		byte startFrame;
		// A start frame of 100 picks a random frame, and a value of 1 copies the owner's current
		// frame.
		if ((startFrame = Skill.skillTable.getByte(this.id, 5)) == 100) {
			startFrame = (byte) GameGlobals.randomInRange(0, this.getFrameCount());
		}
		if (startFrame == 1) {
			startFrame = this.owner.frameIndex;
		}
		this.attack = Skill.skillTable.getInt(this.id, 10);
		this.reset(startFrame, 0);
		this.actorKind = 1;
		int straight = 2;
		int longAxis = 10;
		int diagonal = 11;
		int shortAxis = 5;
		int divisor = 7;
		if (this.id == 0) {
			straight = 4;
			longAxis = 25;
			diagonal = 9;
			shortAxis = 6;
			divisor = 5;
		}
		int dx = 0;
		int dy = 0;
		// Directions 0 to 3 move along one axis, 4 to 7 diagonally and 8 to 15 on a slant; any
		// other value leaves the effect still. Integer division truncates: by default a straight
		// step is 6, a diagonal step is 5 per axis, and a slant is 2 against 4. For id 0 these are
		// 12, 4, and 3 against 15.
		switch (direction) {
			case 0: {
				dx = 0;
				dy = straight * -3;
				break;
			}
			case 1: {
				dx = 0;
				dy = straight * 3;
				break;
			}
			case 2: {
				dx = straight * -3;
				dy = 0;
				break;
			}
			case 3: {
				dx = straight * 3;
				dy = 0;
				break;
			}
			case 4: {
				dx = diagonal * -3 / 6;
				dy = diagonal * -3 / 6;
				break;
			}
			case 5: {
				dx = diagonal * 3 / 6;
				dy = diagonal * -3 / 6;
				break;
			}
			case 6: {
				dx = diagonal * -3 / 6;
				dy = diagonal * 3 / 6;
				break;
			}
			case 7: {
				dx = diagonal * 3 / 6;
				dy = diagonal * 3 / 6;
				break;
			}
			case 8: {
				dx = shortAxis * 3 / divisor;
				dy = longAxis * -3 / divisor;
				break;
			}
			case 9: {
				dx = shortAxis * -3 / divisor;
				dy = longAxis * -3 / divisor;
				break;
			}
			case 10: {
				dx = shortAxis * 3 / divisor;
				dy = longAxis * 3 / divisor;
				break;
			}
			case 11: {
				dx = shortAxis * -3 / divisor;
				dy = longAxis * 3 / divisor;
				break;
			}
			case 12: {
				dx = longAxis * -3 / divisor;
				dy = shortAxis * 3 / divisor;
				break;
			}
			case 13: {
				dx = longAxis * -3 / divisor;
				dy = shortAxis * -3 / divisor;
				break;
			}
			case 14: {
				dx = longAxis * 3 / divisor;
				dy = shortAxis * 3 / divisor;
				break;
			}
			case 15: {
				dx = longAxis * 3 / divisor;
				dy = shortAxis * -3 / divisor;
				break;
			}
		}
		this.dx = (byte) dx;
		this.dy = (byte) dy;
	}

	//按方向移动
	public final void move() {
		// The step is applied 8 * speed times. So speed 1 with dx 6 moves 48, and speed 0 does not
		// move at all.
		for (int i = 0; i < 8 * this.speed; ++i) {
			//speed越高移动越快
			this.posX += this.dx;
			this.posY += this.dy;
		}
	}

	public final void update() {
		++this.frame;
		if (this.frame > 1000000) {
			this.frame = 0;
		}
		//按技能类型更新位置和持续时间
		switch (this.type) {
			case 0: {
				if (this.spread == 3) {
					//以半径60绕施放者旋转
					this.posX = this.owner.posX + 60 * this.xOffsets[this.frame % 24] / 1000;
					this.posY = this.owner.posY + 60 * this.yOffsets[this.frame % 24] / 1000;
					--this.hp;
					break;
				}
				--this.hp;
				break;
			}
			//动画播放完毕即结束
			case 1: {
				if (this.isLastFrame()) {
					this.hp = 0;
					break;
				}
				break;
			}
			case 10: {
				// A type 10 effect follows its owner and expires when the owner dies.
				if (this.owner.hp < 1) {
					this.hp = 0;
				}
				this.posX = this.owner.posX;
				this.posY = this.owner.posY;
				break;
			}
		}
		if (this.attack <= 0) {
			return;
		}
		//主人物的攻击
		if (this.owner.id == 0) {
			// While its attack box is active, a hero skill shakes the screen for each skill actor
			// it meets, unless its own id is 5. A monster is hit only if it is alive, in view, not
			// id 0, has type % 10 equal to 1 and collides with the skill. Type 2 skills vanish on
			// their first hit; others stop scanning after one hit per update.
			final Vector actors = ActorList.actors;
			int i = 0;
			while (i < actors.size()) {
				final SpriteSet spriteSet;
				if ((spriteSet = (SpriteSet) actors.elementAt(i)).actorKind == 1 && this.id != 5 && this.currentPart.hasAttackBox) {
					GameGlobals.world.shake(this.getHitHeight(), this.getHitWidth());
				}
				Monster target;
				if (spriteSet.actorKind != 0 || spriteSet.hp <= 0 || !spriteSet.isInView() ||
						!this.currentPart.hasAttackBox ||
						(target = (Monster) spriteSet).id == 0 || target.type % 10 != 1 ||
						!this.collidesWith(target)) {
					++i; continue;
				}
				GameGlobals.world.shake(1, 3);
				//计算伤害
				final int damage = GameGlobals.hero.calcDamage(GameGlobals.hero.attack, target.defense);
				GameGlobals.playerLogic.onHit(damage, target, 1);
				if (this.type == 2) {
					this.hp = 0;
					return;
				}
				break;
			}
			return;
		} else if (this.collidesWith(GameGlobals.hero)) {
			//怪物攻击主人物被攻击处理
			GameGlobals.hero.hp -= this.attack;
			// The hero loses the flat attack value, with no defense applied, and hp is clamped at
			// 0. Type 2 skills are used up on contact.
			if (GameGlobals.hero.hp < 0) {
				GameGlobals.hero.hp = 0;
			}
			if (this.type == 2) {
				this.hp = 0;
			}
		}
	}


	public static byte getSpread(int index) {
		return Skill.skillTable.getByte(index, 3);
	}

	/**
	 * Column 8 holds the cooldown that PlayerLogic loads into delayTicks.
	 */
	public static int getAttackDelay(int index) {
		return Skill.skillTable.getByte(index, 8);
	}
}
