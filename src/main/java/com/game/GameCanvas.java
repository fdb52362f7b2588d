/*
 * A full-screen canvas that raises the reported height for some small screens, configures Game and
 * creates the GameScreen engine before any frame runs. Its thread updates, paints and flushes the
 * engine each frame, holding each frame to at least 80 ms. It leaves the loop and exits the app
 * once Game.screen is -8. Input and hide events are passed to GameScreen.
 */
package com.game;

import com.app.cache.GameGlobals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
	public Thread renderThread;
	
	public GameCanvas(sMlt midlet) 
	{
   		setFullScreenMode(true);
		final int w = getWidth();
		int h = getHeight(); 
		int realH = 0;

		// Short screens are raised to a layout height, e.g. a reported 180 becomes 205; a height
		// already at or above the target is kept.
		if (w == 176 && h == 144)
		{
			realH = 208;
		}
		else if (h > 160 && h < 208)
		{
			realH = 208 - 3;
		}
		else if (h > 128 && h <= 150)
		{
			realH = 208 - 59;
		}
		if(h<realH)
		{
			h = realH;
		}
		//设置游戏大小
		Game.setScreenSize(w, h);
		sMlt.engine = new GameScreen();
		 GameGlobals.gameScreen=sMlt.engine;
    }

	protected final void paint(Graphics g) 
	{
		if (sMlt.engine != null) 
		{
			sMlt.engine.paint(g);
		}
	}

	public final void run() 
	{
		while (true) 
		{
			long startTime = System.currentTimeMillis();
			//退出游戏
			if(Game.screen ==-8)
			{
				break;
			}
			sMlt.engine.update();
			repaint();
			serviceRepaints();
			
            //帧延时保持游戏速度一致
			while ((System.currentTimeMillis() - startTime) < 80) 
			{
				Thread.yield();
			}
		}
		sMlt.exitApp();
	}

	/*************************************
	 * 事件处理
	 *************************************/
	//按下按键
	public final void keyPressed(int key) 
	{
		sMlt.engine.handleKey(key);
	}

	//释放按键
	protected final void keyReleased(int key) 
	{
		GameScreen.resetInput();
	}
	//按下屏幕
	public final void pointerPressed(int x, int y) 
	{
		sMlt.engine.handlePointer(x, y);
	}
	//松开屏幕
	public final void pointerReleased(int x, int y) 
	{
		sMlt.engine.onPointerReleased();
	}
	//拖拽屏幕
	public final void pointerDragged(int x, int y) 
	{
		sMlt.engine.onPointerDragged(x, y);
	}
	//游戏隐藏
	public final void hideNotify() 
	{
		GameScreen.pushState();
	}
}
