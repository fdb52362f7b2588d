/*
 * Keeps one shared list of actors, monsters with actorKind 0 and skill effects otherwise, and
 * drives their per-frame update and depth-sorted drawing. Actors are added through add and leave
 * when drawAll finds them dead and their id is not 0, or through removeById and clear. Lookups
 * consider only monsters that are in view.
 */
package com.galvilin;

import com.app.cache.GameGlobals;
import com.app.cache.SpriteSet;
import com.game.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActorList {
	//供绘制和检查的元素
	public static Vector actors = new Vector<>();

	/**
	 * Monsters update on every call, while skills update only when Game.actorsActive is set. Null,
	 * off-view and dead entries are skipped here but not removed.
	 */
	public static void updateAll() {
		for (int i = 0; i < actors.size(); i++) {
			SpriteSet spriteSet;
			if ((spriteSet = (SpriteSet) actors.elementAt(i)) == null) {
				continue;
			}
			if (!spriteSet.isInView() ||
					spriteSet.hp <= 0) {
				continue;
			}
			if (spriteSet.actorKind == 0) {
				((Monster) spriteSet).update();
			} else {
				Skill skill = (Skill) spriteSet;
				if (Game.actorsActive) {
					skill.update();
				}
			}
		}
	}

	public static void drawAll(Graphics graphics) {
		//记录数量
		int index = 0;
		//元素个数
		int aLength = actors.size();
		//记录绘制排序用的y值
		int[] sortKeys = new int[aLength];
		//记录对应元素
		int[] order = new int[aLength];
		// This first pass stores a sort key and a list index for each visible, live actor, and it
		// removes dead actors whose id is not 0. The i-- makes the loop recheck the slot that the
		// next element shifts into.
		for (int i = 0; i < actors.size(); i++) {
			SpriteSet actor;
			//元素为空不放入
			if ((actor = (SpriteSet) actors.elementAt(i)) == null) {
				continue;
			}
			if (actor.isInView() && actor.hp > 0) {
				int actorY = actor.posY;
				//排序值默认为y,按drawOrder前移或后移
				if (actor.drawOrder == -1) {
					actorY = actor.posY - 1000;
				} else if (actor.drawOrder == 1) {
					actorY = actor.posY + 1000;
				}
				sortKeys[index] = actorY;
				order[index] = i;
				index++;
				continue;
			}
			//主人物为0
			if (actor.hp < 1 && actor.id != 0) {
				actors.removeElementAt(i--);
			}
		}
		//按排序值从小到大排列,值越大越后绘制
		int temp;
		int i0;
		int i1;
		// A bubble sort orders the keys and swaps the indexes along with them. Equal keys never
		// swap, so ties keep their list order. Example: keys 1200 (y 200 with drawOrder 1) and 900
		// end up as 900 then 1200, so the first actor is drawn on top.
		for (i0 = 0; i0 < index; i0++) {
			for (i1 = 0; i1 < index - i0 - 1; i1++) {
				if (sortKeys[i1] > sortKeys[i1 + 1]) {
					temp = sortKeys[i1];
					sortKeys[i1] = sortKeys[i1 + 1];
					sortKeys[i1 + 1] = temp;
					temp = order[i1];
					order[i1] = order[i1 + 1];
					order[i1 + 1] = temp;
				}
			}
		}
		for (i0 = 0; i0 < index; i0++) {
			SpriteSet actor;
			// Indexes stored in the first pass can point past the end once that pass has removed
			// elements, so each index is bounds-checked before use.
			if (order[i0] >= actors.size() || (actor = (SpriteSet) actors.elementAt(order[i0])) == null ||
				actor.hp <= 0) {
				continue;
			}
			if (actor.actorKind == 0) {
				Monster monster = (Monster) actor;
				monster.paint(graphics, monster.posX + GameGlobals.world.offsetX, monster.posY + GameGlobals.world.offsetY);
				// Type 0 monsters also get a quest marker drawn above their hit height. Their name
				// is shown when the hero is within 60 on both axes.
				if (monster.type == 0) {
					int screenX = monster.posX + GameGlobals.world.offsetX;
					int screenY = monster.posY + GameGlobals.world.offsetY;
					monster.questMarker.paintMarker(graphics, screenX, screenY - monster.getHitHeight(), monster);
					if (Math.abs(GameGlobals.hero.posX - monster.posX) < 60 && Math.abs(GameGlobals.hero.posY - monster.posY) < 60) {
						Game.drawOutlinedText(graphics, monster.name, screenX, screenY - monster.getHitHeight() - 20, 15131873, 10577685, 17);
					}
				}
				continue;
			}
			((Skill) actor).draw(graphics, actor.posX + GameGlobals.world.offsetX, actor.posY + GameGlobals.world.offsetY);
		}
	}

	//重置所有怪物状态
	public static void resetAll(boolean flag, byte option) {
		for (int i = 0; i < actors.size(); ++i) {
			SpriteSet spriteSet;
			if ((spriteSet = (SpriteSet) actors.elementAt(i)).actorKind == 0 && spriteSet.isInView()) {
				Npc.paused = false;
				((Monster) spriteSet).behavior = 1;
			}
		}
	}

	public static void add(SpriteSet spriteSet) {
		ActorList.actors.addElement(spriteSet);
	}

	/**
	 * Only in-view monsters can match. When none has the id, a message is printed and null is
	 * returned, so callers must handle null.
	 */
	public static Monster findById(int id) {
		for (int i = 0; i < actors.size(); i++) {
			SpriteSet actor;
			if ((actor = (SpriteSet) actors.elementAt(i)).actorKind != 0 || !actor.isInView()) {
				continue;
			}
			if (((Monster) ActorList.actors.elementAt(i)).id == id) {
				return (Monster) actor;
			}
		}
		System.out.println("_______" + id + ":人物ID不对__________");
		return null;
	}

	/**
	 * Removes every in-view monster that has the id, not just the first one.
	 */
	public static void removeById(int id) {
		for (int i = 0; i < actors.size(); i++) {
			SpriteSet actor;
			if ((actor = (SpriteSet) actors.elementAt(i)).actorKind != 0 || !actor.isInView()) {
				continue;
			}
			if (((Monster) ActorList.actors.elementAt(i)).id == id) {
				ActorList.actors.removeElementAt(i--);
			}
		}
	}

	public static void clear() {
		ActorList.actors.removeAllElements();
	}
}
