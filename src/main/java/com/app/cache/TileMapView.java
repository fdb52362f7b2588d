/*
 * Renders a scrolling tile map through an off-screen buffer used as a wrapping ring. The buffer
 * covers the screen plus a two-tile margin. When the scroll position crosses the buffered area,
 * scrollBy redraws only the column or row that wraps into a freed slot. paint then copies the
 * buffer to the screen in up to four pieces, so the wrap seam lines up. createBuffer must run
 * before updateScrollLimits, reset or scrollBy, because it sets the buffer size and tile counts
 * they use. Tiles are square, with map.tileHeight as both sides. Each cell draws layer 1, then
 * layer 2 on top where that tile is above 0.
 */
package com.app.cache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileMapView {

    /**
     * Off-screen image of viewWidth by viewHeight. A map position lands in it at that position
     * modulo the buffer size.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Largest scroll offsets, equal to map size in pixels minus screen size, set in
     * updateScrollLimits.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Current camera offset in map pixels, clamped by scrollBy.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Map pixel where the buffered area starts. scrollBy moves it one tile per call to keep
     * scrollX between mapX and mapX + margin.
     */
    private int mapX;
    private int mapY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Tile columns and rows the buffer holds, computed before the buffer is widened to the screen
     * size.
     */
    private int colCount;
    private int rowCount;
    /**
     * Two tiles in pixels, the extra area buffered beyond the screen.
     */
    private int margin;
    private final TileMap map;
    
    TileMapView(TileMap map){
    	this.map = map;
    }

    /**
     * The loops round screen width and height up to whole tiles, then margin is added and the
     * result is capped at the map size. Example with a 176-pixel screen and 16-pixel tiles: w
     * stops at 176 and viewWidth is 208, which gives 13 columns. On a 10-column map, viewWidth is
     * capped at 160 with 10 columns, then widened back to 176 for the image.
     */
    public final void createBuffer() {
        margin = map.tileHeight << 1;

        int w;
        for (w = 0; w < GameGlobals.screenWidth; w += map.tileHeight)
        {}

        viewWidth = margin + w;
        if (viewWidth > TileMap.getMapCols(map) * map.tileHeight) {
            viewWidth = TileMap.getMapCols(map) * map.tileHeight;
        }
        int h;
        for (h = 0; h < GameGlobals.screenHeight; h += map.tileHeight)
        {}

        viewHeight = margin + h;
        if (viewHeight > TileMap.getMapRows(map) * map.tileHeight) {
            viewHeight = TileMap.getMapRows(map) * map.tileHeight;
        }
        // Counted before the widening below, so the counts cover only real map tiles.
        colCount = viewWidth / map.tileHeight;
        rowCount = viewHeight / map.tileHeight;
        // 如果根据地图规模计算的视口长度，小于屏幕宽度，将视口长度强行改为屏幕宽度
        if (viewWidth < GameGlobals.screenWidth) {
            viewWidth = GameGlobals.screenWidth;
        }
        // 如果根据地图规模计算的视口高度，小于屏幕高度，将视口高度强行改为屏幕高度
        if (viewHeight < GameGlobals.screenHeight) {
            viewHeight = GameGlobals.screenHeight;
        }
        buffer = Image.createImage(viewWidth, viewHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * A map smaller than the screen gives a negative limit. scrollBy then clamps to 0 because the
     * lower bound is applied last. The buffer is refilled afterwards.
     */
    public final void updateScrollLimits() {
        maxScrollX = TileMap.getMapCols(map) * map.tileHeight - GameGlobals.screenWidth;
        maxScrollY = TileMap.getMapRows(map) * map.tileHeight - GameGlobals.screenHeight;
        drawTiles();
    }

    /**
     * Fills the buffer from map row 0 and column 0 with no wrap offset, which matches mapX and
     * mapY of 0.
     */
    private void drawTiles() {
        int index = 0;
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {

                // 底部tile
                int tx = TileMap.getTileX(map, row, col, 1);
                int ty = TileMap.getTileY(map, row, col, 1);
                byte transform = TileMap.getTileAttrOf(map, row, col, 1);
                int x = col * map.tileHeight;
                int y = row * map.tileHeight;

                drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                        map.tileHeight, map.tileHeight, transform, x, y, 0);


                //顶部tile
                if (TileMap.getTileOf(map, col, row, 2) > 0) {
                    int txx = TileMap.getTileX(map, row, col, 2);
                    int tyy = TileMap.getTileY(map, row, col, 2);
                    byte transform2 = TileMap.getTileAttrOf(map, row, col, 2);
                    int xx = col * map.tileHeight;
                    int yy = row * map.tileHeight;
                    drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), txx, tyy,
                            map.tileHeight, map.tileHeight, transform2, xx, yy, 0);
                }
            }
        }
    }

    /**
     * Layer transform byte for a cell, passed to drawRegion as its transform.
     */
    private int getTransform(int row, int col, int layer) {
        return TileMap.getTileAttrOf(map, row, col, layer);
    }

    /**
     * Returns early on zero or negative sizes, which paint produces for pieces with no area. Width
     * and height are capped at the screen size. drawRegion gets anchor 0, which MIDP treats as
     * TOP|LEFT.
     */
    private static void drawClippedRegion(Graphics g, Image image, int xSrc,
            int ySrc, int width, int height, int transform, int xDest,
            int yDest, int anchor) {

        if (width <= 0 || height <= 0) {
            return;
        }
        if(width>GameGlobals.screenWidth){
            width=GameGlobals.screenWidth;
        }
        if(height>GameGlobals.screenHeight){
            height=GameGlobals.screenHeight;
        }
        g.drawRegion(image, xSrc, ySrc, width, height, transform, xDest,
                yDest, 0);
    }

    /**
     * Redraws one map column into buffer column x, in ring order. The first numRows tiles,
     * starting at map row row, go from buffer y down to the bottom edge, and the rest wrap to y 0.
     * Example with 13 rows, 16-pixel tiles and y 48: numRows is (208-48)/16 = 10. Rows row..row+9
     * fill 48..192, and row+10..row+12 fill 0..32.
     */
    private void drawColumn(int col, int row, int numRows, int x, int y) {
        int i = 0;
        int tx, ty, tt;
        for (int rowCount = 0; rowCount < numRows; rowCount++) {
            tx = TileMap.getTileX(map, row + rowCount, col, 1);
            ty = TileMap.getTileY(map, row + rowCount, col, 1);
            tt = getTransform(row + rowCount, col, 1);
            i = rowCount * map.tileHeight + y;
            drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                    map.tileHeight, map.tileHeight, tt, x, i, 0);
            //第二层塔图
            if (TileMap.getTileOf(map, col, row + rowCount, 2) > 0) {
                tx = TileMap.getTileX(map, row + rowCount, col, 2);
                ty = TileMap.getTileY(map, row + rowCount, col, 2);
                tt = getTransform(row + rowCount, col, 2);
                i = rowCount * map.tileHeight + y;
                drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                        map.tileHeight, map.tileHeight, tt, x, i, 0);
            }
        }
        for (int rowCount = numRows; rowCount < this.rowCount; rowCount++) {
            tx = TileMap.getTileX(map, row + rowCount, col, 1);
            ty = TileMap.getTileY(map, row + rowCount, col, 1);
            tt = getTransform(row + rowCount, col, 1);
            i = (rowCount - numRows) * map.tileHeight;
            drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                    map.tileHeight, map.tileHeight, tt, x, i, 0);
            if (TileMap.getTileOf(map, col, row + rowCount, 2) > 0) {

                tx = TileMap.getTileX(map, row + rowCount, col, 2);
                ty = TileMap.getTileY(map, row + rowCount, col, 2);
                tt = getTransform(row + rowCount, col, 2);
                i = (rowCount - numRows) * map.tileHeight;
                drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                        map.tileHeight, map.tileHeight, tt, x, i, 0);
            }
        }
    }

    /**
     * Same ring fill as drawColumn, but along buffer row y. numColumns tiles go rightwards from x,
     * and the rest wrap to x 0.
     */
    private void drawRow(int col, int row, int numColumns, int x, int y) {
        int i = 0;
        int tx, ty, tt;
        for (int colCount = 0; colCount < numColumns; colCount++) {
            tx = TileMap.getTileX(map, row, col + colCount, 1);
            ty = TileMap.getTileY(map, row, col + colCount, 1);
            tt = getTransform(row, col + colCount, 1);
            i = colCount * map.tileHeight + x;
            drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                    map.tileHeight, map.tileHeight, tt, i, y, 0);
            if (TileMap.getTileOf(map, col + colCount, row, 2) > 0) {
                tx = TileMap.getTileX(map, row, col + colCount, 2);
                ty = TileMap.getTileY(map, row, col + colCount, 2);
                tt = getTransform(row, col + colCount, 2);
                i = colCount * map.tileHeight + x;
                drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                        map.tileHeight, map.tileHeight, tt, i, y, 0);
            }
        }

        for (int colCount = numColumns; colCount < this.colCount; colCount++) {

            tx = TileMap.getTileX(map, row, col + colCount, 1);
            ty = TileMap.getTileY(map, row, col + colCount, 1);
            tt = getTransform(row, col + colCount, 1);
            i = (colCount - numColumns) * map.tileHeight;
            drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                    map.tileHeight, map.tileHeight, tt, i, y, 0);

            if (TileMap.getTileOf(map, col + colCount, row, 2) > 0) {
                tx = TileMap.getTileX(map, row, col + colCount, 2);
                ty = TileMap.getTileY(map, row, col + colCount, 2);
                tt = getTransform(row, col + colCount, 2);
                i = (colCount - numColumns) * map.tileHeight;
                drawClippedRegion(bufferGraphics, TileMap.getTileImage(map), tx, ty,
                        map.tileHeight, map.tileHeight, tt, i, y, 0);
            }
        }
    }

    /**
     * Map tile column at the buffer origin mapX. getTileRow does the same for mapY.
     */
    private int getTileCol() {
        return mapX / map.tileHeight;
    }

    private int getTileRow() {
        return mapY / map.tileHeight;
    }

    /*
     *计算缓冲图片的绘制坐标
     */
    private int getOffsetX() {
        // Example: mapX 240 with viewWidth 208 gives 32.
        return mapX % viewWidth;
    }

    private int getOffsetY() {
        return mapY % viewHeight;
    }

    /**
     * Whole tiles from mapY's buffer offset to the bottom edge. drawColumn draws this many before
     * wrapping.
     */
    private int getRowsBelow() {
        return (viewHeight - mapY % viewHeight) / map.tileHeight;
    }

    /**
     * Whole tiles from mapX's buffer offset to the right edge. drawRow draws this many before
     * wrapping.
     */
    private int getColsRight() {
        return (viewWidth - mapX % viewWidth) / map.tileHeight;
    }

    /**
     * Returns the camera and buffer origin to the map's top-left and refills the whole buffer to
     * match.
     */
    static void reset(TileMapView v) {
        v.scrollY = 0;
        v.scrollX = 0;
        v.mapY = 0;
        v.mapX = 0;
        v.drawTiles();
    }

    //修改向量
    //每个方向的向量截在0到最大偏移位置之间
    static void scrollBy(TileMapView v, int dx, int dy) {
        // dx and dy are relative moves. At most one column and one row are redrawn per call.
        // Example with 16-pixel tiles, margin 32 and viewWidth 208: mapX 0, scrollX 30 and dx 5
        // give 35 > 32. Column 13 is drawn into buffer slot 0, where column 0 was, and mapX
        // becomes 16.
        dy  += v.scrollY;
        dx  += v.scrollX;
        if(dx>v.maxScrollX){
            dx = v.maxScrollX;
        }
        if(dy>v.maxScrollY){
            dy = v.maxScrollY;
        }
        if(dx<0){
            dx = 0;
        }
        if(dy<0){
            dy = 0;
        }
        v.scrollX = dx;
        v.scrollY = dy;

        /**************************************************************
         *
         * 根据移动后的向量，判断是否是边缘位移，从而重新拼接缓冲区图片
         *
         **************************************************************/
        //横坐标向量是否达到拼接条件
        if (v.scrollX > v.mapX + v.margin){
            // Only when a column exists past the buffered area, so at the map's right edge mapX
            // stops advancing.
            if ((v.mapX + v.viewWidth) / v.map.tileHeight < TileMap.getMapCols(v.map)) {
                v.drawColumn((v.mapX + v.viewWidth) / v.map.tileHeight, v.getTileRow(), v.getRowsBelow(), v.getOffsetX(), v.getOffsetY());
                v.mapX += v.map.tileHeight;
            }
        }
        if (v.scrollX < v.mapX){
            v.mapX -= v.map.tileHeight;
            /*
             *绘制的x坐标为上次绘制后记录的mapx
             */
            v.drawColumn(v.getTileCol(), v.getTileRow(), v.getRowsBelow(), v.getOffsetX(), v.getOffsetY());
        }
        //纵坐标向量是否达到拼接条件
        if (v.scrollY > v.mapY + v.margin){
            // Same as the column case, but drawing map row (mapY + viewHeight) / tile into its
            // wrapped buffer row.
            if ((v.mapY + v.viewHeight) / v.map.tileHeight < TileMap.getMapRows(v.map)) {
                v.drawRow(v.getTileCol(), (v.mapY + v.viewHeight) / v.map.tileHeight, v.getColsRight(), v.getOffsetX(), v.getOffsetY());
                v.mapY += v.map.tileHeight;
            }
        }
        // Scrolling up: mapY steps back a tile, and that row is drawn into its wrapped slot.
        if (v.scrollY < v.mapY){
            v.mapY -= v.map.tileHeight;
            v.drawRow(v.getTileCol(), v.getTileRow(), v.getColsRight(), v.getOffsetX(), v.getOffsetY());
        }
    }

    /**
     *
     * @param g 绘制在哪张图片上
     * @param xDest 未使用，横坐标固定为0
     * @param yDest 绘制在图片的哪个纵坐标
     */
    static void paint(TileMapView v, Graphics g, int xDest, int yDest) {

        //x、y在缓冲区的位置
        int x = v.scrollX % v.viewWidth;
        // The buffer position of the scroll offset splits the screen into four pieces. The part
        // from (x, y) to the buffer's right and bottom edges goes to the screen's top-left, and
        // the wrapped parts from the buffer's left and top edges fill the rest. Example with
        // viewWidth 208, scrollX 300 and a 176-pixel screen: x is 92 and w2 is 116. The right-hand
        // pieces take 60 pixels from buffer x 0 and are drawn at screen x 116.
        int y = v.scrollY % v.viewHeight;
        //x、y剩下的宽度、高度
        int w2 = v.viewWidth - x;
        // When no wrap falls inside the screen, the right or bottom pieces get a size of zero or
        // less and drawClippedRegion skips them.
        int h2 = v.viewHeight - y;

        /**左上角*/
        drawClippedRegion(g, v.buffer, x, y, w2, h2, 0, 0, yDest, 0);
        /**右上角*/
        drawClippedRegion(g, v.buffer, 0, y, GameGlobals.screenWidth - w2, h2, 0, w2, yDest, 0);
        /**左下角*/
        drawClippedRegion(g, v.buffer, x, 0, w2, GameGlobals.screenHeight - h2, 0, 0, yDest + h2, 0);
        /**右下角*/
        drawClippedRegion(g, v.buffer, 0, 0, GameGlobals.screenWidth - w2, GameGlobals.screenHeight - h2, 0, w2, yDest + h2, 0);
    }
}
