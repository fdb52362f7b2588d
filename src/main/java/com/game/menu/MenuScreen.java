/*
 * Runs the front end as a state machine keyed on the inherited screen field: loadResources loads
 * the splash, background and eleven logo frames and sets the menu code, paint draws whatever
 * screen that code names, and handleKey changes the code in response to keys. Negative codes are
 * menu-side screens: -1 splash, -110 logo animation, -3 main menu, -4 help, -5 sound, -6 about,
 * and -111 to -114 prompts. Paint also advances the splash and animation, so their timing follows
 * the paint rate. Starting or loading a game releases the menu images and hands control to
 * GameGlobals.gameScreen.
 */
package com.game.menu;

import com.game.Game;
import com.game.sMlt;
import com.app.cache.AppConfig;
import com.app.cache.GameGlobals;
import com.app.cache.TextLayout;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuScreen extends Game {

	// 游戏操作说明
	private String keyHelpText = "<4操作说明:>\n<6上键>或<62>键:<2向上>移动\n<6下键>或<68>键:<2向下>移动\n<6左键>或<64>键:<2向左>移动\n<6右键>或<66>键:<2向右>移动\n<6确定>或<65>键:攻击\n"
			+ "左软键：<2系统菜单>,<2确定>\n" + "右软键：<2游戏帮助>,<2返回>\n";
	// 游戏操作说明(左右软键互换的时候)
	private String keyHelpTextSwapped = "<4操作说明:>\n<6上键>或<62>键:<2向上>移动\n<6下键>或<68>键:<2向下>移动\n<6左键>或<64>键:<2向左>移动\n<6右键>或<66>键:<2向右>移动\n<6确定>或<65>键:攻击\n"
			+ "右软键：<2系统菜单>,<2确定>\n" + "左软键：<2游戏帮助>,<2返回>\n";

	// 主菜单项
	private String[] menuItems = new String[]{"开始游戏", "读取记录", "游戏帮助",
			"游戏关于", "更多游戏", "退出"};

	// 闪屏图片切换的帧数间隔
	private int splashFrames = 15;

	// 菜单选择索引
	private int selectedIndex;

	// 闪屏图片
	private Image splashImage;
	// 背景图片
	private Image backgroundImage;

	// 文本布局
	private TextLayout textLayout = new TextLayout();

	// 更多游戏页面的logo
	private Image logoImage;

	// 开始游戏动画帧
	private int animFrame;
	// 开始动画帧的图层
	private Image[] logoImages;

	// 加载资源
	public final void loadResources() {
		// 载入闪屏图
		splashImage = loadImage("/sp1.png");
		// 载入背景图片
		backgroundImage = loadImage("/bg.png");

		// Logo frames load only when absent; the animation's last frame sets logoImages to null,
		// so a later call reloads all eleven from logo0.png to logo10.png.
		if (logoImages == null) {
			logoImages = new Image[11];
			for (int i = 0; i < logoImages.length; i++) {
				logoImages[i] = loadImage("/logo/logo" + i + ".png");
			}
		}

		// The screen is left at the main menu code, so the first paint after loading shows the
		// menu rather than the splash or logo animation.
		screen = -3;
	}

	// 绘画
	public final void paint(Graphics g) {
		// 绘画背景
		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, 0, 0);
		
		// In the -110 case, w and h hold the top-left corner of the centred base logo, and every
		// animated layer is placed at fixed pixel offsets from them.
		int w, h;

		switch (screen) {
		case -112:
			// "是否进入更多游戏?"
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			g.setColor(0xffffff);
			g.drawString("是否进入更多游戏", GameGlobals.screenWidth / 2, GameGlobals.screenHeight / 2, 17);
			drawSoftKeys(g, "是", "否");
			break;
		case -111:
			// "是否退出游戏?"
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			g.setColor(0xffffff);
			g.drawString("是否退出游戏", GameGlobals.screenWidth / 2, GameGlobals.screenHeight / 2, 17);
			drawSoftKeys(g, "是", "否");
			break;
		case -114:
			//是否访问页面并退出游戏
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			// 绘制logo
			if (logoImage == null) {
				// When logoImage is still null, this pass only loads it, so the logo first appears
				// on the next paint.
				logoImage = loadImage("/logo/logo8.png");
			} else {
				g.drawImage(logoImage, (GameGlobals.screenWidth - logoImage.getWidth()) / 2,
						(GameGlobals.screenHeight - logoImage.getHeight()) / 2, 0);
			}
			g.setColor(0xffffff);

			String st2 = "是否访问页面";
			String st3 = "并退出游戏";
			String st4 ="wap.gamesite.example";
			// Each line is centred by its font width and placed at screenHeight/2 minus
			// 2*lineHeight, minus lineHeight, and at the centre; with lineHeight 16 on a
			// 320-pixel-high screen the rows start at y 128, 144 and 160.
			g.drawString(st2, (GameGlobals.screenWidth - font.stringWidth(st2)) / 2,
					GameGlobals.screenHeight / 2 - (lineHeight << 1), 0);
			g.drawString(st3, (GameGlobals.screenWidth - font.stringWidth(st3)) / 2,
					GameGlobals.screenHeight / 2 - (lineHeight), 0);
			g.drawString(st4, (GameGlobals.screenWidth - font.stringWidth(st4)) / 2,GameGlobals.screenHeight / 2, 0);
			drawSoftKeys(g, "是", "否");
			break;
		case -113:
			// 更多游戏提示
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			// 绘制logo
			if (logoImage == null) {
				// As in -114, the first paint after logoImage is cleared only loads it, and
				// drawing starts on the following pass.
				logoImage = loadImage("/logo/logo8.png");
			} else {
				g.drawImage(logoImage, (GameGlobals.screenWidth - logoImage.getWidth()) / 2,
						(GameGlobals.screenHeight - logoImage.getHeight()) / 2, 0);
			}
			g.setColor(0xffffff);

			String m1="更多精彩游戏";
			String m2="尽在游戏频道";
			String m3="wap.gamesite.example";
			g.drawString(m1, (GameGlobals.screenWidth - font.stringWidth(m1)) / 2,
					GameGlobals.screenHeight / 2 - (lineHeight << 1), 0);
			g.drawString(m2, (GameGlobals.screenWidth - font.stringWidth(m2)) / 2,
					GameGlobals.screenHeight / 2 - (lineHeight), 0);
			g.drawString(m3, (GameGlobals.screenWidth - font.stringWidth(m3)) / 2,GameGlobals.screenHeight / 2, 0);
			drawSoftKeys(g, "确定", "退出");
			break;
		case -110:
			// logo动画
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);

			// 绘制logo
			w = (GameGlobals.screenWidth - logoImages[10].getWidth()) / 2;
			h = (GameGlobals.screenHeight - logoImages[10].getHeight()) / 2;
			g.drawImage(logoImages[10], w, h, 0);

			// 第0~4帧
			if (animFrame >= 0 && animFrame < 3) {
				g.drawImage(logoImages[2], w + 13, h + 77, 0);
				g.drawImage(logoImages[0], w + 13 + 50, h + 83, 0);
				g.drawImage(logoImages[1], w + 13 + 103, h + 83, 0);
			}
			if (animFrame == 3) {
				g.drawImage(logoImages[2], w + 13, h + 77 + 5, 0);
				g.drawImage(logoImages[0], w + 13 + 50, h + 83 + 5, 0);
				g.drawImage(logoImages[1], w + 13 + 103, h + 83 + 5, 0);
			}
			if (animFrame == 4) {
				g.drawImage(logoImages[2], w + 13, h + 77 + 10, 0);
				g.drawImage(logoImages[0], w + 13 + 50, h + 83 + 10, 0);
				g.drawImage(logoImages[1], w + 13 + 103, h + 83 + 10, 0);
			}
			// 第5~19帧循环播放
			if (animFrame >= 5 && animFrame < 20) {
				// Pieces cycle through images 5–7, indexed from the shared frameCount with each
				// piece one step behind the previous, so they animate out of phase; for example,
				// frameCount 7 selects images 6, 5 and 7.
				g.drawImage(logoImages[5 + frameCount % 3], w + 10, h + 73, 0);
				g.drawImage(logoImages[5 + (frameCount - 1) % 3], w + 10 + 52,
						h + 73, 0);
				g.drawImage(logoImages[5 + (frameCount - 2) % 3], w + 10 + 104,
						h + 73, 0);
			}
			// 第21~24帧
			if (animFrame == 21) {
				g.drawImage(logoImages[5 + frameCount % 3], w + 10, h + 73, 0);
				g.drawImage(logoImages[2], w + 13 + 50, h + 83 - 10, 0);
				g.drawImage(logoImages[5 + (frameCount - 2) % 3], w + 10 + 104,
						h + 73, 0);
			}
			if (animFrame == 22) {
				g.drawImage(logoImages[4], w + 13, h + 77 - 10, 0);
				g.drawImage(logoImages[2], w + 13 + 50, h + 83 - 5, 0);
				g.drawImage(logoImages[5 + (frameCount - 2) % 3], w + 10 + 104,
						h + 73, 0);
			}
			if (animFrame == 23) {
				g.drawImage(logoImages[4], w + 13, h + 77, 0);
				g.drawImage(logoImages[2], w + 13 + 50, h + 83, 0);
				g.drawImage(logoImages[3], w + 13 + 103, h + 83 - 10, 0);
			}
			if (animFrame == 24) {
				g.drawImage(logoImages[4], w + 13, h + 77, 0);
				g.drawImage(logoImages[2], w + 13 + 50, h + 83, 0);
				g.drawImage(logoImages[3], w + 13 + 103, h + 83 - 5, 0);
			}
			// 第25帧之后
			if (animFrame >= 25) {
				g.drawImage(logoImages[4], w + 13, h + 87, 0);
				g.drawImage(logoImages[2], w + 13 + 50, h + 83, 0);
				g.drawImage(logoImages[3], w + 13 + 103, h + 83, 0);
			}
			// The counter rises once per paint of this screen; after 45 paints it resets, drops
			// the frame images so they can be collected, and switches to the main menu.
			if (++animFrame == 45) {
				animFrame = 0;
				logoImages = null;
				screen = -3;
			}
			break;
		case -3:
			// 绘画菜单项
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			// 绘画背景
			g.drawImage(backgroundImage, 0, 0, 0);
			g.setColor(0xffff00);
			// Only the selected item's label is drawn, centred near the bottom; the entry at index
			// 4 is drawn in red instead of yellow.
			if (selectedIndex == 4)
				g.setColor(0xff0000);

			g.drawString(menuItems[selectedIndex], GameGlobals.screenWidth / 2,
					GameGlobals.screenHeight - lineHeight - 2, 17);
			break;
		case -6:
			// "游戏关于"功能
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			g.setColor(0xffff00);
			drawOutlinedText(g, menuItems[selectedIndex], GameGlobals.screenWidth >> 1, 5,
					0xffff00, 0, 17);
			// The about text is wrapped to the screen width minus 20 and drawn one row per
			// lineHeight+1 pixels from y 25, below the title at y 5.
			String[] lines = wrapText(AppConfig.aboutText, GameGlobals.screenWidth - 20);
			for (int i = 0; i < lines.length; i++) {
				g.setColor(0xffff00);
				g.drawString(lines[i], 5, 25 + i * (lineHeight + 1), 0);
			}
			drawSoftKeys(g, "", "退出");
			break;
		case -5:
			// "声音设置"功能
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			drawOutlinedText(g, menuItems[selectedIndex], GameGlobals.screenWidth >> 1, 5,
					0xffff00, 0, 17);
			g.setColor(0xffff00);
			// The sound screen always shows the 开 state; the markup string goes through
			// textLayout, and its first line is measured to centre it.
			String s1 = "声音: <2" + "开" + ">";
			textLayout.setText(s1, GameGlobals.screenWidth);
			textLayout.drawText(g,
					(GameGlobals.screenWidth - measureText(textLayout.lines[0])) / 2,
					GameGlobals.screenHeight / 2);
			tileSet.drawTile(g, 0, GameGlobals.screenHeight - tileSet.tileHeight - 4,
					leftKeyIcon);
			tileSet.drawTile(g, GameGlobals.screenWidth - tileSet.tileWidth,
					GameGlobals.screenHeight - tileSet.tileHeight - 4, rightKeyIcon);
			break;
		// "游戏帮助"功能
		case -4:
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			drawOutlinedText(g, "游戏帮助", GameGlobals.screenWidth >> 1, 0, 0xffff00, 0, 17);
			// The help text with the soft-key roles exchanged is chosen when keyLayout equals
			// motorolaLayout, matching the swapped label sides in drawSoftKeys.
			if (keyLayout == motorolaLayout) {
				textLayout.setText(this.keyHelpTextSwapped, GameGlobals.screenWidth
						- wideCharWidth);
			} else {
				textLayout.setText(this.keyHelpText, GameGlobals.screenWidth - wideCharWidth);
			}

			// The text is wrapped to screenWidth minus wideCharWidth and drawn from x 2, one line
			// below the title.
			textLayout.drawText(g,2, lineHeight + 1);
			drawSoftKeys(g, "", "退出");
			break;
		case -2:
			// "是否开启声音"
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			g.setColor(0xffffff);
			g.drawString("是否开启声音", GameGlobals.screenWidth / 2,
					GameGlobals.screenHeight - 3 * lineHeight, 17);
			tileSet.drawTile(g, 2, GameGlobals.screenHeight - tileSet.tileHeight - 4,
					leftKeyIcon);
			tileSet.drawTile(g, GameGlobals.screenWidth - tileSet.tileWidth - 2,
					GameGlobals.screenHeight - tileSet.tileHeight - 4, rightKeyIcon);
			break;
		case -1:
			// 闪屏：按帧数切换图片，之后进入logo动画
			g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			// With splashFrames 15, frameCount 16–29 loads sp2 when splashCount exceeds 1, and 31
			// onward loads sp3 when it exceeds 2; at exactly 30 neither branch runs, so the
			// current image stays. The image is reloaded on every paint within those ranges.
			if (frameCount > splashFrames && frameCount < splashFrames << 1
					&& AppConfig.splashCount > 1) {
				splashImage = loadImage("/sp2.png");
			} else if (frameCount > splashFrames << 1 && AppConfig.splashCount > 2) {
				splashImage = loadImage("/sp3.png");
			}
			// The splash ends once frameCount passes 15 per splash image, for example 45 for three
			// images; the current image is still drawn in this pass.
			if (frameCount > 15 * AppConfig.splashCount) {
				screen = -110;
			}
			if (splashImage != null) {
				g.drawImage(splashImage,
						(GameGlobals.screenWidth - splashImage.getWidth()) >> 1,
						(GameGlobals.screenHeight - splashImage.getHeight()) >> 1, 0);
			}
			break;
		default:
			break;
		}
	}

	// 游戏按键响应
	public final void handleKey(int key) {
		// Most screens test the inherited pressedKey, while -4 and -2 switch on the key parameter;
		// key 6 takes the yes/confirm action and 7 the no/back action, matching the left and right
		// labels passed to drawSoftKeys.
		switch (screen) {
		case -114:
			// "是否访问页面并退出游戏"
			if (pressedKey == 6) {
				// Confirming requests the page before setting screen -8 and exiting; declining
				// returns to the menu.
				openGameUrl();
				screen = -8;
				sMlt.exitApp();
			}
			if (pressedKey == 7) {
				screen = -3;
			}
			break;
		case -113:
			// 更多游戏提示：确定则访问页面，两者都退出游戏
			if (pressedKey == 6) {
				openGameUrl();
				screen = -8;
				sMlt.exitApp();
				break;
			}
			if (pressedKey == 7) {
				screen = -8;
				sMlt.exitApp();
			}
			break;
		case -112:
			// "是否进入更多游戏?"
			if (pressedKey == 6) {
				screen = -3;
			}
			if (pressedKey == 7) {
				screen = -3;
			}
			break;
		case -111:
			// "是否退出游戏?"
			if (pressedKey == 6) {
				// Confirming the exit prompt does not quit yet: it moves to the -113 screen and
				// preloads its logo so the first paint can draw it, while declining clears the
				// logo.
				screen = -113;
				if (logoImage == null) {
					logoImage = loadImage("/logo/logo8.png");
				}
			}
			if (pressedKey == 7) {
				screen = -3;
				logoImage = null;
			}
			break;
		case -6:
			if (pressedKey == 7)
				screen = -3;
			break;
		case -5:
			if (pressedKey == 7)
				screen = -3;
			break;
		case -4:
			switch (key) {
			case 7:
				screen = -3;
				// Back returns to screen 2 when lastScreen holds 2 and otherwise to the menu; when
				// help is opened from the menu, lastScreen is -3.
				if (lastScreen == 2) {
					screen = 2;
				}
				break;
			default:
				break;
			}
			break;
		case -3:
			switch (pressedKey) {
			case 3:
			case 52:
				// Up (3 or 52) and down (4 or 54) move through the six entries with wrap-around,
				// so up from 0 gives 5 and down from 5 gives 0.
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = menuItems.length - 1;
				}
				break;
			case 4:
			case 54:
				selectedIndex++;
				if (selectedIndex > menuItems.length - 1) {
					selectedIndex = 0;
				}
				break;
			case 5:
			case 6:
			case 53:
				switch (selectedIndex) {
				case 0:
					// 开始游戏
					releaseImages();
					screen = 1;
					GameGlobals.gameScreen.loadGame(false);
					break;
				case 1:
					// 读取游戏
					if (hasSaveRecord()) {
						GameGlobals.gameScreen.loadGame(true);
						releaseImages();
					} else {
						showMessage("没有存档！");
					}
					break;
				case 2:
					// 游戏帮助，记住来源以便返回
					lastScreen=screen;
					screen = -4;	
					break;
				case 3:
					// 游戏关于
					screen = -6;
					break;
				case 4:
					// 更多游戏
					screen = -114;
					break;
				case 5:
					// 是否退出游戏
					screen = -111;
					break;
				}
				break;
			default:
				break;
			}
			break;
		case -2:
			switch (key) {
			case 6:
				screen = -3;
				break;
			case 7:
				screen = -3;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the splash and background references so the images can be collected once the game
	 * screen takes over.
	 */
	private void releaseImages() {

		splashImage = null;
		backgroundImage = null;
	}

	/**
	 * Opening with create set to true makes an empty store when none exists, so a fresh install
	 * reports false; any exception also yields false.
	 */
	private boolean hasSaveRecord() {
        boolean flag = false;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(recordStoreName, true);
            if(recordstore.getNumRecords() > 0)
                flag = true;
            else
                flag = false;
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
        }
        return flag;
    }
	
	// 绘制软键
	public static void drawSoftKeys(Graphics g, String left, String right) {
		// Drawing is clipped to a strip that starts one lineHeight above the bottom edge, and the
		// clip stays in effect after this method returns.
		g.setClip(0, GameGlobals.screenHeight - lineHeight, GameGlobals.screenWidth, 2 * lineHeight);
		g.setColor(0xffff00);
		// Under the motorolaLayout key layout, except for one excluded description value, the
		// labels are drawn on opposite sides so each one sits above its own key.
		if (keyLayout == Game.motorolaLayout	&& !AppConfig.description.equals("K1")) {
			g.drawString(right, 5, GameGlobals.screenHeight - lineHeight, 0);
			g.drawString(left,
					GameGlobals.screenWidth - 5 - font.stringWidth(right),
					GameGlobals.screenHeight - lineHeight, 0);
		} else {
			g.drawString(left, 5,
					GameGlobals.screenHeight - lineHeight, 0);
			g.drawString(right, GameGlobals.screenWidth - 5 - font.stringWidth(right),
					GameGlobals.screenHeight - lineHeight, 0);
		}
	}

	private static void openGameUrl() {
		String url = "http://games.example/go/more";
		try {
			// platformRequest's boolean result is only printed, and exceptions are printed and
			// swallowed, so callers go on to exit either way.
			boolean res = sMlt.instance.platformRequest(url);
			System.out.println(res);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
