/*
 * Turns the pressed key into a movement flag or a talk-or-attack action, and settles the hero's
 * hits on monsters. A hit queues a damage effect and may award gold and experience, advance quests
 * and trigger a level-up. onHit calls checkLevelUp, which tests experience against expForNextLevel
 * once, so a single kill raises the hero at most one level.
 */
package com.galvilin;

import com.app.cache.GameGlobals;
import com.game.Game;

public final class PlayerLogic extends WorldManager {
	public final void handleKey() {
		//各种按键开关
		switch (Game.pressedKey) {
			// Each empty case falls through to the case below it, so two key codes share one
			// action.
			case 1: {
			}
			case 50: {
				Game.upPressed = true;
				return;
			}
			case 2: {
			}
			case 56: {
				Game.downPressed = true;
				return;
			}
			case 3: {
			}
			case 52: {
				Game.leftPressed = true;
				return;
			}
			case 4: {
			}
			case 54: {
				Game.rightPressed = true;
				break;
			}
			case 5: {
			}
			case 53: {
				// An action needs delayTicks to be 0, and it then reloads delayTicks from skill
				// 5's attack delay. If the hero faces an NPC whose type % 10 is 0 or 3, its talk
				// script runs instead of an attack.
				if (this.delayTicks == 0) {
					this.delayTicks = Skill.getAttackDelay(5);
					if (this.facedNpc != null) {
						switch (this.facedNpc.type % 10) {
							default: {
								break;
							}
							case 0: {
							}
							case 3: {
								GameGlobals.scriptRunner.runScript(this.facedNpc.talkScriptPath);
								return;
							}
						}
					}
					GameGlobals.hero.sequenceIndex = 0;
					GameGlobals.hero.state = 3;
					return;
				}
				break;
			}
		}
	}

	//主人物攻击发动命中处理
	public final void onHit(int damage, Monster hit, int hits) {
		GameGlobals.world.shake(1, 1);//播放音效
		GameGlobals.gameScreen.target = hit;
		//存放动画对应属性
		int[] effectProperties = new int[4];
		// The effect record holds kind, damage, screen x and screen y. A hits value of 1 gives
		// kind 0 and 2 gives kind 1; any other value queues no effect.
		switch (hits) {
			case 1: {
				effectProperties[0] = 0;
				effectProperties[1] = damage;
				effectProperties[2] = hit.posX + GameGlobals.world.offsetX;
				effectProperties[3] = hit.posY + GameGlobals.world.offsetY;
				hit.effects.addElement(effectProperties);
				break;
			}
			case 2: {
				effectProperties[0] = 1;
				effectProperties[1] = damage;
				effectProperties[2] = hit.posX + GameGlobals.world.offsetX;
				effectProperties[3] = hit.posY + GameGlobals.world.offsetY;
				hit.effects.addElement(effectProperties);
				break;
			}
		}
		hit.hp -= damage;
		if (hit.hp < 1) {
			String title = "";
			int gold = hit.gold;
			GameGlobals.hero.gold += gold;
			title += "得到: " + gold + "金币";
			Game.titleActive = true;
			Game.titleTimer = 0;
			Game.title = title;
			//结算经验
			GameGlobals.hero.experience += hit.experience;
			checkLevelUp();
			if (hit.deathScriptPath != null) {
				GameGlobals.scriptRunner.runScript(hit.deathScriptPath);
			}
			//怪死时更新任务进度
			new Quest(hit);
			return;
		}
		// A monster that survives has its state timer restarted.
		hit.stateTimer = 0;
	}

	//下一级所需经验,超过45级使用另一公式
	public static int expForNextLevel() {
		//已达最高等级60时返回0
		if (GameGlobals.hero.level >= 60) {
			GameGlobals.hero.level = 60;
			GameGlobals.hero.experience = 0;
			return 0;
		}
		// Worked examples: level 10 gives n = 11 and 13*(121+22)-20 = 1839. Level 45 gives n = 46,
		// which takes the higher formula: 13*(2116+138)-20 = 29282.
		final int n = GameGlobals.hero.level + 1;
		if (n > 45) {
			return 13 * (n * n + n * 3) - 20;
		}
		return 13 * (n * n + n * 2) - 20;
	}

	//检查是否升级,升级时提升各项属性
	public final void checkLevelUp() {
		// At level 60, expForNextLevel zeroes experience and returns 0. This test then passes and
		// the cap check below returns.
		if (GameGlobals.hero.experience >= expForNextLevel()) {
			//等级上限是60
			if (GameGlobals.hero.level >= 60) {
				GameGlobals.hero.level = 60;
				return;
			}
			// Surplus experience is dropped rather than carried into the next level.
			GameGlobals.hero.experience = 0;
			GameGlobals.hero.maxHp += 25;
			GameGlobals.hero.maxEnergy += 20;
			GameGlobals.hero.attack += 30;
			GameGlobals.hero.defense += 25;
			//大于20级额外加成
			if (GameGlobals.hero.level > 20) {
				// The level tested here is the value before the increment below, so the bonus
				// first applies on the rise from 21 to 22.
				GameGlobals.hero.maxHp += 30;
				GameGlobals.hero.maxEnergy += 25;
				GameGlobals.hero.attack += 40;
				GameGlobals.hero.defense += 30;
			}
			GameGlobals.hero.hp = GameGlobals.hero.maxHp;
			GameGlobals.hero.energy = GameGlobals.hero.maxEnergy;
			++GameGlobals.hero.level;
			Game.titleActive = true;
			Game.title = "恭喜升级" + GameGlobals.hero.level;
			Game.titleTimer = 0;
		}
	}
}
