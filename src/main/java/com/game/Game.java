/*
 * Shared static game state (keys, message box, screens, font) and drawing helpers. setScreenSize,
 * called once from the canvas constructor, stores the size and picks key layout, line-height tweak
 * and render mode from the height and the AppConfig description. It then cuts /res/rect.png into
 * 12x12 tiles in one of three ways. The digit and tile helpers set a clip and restore a
 * full-screen clip afterwards. splitByChar serves both line splitting and pixel wrapping, using
 * the font measured at class load.
 */
package com.game;

import com.app.cache.AppConfig;
import com.app.cache.GameGlobals;
import com.app.cache.SpriteSet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends GameGlobals 
{
	//游戏中的砖块资源管理
	public static TileSheet tileSet;
	// 从 /res/rect.png 切出的 12x12 砖块
	public static Image[] tiles;
    /**
     * Set by setScreenSize for some descriptions and never cleared; it selects the per-pixel tile
     * copy.
     */
    private static boolean legacyRender = false;
	public static byte motorolaLayout = 100;
	// 按键布局(motorolaLayout: 左右软键互换)
    public static byte keyLayout;

	// 当前按下的游戏键值
	public static int pressedKey;
	// 方向键是否按住(上、下、左、右)
	public static boolean upPressed;
	public static boolean downPressed;
	public static boolean leftPressed;
	public static boolean rightPressed;
	//游戏信息提示
	public static String message;
	//是否有按键等待处理
    public static boolean keyPending;
	// 标题是否显示
	public static boolean titleActive = false;
	// 标题显示计时
	public static byte titleTimer = 0;
	// 信息显示计时
	public static byte messageTicks = 0;
	//游戏标题
	public static String title;
    // 信息提示窗是否完全打开
    public static boolean messageShown = false;
    // 信息提示窗是否显示
    public static boolean messageActive = false;
    public static int messageTimer = 20;
    // 复活菜单的选项
    public static int reviveIndex;
    // 是否有信息在等待
    public static boolean messagePending = false;
    // 左右软键的图标
    public static byte leftKeyIcon = 0;
    public static byte rightKeyIcon = 1;
    // 按此颜色替换为透明
	private static int transparentColor = -1;
   
    // 当前画面、暂停前的画面
    public static short screen;
    public static short lastScreen;
   
	// 帧计数
	public static int frameCount;
	
	// 角色是否活动
	public static boolean actorsActive = false;
	// 字体
	public static Font font;
	// 字体高度
	public static int lineHeight;
	// 字体宽度
	public static int wideCharWidth;
    public String recordStoreName = "LXS_Black2";

	/**
	 * lineHeight may be nudged later by setScreenSize; wideCharWidth is the width of one CJK
	 * character.
	 */
	static 
	{
		lineHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
		wideCharWidth = font.charWidth('宽');
	}
	/**
	 * Each call shifts lineHeight again and can set legacyRender, so it runs once, before tiles or
	 * layout values are read.
	 */
	public static void setScreenSize(int width, int height) 
	{
		GameGlobals.screenWidth = width;
		GameGlobals.screenHeight = height;
		// 205 and 149 are heights GameCanvas substitutes for short screens; those use
		// motorolaLayout keys and a taller or shorter line.
		if (height == 208) 
		{
			 SpriteSet.enableDirectGraphics(true);
		}
		else if (GameGlobals.screenHeight == 205) 
		{
            keyLayout = motorolaLayout;
            lineHeight += 1;
        }
		else if (GameGlobals.screenHeight == 149) 
		{
            keyLayout = motorolaLayout;
            lineHeight -= 2;
        }
		
		 // Descriptions ending in E680, E6 or D508 force the per-pixel tile copy; D508 also calls
		 // initRenderer(false) on the world.
		 if (AppConfig.description.endsWith("E680") || AppConfig.description.endsWith("E6")) 
		 {
	            legacyRender = true;
	     }
	     if (AppConfig.description.endsWith("D508")) 
	     {
	            legacyRender = true;
	            GameGlobals.world.initRenderer(false);
	     }
	   
	     // loadImage returns null on failure, and every branch below then leaves tiles untouched.
	     Image rectImage = loadImage("/res/rect.png");
	     // Integer division drops partial edge tiles: a 50x30 sheet gives 4x2 = 8 tiles.
	     int col = 12;
	     int row = 12;
	     int rgb, rgb0;
	     if (legacyRender) 
	     {
	         if (rectImage != null) 
	         {
	        	//得到列数 
	            final int c = rectImage.getWidth() / col;
	            //获取行数 
	            final int r = rectImage.getHeight() / row;
	            //某一个小方块所包含的所有像素信息存储在int[]
	            int[] rect = new int[col * row];
	            
	            // 提取砖块
	            final Image[] image = tiles = new Image[c * r];
	            // Tile i comes from column i % c, row i / c; with c = 4, tile 6 is read from pixel
	            // (24, 12).
	            for (int i = 0; i < c * r; i++) 
	            {
	                //取出第i块的像素,按左上角(x,y)定位
	                rectImage.getRGB(rect, 0, col, i % c * col, i / c * row, col, row);
	                //实例化一个方块,并为其填充颜色
	                image[i] = Image.createRGBImage(rect, col, row, true);
	            }
	            
	        }
	    } 
	    else if (GameGlobals.screenWidth == 208 && GameGlobals.screenHeight == 208 || GameGlobals.screenWidth == 240 && (!AppConfig.description.equals("E2") && !AppConfig.description.equals("V8"))) 
	    {
	            if (rectImage != null) 
	            {
	                // pos falls by 12 per tile, and Java's remainder and division of the negative
	                // value give the offset that puts tile i at temp's origin: with a 48-wide
	                // sheet, i = 5 gives pos -60, x -12, y -12, placing sheet pixel (12, 12) at
	                // (0, 0). This needs the sheet width to be a multiple of 12.
	                int pos = 0;
	                final int c = rectImage.getWidth() / col;
	                final int r = rectImage.getHeight() / row;
	                final Image[] image = tiles = new Image[c * r];
	                final int[] rect = new int[col * row];
	                final Image temp = Image.createImage(col, row);
	                for (int i = 0; i < c * r; ++i) 
	                {
	                    final int x = pos % rectImage.getWidth();
	                    final int y = pos / rectImage.getWidth() * row;
	                   
	                    final Graphics g;
	                    (g = temp.getGraphics()).setColor(16777215);
	                    g.fillRect(0, 0, temp.getWidth(), temp.getHeight());
	                    g.drawImage(rectImage, x, y, 0);

	                    // Pixels equal to transparentColor become 0, whose zero alpha makes them
	                    // transparent because createRGBImage processes alpha here.
	                    temp.getRGB(rect, 0, col, 0, 0, col, row);
	                    // Ten pixels per pass: for 144 pixels, 14 passes cover indices 0-139 and
	                    // the while loop below finishes 140-143.
	                    for (int len = 0; len < rect.length / 10; ++len) 
	                    {
	                        rgb = len * 10;
	                        if (rect[rgb] == Game.transparentColor) 
	                        {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) {
	                            rect[rgb] = 0x0;
	                       }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) 
	                        {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) 
	                        {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) 
	                        {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                        if (rect[rgb] == Game.transparentColor) 
	                        {
	                            rect[rgb] = 0x0;
	                        }
	                    }
	                    rgb = rect.length / 10 * 10;
	                    rgb0 = rect.length;
	                    while (rgb < rgb0) 
	                    {
	                        if (rect[rgb] == Game.transparentColor) 
	                        {
	                            rect[rgb] = 0x0;
	                        }
	                        rgb = rgb + 1;
	                    }
	                    image[i] = Image.createRGBImage(rect, col, row, true);
	                    pos = pos - 12;
	                }
	            }
	    } 
	    else if (rectImage != null) 
	    {
	                int c = rectImage.getWidth() / col;
	                final int r = rectImage.getHeight() / row;
	                final Image[] image = tiles = new Image[c * r];
	                for (int i = 0; i < c * r; i++) 
	                {
	                    image[i] = Image.createImage(rectImage, i % c * col, i / c * row, col, row, 0);
	                }
	    }    
	}
	
	// 用数字图片逐位绘制整数的绝对值
	public static void drawDigits(final Graphics g, final Image img, int n, final int x,final int y, final int w) 
	{
        // img must be a strip of ten equal cells for 0 to 9; each digit is clipped to one cell,
        // with the strip shifted left by that many cells.
        n = Math.abs(n);
        if (img == null) 
        { 
        	return; 
        }
        String s = n + "";
        String digitText = null;
        int digitWidth=img.getWidth() / 10;
        int drawX;
        int drawY;
        int digit ;
        for (int i = 0; i < s.length(); i++) 
        {
            digitText = s.substring(i, i + 1);
            drawX = i * digitWidth + x;
            drawY = y;
            // A one-character String's hashCode is its char code, so '0'-'9' map to 48-57, and
            // subtracting 48 gives the cell index; n = -305 prints 305, its '3' drawn with the
            // strip at drawX - 3 * digitWidth.
            digit = digitText.hashCode() == 42 ? 58 : digitText.hashCode();
            digit =digit- 48;
            g.setClip(drawX, drawY, digitWidth, img.getHeight());
            g.drawImage(img, drawX - digit * digitWidth,drawY , 0);
        }
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
    }

	/********************************
	* 绘制范围砖，主要用绘制剪切区域
	* x,y 左上角坐标
	* w,h 绘制区域的宽与高
	* index 砖块编号
	* extraWidth 最后一列超出区域需裁掉的宽度
	* extraHeight 最后一行超出区域需裁掉的高度
	*****************************/		
    public static void drawTileGrid(final Graphics g, final int x, final int y, final int w, final int h, final int index) 
    {
        // Needs tileSet set. It draws w / tileWidth + 1 columns; with w = 50 and 16-pixel tiles, 4
        // columns span 64, extraWidth is 14 and the last column shows 2 pixels, while w = 48 gives
        // extraWidth 16 and an empty last column. Rows work the same way.
        int extraWidth = (w / tileSet.tileWidth + 1) * tileSet.tileWidth - w;
        int extraHeight = (h / tileSet.tileHeight + 1) * tileSet.tileHeight - h;
        for (int col = 0; col < w / tileSet.tileWidth + 1; col++) 
        {
            for (int row = 0; row < h / tileSet.tileHeight + 1; row++) 
            {
            	// The corner tile is clipped both ways, the rest of the last column and row one
            	// way, and inner tiles draw whole.
            	if (col == w / tileSet.tileWidth && row == h / tileSet.tileHeight) 
            	{
                    tileSet.drawClipped(g, x + tileSet.tileWidth * col, y + tileSet.tileHeight * row, index, extraWidth, extraHeight);
                } 
            	else if (col == w / tileSet.tileWidth) 
            	{
                    tileSet.drawClipped(g, x + tileSet.tileWidth * col, y + tileSet.tileHeight * row, index, extraWidth, 0);
                } 
            	else if (row == h / tileSet.tileHeight) 
            	{
                    tileSet.drawClipped(g, x + tileSet.tileWidth * col, y + tileSet.tileHeight * row, index, 0, extraHeight);
                } 
            	else 
            	{
                    tileSet.drawTile(g, x + tileSet.tileWidth * col, y + tileSet.tileHeight * row, index);
                }
            }
        }
        g.setColor(5449992);
        // Using w - 1 and h - 1 keeps the border inside the w by h box.
        g.drawRect(x, y, w - 1, h - 1);
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
    }
	
    public static void drawOutlinedText(final Graphics g, final String str, final int x, final int y,final int bgColor, final int txtColor, final int anchor) 
    {
        if (str == null) 
        {
            return;
        }
        // Four copies offset by one pixel in bgColor under the text in txtColor form a one-pixel
        // outline.
        g.setColor(bgColor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.setColor(txtColor);    
        g.drawString(str, x, y, anchor);
    }

    /**
     * Any exception is logged and turned into a null result, so callers must check it.
     */
    public static Image loadImage(final String fileName) 
    {
        Image image = null;
        try 
        {
            image = Image.createImage(fileName);
        } 
        catch (Exception e) 
        {
            System.out.println(fileName + "==============有问题");
        }
        return image;
    }
    
	public static int measureText(final String str) 
	{
		if (str == null) 
		{
			return 0;
		}
		return font.stringWidth(str);
	}

	/**
	 * Width is only counted when the separator is '\n', so for other separators the 0 limit is
	 * never tested against a growing width.
	 */
	public static String[] splitLines(final String s, final char c) 
	{
		return splitByChar(s, 0, c);
	}

	public static String[] wrapText(final String s, final int maxW) 
	{
		return splitByChar(s, maxW, '\n');
	}

	private static String[] splitByChar(final String s, final int maxW, final char c) 
	{
        int i = 0;
        int j = 0;
        int currW = 0;
        Vector vector = new Vector();
        // The separator appended as a sentinel makes the last segment be emitted; an empty s
        // yields one empty string.
        final String s2 = s + c;
        while (j < s2.length()) 
        {
            final char char1 = s2.charAt(j);
            if (c == '\n') 
            {
                currW += font.charWidth(char1);
            }
            // A separator is dropped, but an overflowing character starts the next segment.
            if (s2.charAt(j) == c || currW > maxW) 
            {
                vector.addElement(new String(s2.substring(i, j)));
                i = j;
                if (s2.charAt(j) == c) 
                {
                	i++;
                }
                // After a separator i passes j and the width restarts at 0; after an overflow it
                // restarts with that character's width. With maxW 20 and 6-pixel characters, the
                // fourth character makes 24, the first three are emitted and the count restarts at
                // 6.
                currW = i > j ? 0 : font.charWidth(char1);
            }
            j++;
        }
        final String[] array = new String[vector.size()];
        for (int k = 0; k < vector.size(); ++k) 
        {
            array[k] = (String) vector.elementAt(k);
        }
        vector.removeAllElements();
        return array;
    }
	// 显示信息
	public static void showMessage(final String msg) 
	{
		// Opens the box not yet fully shown, resets messageTicks to 0 and messageTimer to 20, and
		// stops scriptRunner when one exists.
		messageActive = true;
		messageShown = false;
		messagePending = true;
		messageTicks = 0;
		messageTimer = 20;
		Game.message = msg;
		if (GameGlobals.scriptRunner != null) 
		{
            GameGlobals.scriptRunner.stop();
		}
	}
}
