/*
 * Quest rows come from a static table that loadTable must read before any other use. Each row's
 * state and kill count are stored in the script runner's variables, indexed by row number. A Quest
 * instance works as a cursor: loadRecord copies one row into its fields and paint renders it. The
 * Monster constructor walks all rows to credit a kill, and paintMarker picks the marker frame
 * drawn over an NPC.
 */
package com.galvilin;

import com.app.cache.GameGlobals;
import com.app.cache.ResourcePack;
import com.app.cache.ResourceTable;
import com.app.cache.SpriteSet;
import com.app.cache.TextLayout;
import com.game.Game;

import javax.microedition.lcdui.Graphics;

public final class Quest extends GameGlobals {
	private String title,//任务标题
			description,//任务描述
			giverName,//任务给予人
			targetName;
	private int targetId;
	private byte killsNeeded,//需要杀死怪物数量
			type;//任务类型
	private int killCount;//当前已杀死数量
	//需要杀死怪物等级范围,下面这个数组的两个元素分别是对应最小和最大值
	private short range[] = new short[2];
	private TextLayout textBox = new TextLayout();
	private int state;//任务状态 0:未领取 1:进行中 2:已完成
	private SpriteSet animation = new SpriteSet();//任务图标动画
	private static ResourceTable questTable;//任务数据表

	public Quest(byte b) {
	}

	public Quest() {
		String[] s = {"/miss.png"};
		this.animation.load(s, "/miss.at", null, 0);
	}

	/**
	 * Credits the kill to the first in-progress quest whose target id matches and whose level
	 * range includes the monster's level. The new count is saved as the row's flag, and once it
	 * reaches killsNeeded the row's value becomes 2. Example: killCount 4 with killsNeeded 5 gives
	 * kills = 5, so the quest is marked done and a message appears.
	 */
	public Quest(Monster monster) {
		for (int i = 0; i < Quest.questTable.rowCount; ++i) {
			this.loadRecord(i);
			//如果该任务已领取且进行中
			if (this.state != 1) {
				continue;
			}
			//id对应且Quest.range指定范围内
			if (this.targetId != monster.id || monster.level < this.range[0] || monster.level > this.range[1]) {
				continue;
			}
			int kills = this.killCount + 1;
			GameGlobals.scriptRunner.setVarFlag(i, kills);
			if (kills >= this.killsNeeded) {
				GameGlobals.scriptRunner.setVarValue(i, 2);
				Game.showMessage("<1任务:>'<2" + this.title + ">' 已经完成");
			}
			break;
		}
	}

	public final void loadRecord(int i) {
		this.title = Quest.questTable.getString(i, 1);
		this.description = Quest.questTable.getString(i, 2);
		// The description wraps to the screen width minus two wide characters.
		this.textBox.setText(this.description, GameGlobals.screenWidth - (Game.wideCharWidth << 1));
		this.type = Quest.questTable.getByte(i, 3);
		this.giverName = Npc.getNameById(Quest.questTable.getInt(i, 4));
		Npc.getNameById(Quest.questTable.getInt(i, 5));
		this.targetId = Quest.questTable.getInt(i, 6);
		this.targetName = Npc.getNameById(this.targetId);
		this.killsNeeded = Quest.questTable.getByte(i, 7);
		this.range[0] = Quest.questTable.getShort(i, 8);
		this.range[1] = Quest.questTable.getShort(i, 9);
		Quest.questTable.getInt(i, 10);
		Quest.questTable.getInt(i, 11);
		Quest.questTable.getInt(i, 12);
		// State and kill count come from the script runner rather than the table, so they reflect
		// current progress.
		this.state = GameGlobals.scriptRunner.getVarValue(i);
		this.killCount = GameGlobals.scriptRunner.getVarFlag(i);
		this.textBox.setScrollSpeed(5);
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(2565147);
		graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
		this.textBox.setViewport(false, GameGlobals.screenWidth, GameGlobals.screenHeight - (Game.lineHeight << 1));
		final TextLayout textBox = this.textBox;
		String s = "";
		switch (this.type) {
			case 0: {
				s = s + "<6***" + this.title + "***>\n" + this.description + "\n" + "<5[任务给予:" + this.giverName + "]>\n" + "奖励：升1级";
				break;
			}
			//杀死任务
			case 1: {
				// Above state 2 the shown count is forced to killsNeeded, so a finished quest
				// always reads full.
				if (this.state > 2) {
					this.killCount = this.killsNeeded;
				}
				s = s + "<6***" + this.title + "***>\n" + this.description + "\n" + "已杀死<" + 4 + this.targetName + ">:" + this.killCount + "/ " + this.killsNeeded + "\n" + "<5[任务给予:" + this.giverName + "]>\n" + "奖励：升1级";
				break;
			}
		}
		// A null title means no record was loaded, and it replaces any text built above.
		if (this.title == null) {
			s = "无任务";
		}
		textBox.setText(s, GameGlobals.screenWidth - (Game.wideCharWidth << 1));
		this.textBox.drawText(graphics, 5, 5);
	}

	public final void paintMarker(Graphics graphics, int x, int y, Monster npc) {
		boolean found = false;
		// A row matches when this NPC is its column 4 giver and the state is 0, or its column 5
		// NPC and the state is below 3. this.state keeps the matched row's state, which then picks
		// the animation frame.
		for (int i = 0; i < questTable.rowCount; i++) {
			int state = this.state = GameGlobals.scriptRunner.getVarValue(i);
			//未领取
			if (questTable.getInt(i, 4) == npc.id && state == 0) {
				found = true;
				break;
			}
			//待回复
			if (questTable.getInt(i, 5) == npc.id && state < 3) {
				found = true;
				break;
			}
		}
		if (!found) {
			return;
		}
		if (this.state < 3) {
			this.animation.setFrame(this.state);
			this.animation.draw(graphics, x, y);
		}
	}

	public static String getTitle(int index) {
		return Quest.questTable.getString(index, 1);
	}

	public static int getCount() {
		return Quest.questTable.rowCount;
	}

	public static String getDescription(int index) {
		return Quest.questTable.getString(index, 2);
	}

	public static void loadTable(ResourcePack resourcePack) {
		Quest.questTable = new ResourceTable("/miss.xls", resourcePack);
	}
}
