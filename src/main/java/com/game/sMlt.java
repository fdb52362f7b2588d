/*
 * MIDlet entry point. The constructor takes the model name after the last comma of
 * MIDlet-Description and builds the GameCanvas, which sets up the static engine; only then does it
 * start the render thread. startApp shows the canvas. pauseApp calls GameScreen.pushState only
 * when the engine exists and the model is E680, E2 or V8.
 */
package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class sMlt extends MIDlet 
{
	/**************************************
	 * 全局变量 view 渲染容器，engine 主引擎
	 **************************************/
	private GameCanvas view;

	public static GameScreen engine;

	private static Display display;

	public static sMlt instance;
	private String model = "";

	/**************************************
	 * 构造函数 初始化实例，设置主机特征信息
	 **************************************/
	public sMlt() 
	{
		instance = this;

		String temp = getAppProperty("MIDlet-Description");
		try
		{
			// A missing property makes temp null; the exception is swallowed, leaving model empty.
			int index = temp.lastIndexOf(',');
			model = temp.substring(index + 1, temp.length()).trim();
		}
		catch (Exception ex) 
		{
		}

		//实例并启动渲染容器
		view = new GameCanvas(this);
		if (view.renderThread == null) 
		{
			view.renderThread = new Thread(view);
			view.renderThread.start();
		}
		display = Display.getDisplay(this);
	}
	/**************************************
	 * 强制结束
	 **************************************/
	public static void exitApp() 
	{
		// instance is cleared after the first call, so later calls return at once.
		if (instance == null) 
		{
			return;
		}
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	/**************************************
	 * 开始
	 **************************************/
	protected void startApp() 
	{
		display.setCurrent(view);
	}
	/**************************************
	 * 中断
	 **************************************/
	protected void pauseApp() 
	{
		if (engine != null) 
		{
			if (model.equals("E680") || model.equals("E2") || model.equals("V8")) 
			{
				GameScreen.pushState();
			}
		}
	}
	/**************************************
	 * 销毁
	 **************************************/
	protected void destroyApp(boolean arg0) 
	{
	}
}
