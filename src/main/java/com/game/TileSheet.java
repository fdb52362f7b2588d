/*
 * Draws one cell of a sheet image laid out in tileWidth by tileHeight cells, numbered left to
 * right, then top to bottom. Both methods clip to the target cell, draw the whole sheet shifted so
 * the chosen cell lands at (x, y), then restore a full-screen clip.
 */
package com.game;

import com.app.cache.GameGlobals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet 
{
	public int tileWidth;
	public int tileHeight;
	private Image tileImage;
	
	public TileSheet(Game game,Image tileImage, int tileWidth,int tileHeight) 
	{
		this.tileImage = tileImage;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}
	 //根据实际上需要绘制的范围x,y,实际要绘制的图像编号tileIndex,超出范围部分的宽clipWidth,超出范围部分的高clipHeight  
	public final  void drawClipped(Graphics g, int x, int y,int tileIndex, int clipWidth, int clipHeight) 
	{
		//设置剪切区域(实际绘制区域,宽=tileWidth-clipWidth,高=tileHeight-clipHeight)
        g.setClip(x,y,tileWidth - clipWidth,tileHeight - clipHeight);
        // With 16-pixel tiles on a 64-wide sheet, cols is 4 and index 6 is column 2, row 1, so the
        // sheet is drawn at (x - 32, y - 16).
        final int cols = tileImage.getWidth() / tileWidth;
        final int cs = tileIndex % cols;
        final int c = tileIndex / cols;
        //按实际绘制范围(x,y),对原始图行动态切割(原始切割宽tileWidth,原始切割高tileHeight)
        g.drawImage(tileImage, (x - (cs * tileWidth)),(y - (c *tileHeight)),0);
        //重置整个屏幕区域为裁剪区域
        g.setClip(0,0,GameGlobals.screenWidth, GameGlobals.screenHeight);
    }
	public final void drawTile(Graphics g, int x, int y, int tileIndex) 
	{
		g.setClip(x,y,tileWidth,tileHeight);
        final int cols=tileImage.getWidth()/tileWidth;
        final int cs = tileIndex % cols;
        final int c = tileIndex / cols;
        g.drawImage(tileImage, (x - (cs * tileWidth)),(y - (c * tileHeight)),0);
        
        g.setClip(0,0,GameGlobals.screenWidth, GameGlobals.screenHeight);
    }
}
