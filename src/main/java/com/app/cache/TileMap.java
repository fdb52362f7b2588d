/*
 * Loads a tile map from a binary resource and holds its layers, per-cell draw attributes, label
 * tiles and spawned NPCs, then drives map scrolling, hero movement and screen shake. load reads
 * the stream in a fixed order: image name, dimensions, layer bytes, attributes, labels, then NPC
 * records. It then sizes the visible tile window and the TileMapView buffer. offsetX and offsetY
 * are pixel scroll offsets that tryMove keeps at or below zero and mirrors into the renderer.
 * computeScroll sets a target and pauses the script runner, and updateScroll steps toward that
 * target each frame. handleCommand runs negative script instruction codes, and its -7 case applies
 * the snapshot that readState stores.
 */
package com.app.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.galvilin.ActorList;
import com.galvilin.Npc;

/**
 * 地图类(虚拟的世界)
 */
public final class TileMap extends GameGlobals {
  // 地图层
  private byte[] tileIds;
  // 标签
  private String[] labels;
  // 标签的瓦片ID
  private int[] labelIds;
  // 地图宽高(瓦片)
  private byte mapCols, mapRows;
  // 瓦片宽高
  public byte tileWidth, tileHeight;
  // 瓦片绘制属性(一层取个位，二层取十位)
  private byte[] tileAttrs;
  // 瓦片图像
  private Image tileImage;
  // 地图ID
  private int mapId;
  // 地图名
  private String mapName;
  // 地图层数
  private byte layerCount;
  // 可见区域的列、行
  private byte viewTilesWide, viewTilesHigh;
  // 刷出怪物的等级范围
  private int maxLevel = 1, minLevel = 1;
  // 地图滚动(初始)位置
  public int offsetX, offsetY;
  // 地图滚动的目标位置
  private int targetScrollX, targetScrollY;
  // 视区中心所在的瓦片坐标
  private int cursorTileX, cursorTileY;
  // 速度
  private byte scrollSpeed;
  // 人物在屏幕上的位置
  public int playerX, playerY;
  // 保存位置
  private boolean hasSavedState;
  /**
   * Snapshot filled by readState and applied once by command -7, which then clears hasSavedState.
   */
  private int savedOffsetX, savedOffsetY;
  private int savedViewX, savedViewY;
  private int savedPlayerX, savedPlayerY;
  private int savedDirection;
  // 当前标签瓦片
  private int lastLabelTile;
  // 抖屏参数
  private boolean shaking = false;
  /**
   * shakeStep counts shake frames, shakeSteps is the even frame target, and shakeOffset is the
   * pixel amplitude.
   */
  private int shakeStep, shakeSteps, shakeOffset;

  /**
   * When null, paint draws tiles directly; otherwise drawing and scroll mirroring go through
   * TileMapView.
   */
  private TileMapView renderer;
  /**
   * Set false at the start of load and true only when command -7 finishes.
   */
  public boolean loadDone = false;

  public TileMap() {
    initRenderer(true);
  }

  public final void initRenderer(boolean loadNpc) {
    if (loadNpc) {
      renderer = new TileMapView(this);
    } else {
      renderer = new TileMapView(this);
    }
  }

  /**
   * Returns the raw stored byte for a flat index across all layers, without the abs and minus-one
   * decoding done by getTileAt.
   */
  public final int getTileId(int location) {
    return tileIds[location];
  }

  /**
   * 加载地图
   */
  public final void load(String filePath, String fileName) {
    // Old arrays and the image are released and collected before the new map is read, so both maps
    // never need to be held in memory at once.
    loadDone = false;
    tileIds = null;
    tileImage = null;
    labels = null;
    labelIds = null;
    System.gc();
    // The actor list is rebuilt with only the hero, and the NPC serial counter restarts, before
    // this map's NPCs are spawned.
    Npc.nextSerial = 1;
    playerLogic.reset();
    playerLogic.addActor(hero);
    offsetY = 0;
    offsetX = 0;
    tileIds = null;
    ResourcePack resources = ScriptRunner.getResources();
    byte[] bufRead = resources.getBytes(filePath);
    // 取出地图ID
    mapId = Integer.parseInt(filePath.substring(1, filePath.length() - 2));
    Image image = null;
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(bufRead);
      DataInputStream dis = new DataInputStream(bais);
      // 读取地图的瓦片图片
      image = resources.getImage("/" + dis.readUTF() + ".png");
      // 地图列数
      mapCols = dis.readByte();
      // 地图行数
      mapRows = dis.readByte();
      // 瓦片宽度
      tileWidth = dis.readByte();
      // 瓦片高度
      tileHeight = dis.readByte();
      // 地图层数
      layerCount = dis.readByte();
      // Layers are stored one after another, each mapCols * mapRows bytes, while the attribute
      // array has one byte per cell that all layers share.
      tileIds = new byte[mapCols * mapRows * layerCount];
      tileAttrs = new byte[mapCols * mapRows];
      // 一次读入地图中的所有层
      dis.read(tileIds);
      // 读取瓦片属性
      dis.read(tileAttrs);
      int size = dis.readByte();
      labels = new String[size];
      labelIds = new int[size];
      // Each label pairs a short flat tile index with a script name that checkTrigger runs when
      // the hero steps toward that tile.
      for (int i = 0; i < size; i++) {
        labelIds[i] = dis.readShort();
        labels[i] = dis.readUTF();
      }
      // 读取出NPC的信息
      byte numNpc = dis.readByte();
      byte direction = 0;
      // ID解析失败时沿用上一个NPC的ID
      int npcId = 0;
      for (int i = 0; i < numNpc; ++i) {
        // 读取NPC的坐标
        byte y = dis.readByte(), x = dis.readByte();
        // 读取NPC的方向、ID
        /**
         * 两种情况 "number" 如7 "number,direction" 如7,2
         */
        String str = dis.readUTF().toLowerCase();
        int index = str.indexOf(",");
        // For "7,l" the ID is 7 and the direction is parseDirection("l") = 2. A bad number in this
        // branch is not caught locally, so it ends the parse in the outer catch.
        if (index > 0) { // NPC包含方向
          npcId = Integer.parseInt(
            str.substring(
              0,
              index
            )
          );
          direction = parseDirection(
            str.substring(
              index + 1,
              str.length()
            )
          );
        } else {
          try {
            npcId = Integer.parseInt(str);
          } catch (NumberFormatException e) {
            System.out.println("地图加的npc有问题----->>" + "" +
              "iD:" + str +
              "--位置【" + x + "," + y + "】"
            );
            System.out.println("是半角“,”间隔，非其它符号间隔");
            e.printStackTrace();
          }
          // Records without a direction get a random facing.
          direction = (byte) randomInRange(0, 4);
        }
        // 根据NPC ID生成NPC
        playerLogic.spawnMonster(npcId, x, y, direction);
      }
      dis.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.gc();
    // 视区更改为可见区域的列行
    viewTilesWide = (byte) (screenWidth / tileWidth + 1);
    viewTilesHigh = (byte) (screenHeight / tileHeight + 1);
    // 设置地图瓦片图像
    tileImage = image;
    // 地图渲染屏幕大小
    if (renderer != null) {
      renderer.createBuffer();
      renderer.updateScrollLimits();
    }
    mapName = fileName;
    System.gc();
  }

  /**
   * 返回刷出怪物的最低等级
   */
  public final int getMinLevel() {
    return minLevel;
  }

  /**
   * 返回刷出怪物的最高等级
   */
  public final int getMaxLevel() {
    return maxLevel;
  }

  /**
   * 获得地图的总像素宽度
   */
  public final int getPixelWidth() {
    return mapCols * tileWidth;
  }

  /**
   * 获得地图的总像素高度
   */
  public final int getPixelHeight() {
    return mapRows * tileHeight;
  }

  /**
   * 返回地图名
   */
  public final String getName() {
    return mapName;
  }

  /**
   * 解析游戏脚本中方向(0上 1下 2左 3右)
   */
  public static byte parseDirection(String str) {
    // Only the first character counts. An empty string is treated as "d", and any first letter
    // other than u, l or r gives 1 (down), so "Left" gives 2.
    byte dir = 0;
    str = str.toLowerCase();
    str = (str.equals("")) ? "d" : str;
    switch (str.charAt(0)) {
      case 'u':
        dir = 0;
        break;
      default:
        dir = 1;
        break;
      case 'l':
        dir = 2;
        break;
      case 'r':
        dir = 3;
        break;
    }
    return dir;
  }

  /**
   * A positive step raises offsetY or offsetX for up or left, and lowers it for down or right. The
   * move happens only if the offset stays within 0 and the map's lowest offset; for down, a
   * 208-pixel screen and 320-pixel map give a lowest offset of -112, so a step of 4 is refused
   * from -108 because -112 is not greater than -112. The renderer scrolls by the opposite-signed
   * amount. The method returns true only when it moved.
   */
  private boolean tryMove(int direction, int step) {
    switch (direction) {
      case 0: // 上
        if (offsetY + step <= 0) {
          offsetY += step;
          if (renderer != null) {
            TileMapView.scrollBy(renderer, 0, -step);
          }
          return true;
        }
        break;
      case 1: // 下
        if (offsetY - step > screenHeight - mapRows * tileHeight) {
          offsetY -= step;
          if (renderer != null) {
            TileMapView.scrollBy(renderer, 0, step);
          }
          return true;
        }
        break;
      case 2: // 左
        if (offsetX + step <= 0) {
          offsetX += step;
          if (renderer != null) {
            TileMapView.scrollBy(renderer, -step, 0);
          }
          return true;
        }
        break;
      case 3: // 右
        if (offsetX - step > screenWidth - mapCols * tileWidth) {
          offsetX -= step;
          if (renderer != null) {
            TileMapView.scrollBy(renderer, step, 0);
          }
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Sets target offsets that centre the given tile, clamped near the map edges. The change is
   * rounded down to a multiple of speed so updateScroll's fixed steps land on it exactly; for
   * example tileX 20, 16-pixel tiles, a 176-pixel screen, offsetX 0 and speed 4 give a target of
   * (-320+88)/4*4 = -232. Scripts stay stopped and screen stays 5 until updateScroll reaches the
   * target.
   */
  private void computeScroll(int tileX, int tileY, byte speed) {
    if (tileX * tileWidth <= screenWidth / 2) {
      targetScrollX = 0;
    } else if (tileX * tileWidth > mapCols * tileWidth - screenWidth) {
      targetScrollX = ((-mapCols * tileWidth) + screenWidth)
        - ((mapCols * tileWidth) + screenWidth) % speed;
    } else {
      targetScrollX = offsetX
        + (((-tileX * tileWidth) + screenWidth / 2) - offsetX) / speed
          * speed;
    }
    if (tileY * tileHeight <= screenHeight / 2) {
      targetScrollY = offsetY % speed;
    } else if (tileY * tileHeight >= mapRows * tileHeight - screenHeight) {
      targetScrollY = ((-(mapRows - 1)) * tileHeight + screenHeight)
        + screenHeight / 3;
    } else {
      targetScrollY = -tileY * tileHeight + screenHeight / 2;
    }
    // Snaps the Y target so its distance from the current offset is a whole number of speed steps.
    targetScrollY = offsetY + (targetScrollY - offsetY) / speed
      * speed;
    // The cursor tile comes from the offsets before scrolling starts, and command -11 scrolls back
    // around it.
    cursorTileX = Math.abs(offsetX / tileWidth) + viewTilesWide / 2;
    cursorTileY = Math.abs(offsetY / tileHeight) + viewTilesHigh
      / 2;
    scrollSpeed = speed;
    com.game.Game.screen = 5;
    scriptRunner.stop();
  }

  /**
   * Called each frame while scrolling. X moves first, and Y moves only once X and its target fall
   * in the same speed-sized bucket. Scripts resume and screen returns to 2 only when offsetY
   * exactly equals its target.
   */
  public final void updateScroll() {
    if (targetScrollX > offsetX) {
      tryMove(2, scrollSpeed);
    } else if (targetScrollX < offsetX) {
      tryMove(3, scrollSpeed);
    }
    if (targetScrollX / scrollSpeed == offsetX / scrollSpeed) {
      if (targetScrollY > offsetY) {
        tryMove(0, scrollSpeed);
      } else if (targetScrollY < offsetY) {
        tryMove(1, scrollSpeed);
      }
      if (targetScrollY == offsetY) {
        scriptRunner.start();
        com.game.Game.screen = 2;
      }
    }
  }

  public final void paint(Graphics g) {
    // A tile width below 1 means no map has been loaded yet.
    if (tileWidth < 1) {
      return;
    }
    // The offset alternates plus and minus each frame. Shaking stops only on an even step past
    // shakeSteps, so the pluses and minuses cancel; with shakeSteps 4 it runs six frames and ends
    // at the starting offset.
    if (shaking) {
      if (shakeStep % 2 == 0) {
        offsetY += shakeOffset;
      } else {
        offsetY -= shakeOffset;
      }
      shakeStep++;
      if ((shakeStep > shakeSteps) && (shakeStep % 2 == 0)) {
        shaking = false;
        shakeStep = 0;
        shakeSteps = 0;
        shakeOffset = 0;
      }
    }
    // Direct drawing path: it starts at the tile under the top-left corner and draws one extra row
    // for partial tiles.
    if (renderer == null) {
      // 设置位置最大为0
      if (offsetX > 0) {
        offsetX = 0;
      }
      if (offsetY > 0) {
        offsetY = 0;
      }
      // 起始瓦片列、行
      int x = Math.abs(offsetX) / tileWidth;
      int y = Math.abs(offsetY) / tileHeight;
      int xtra = 1;
      int d = 0;
      // 瓦片图像宽度
      int cols = tileImage.getWidth();
      for (int i = y; i < y + viewTilesHigh + xtra; i++) {
        for (int j = x; j < x + viewTilesWide + d; j++) {
          if (i >= mapRows || j >= cols || i < 0 || j < 0) {
            continue;
          }
          int tile = getTileAt(j, i, 1);
          byte attr = getTileAttr(i, j, 1);
          try {
            // The source rectangle picks the tile from a grid of imageWidth/tileWidth tiles per
            // row. With a 128-pixel image and 16-pixel tiles, tile 19 comes from (48, 32). The
            // attribute's units digit is the draw transform.
            SpriteSet.drawPart(
              g,
              tileImage,
              tile % (cols / tileWidth) * tileWidth,
              tile / (cols / tileWidth) * tileHeight,
              tileWidth,
              tileWidth,
              attr,
              j * tileWidth + offsetX,
              i * tileHeight + offsetY
            );
          } catch (Exception e) {
            System.out.println("1层x:" + j + " y:" + i + "--有问题");
          }
          // 二层
          int layerTwo = 2;
          int tile2;
          // The second layer is drawn only when the map has exactly two layers and the decoded
          // tile index is above zero.
          if (
          layerCount == layerTwo && (tile2 = getTileAt(j, i, layerTwo)) > 0) {
            byte attr2 = getTileAttr(i, j, layerTwo);
            try {
              SpriteSet.drawPart(
                g,
                tileImage,
                tile2 % (cols / tileWidth) * tileWidth,
                tile2 / (cols / tileWidth) * tileHeight,
                tileWidth,
                tileWidth,
                attr2,
                j * tileWidth + offsetX,
                i * tileHeight + offsetY
              );
            } catch (Exception e) {
              System.out.println("2层:x:" + j + " y:" + i + "--有问题");
            }
          }
        }
      }
    } else {
      // The offset uses the parity of shakeStep after it was advanced above.
      int shakeY = 0;
      if (shaking) {
        if (shakeStep % 2 == 0) {
          shakeY += shakeOffset;
        } else {
          shakeY -= shakeOffset;
        }
      }
      TileMapView.paint(renderer, g, 0, 0);
      TileMapView.paint(renderer, g, 0, -shakeY);
    }
    // The clip is reset to the whole screen so that drawing after the map is not limited by a clip
    // left from tile drawing.
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0xff0000);
  }

  /**
   * 屏幕抖动
   */
  public final void shake(int steps, int amount) {
    // A shake request is ignored while one is running, and negative values become 0. An odd step
    // count is rounded up to even so the shake ends at rest; shake(3, 2) gives shakeSteps 4.
    if (shaking) {
      return;
    }
    if (amount < 0) {
      amount = 0;
    }
    if (steps < 0) {
      steps = 0;
    }
    shaking = true;
    shakeOffset = amount;
    shakeStep = 0;
    shakeSteps = (steps % 2 != 0) ? steps + 1 : steps;
  }

  /**
   * 获取指定层点处的瓦片(mapCols * mapRows * layerCount > 0)
   */
  private final int getTileAt(int x, int y, int layer) {
    // x is the column and y the row. Stored bytes are decoded as abs(value) - 1, so 0 gives -1 and
    // 5 gives 4. The layer offset uses half the array length, which matches one layer's size when
    // there are two layers; layer 1 has no offset. Layers above layerCount return -1.
    if (layer > layerCount) {
      return -1;
    } else {
      return Math.abs(tileIds[y * mapCols + x
        + (layer - 1) * tileIds.length / 2])
        - 1;
    }
  }

  /**
   * Attributes hold two decimal digits: a value of 23 gives 3 for layer 1 and 2 for any other
   * layer. The row comes before the column here.
   */
  private final byte getTileAttr(int y, int x, int layer) {
    if (layer == 1) { // 一层取个位
      return (byte) (tileAttrs[y * mapCols + x] % 10);
    } else { // 其余层取十位
      return (byte) (tileAttrs[y * mapCols + x] / 10);
    }
  }

  /**
   * Package-level static accessors that expose private fields and lookups without an instance
   * method call.
   */
  static int getMapCols(TileMap map) {
    return map.mapCols;
  }

  static int getMapRows(TileMap map) {
    return map.mapRows;
  }

  static Image getTileImage(TileMap map) {
    return map.tileImage;
  }

  static int getTileOf(TileMap map, int col, int row, int layer) {
    return map.getTileAt(col, row, layer);
  }

  static byte getTileAttrOf(TileMap map, int row, int col, int layer) {
    return map.getTileAttr(row, col, layer);
  }

  /**
   * 瓦片在瓦片图像中的左上角(同paint的算法)
   */
  static int getTileX(TileMap map, int row, int col, int layer) {
    // A decoded tile of -1 gives a negative position here, as it does in paint.
    return map.getTileAt(col, row, layer) % (map.tileImage.getWidth() / map.tileWidth) * map.tileWidth;
  }

  static int getTileY(TileMap map, int row, int col, int layer) {
    return map.getTileAt(col, row, layer) / (map.tileImage.getWidth() / map.tileWidth) * map.tileHeight;
  }

  /**
   * 根据x，y获取瓦片所在索引(从0开始的方式)
   */
  public final int getTileIndex(int x, int y) {
    // Converts pixel coordinates to a flat cell index; (40, 35) with 16-pixel tiles and 30 columns
    // gives 2 + 2*30 = 62.
    return x / tileWidth + y / tileHeight * mapCols;
  }

  /**
   * 根据当前人物方向，移动地图移动
   */
  private void moveToward(int direction) {
    // The map scrolls only when the hero's centre, aligned to a tile, is at or past the screen
    // middle in the direction of travel and tryMove succeeds. Otherwise the hero's screen position
    // moves instead. hero.moveBy runs in both branches, so the hero's world position always
    // advances.
    boolean allowMoveFlag = true;
    /*
     * 地图移动的性质 1、人物到达屏幕中间后才移动地图 2、否则移动人物
     */
    int centX = playerX + hero.getHitWidth() / 2 - tileWidth / 2;
    int centY = playerY + hero.getHitHeight() / 2 - tileHeight / 2;
    switch (direction) {
      case 0: // 上
        allowMoveFlag = centY <= screenHeight / 2;
        break;
      case 1: // 下
        allowMoveFlag = centY >= screenHeight / 2;
        break;
      case 2: // 左
        allowMoveFlag = centX <= screenWidth / 2;
        break;
      case 3: // 右
        allowMoveFlag = centX >= screenWidth / 2;
        break;
    }
    if (allowMoveFlag
      && tryMove(direction, hero.moveSpeed)) {
      hero.moveBy(direction, hero.moveSpeed);
    } else {
      // 地图不能动，那么人出动
      byte step = hero.moveSpeed;
      switch (direction) {
        case 0:
          if (playerY > 0)
            playerY -= step;
          break;
        case 1:
          if (playerY < screenHeight)
            playerY += step;
          break;
        case 2:
          if (playerX > 0)
            playerX -= step;
          break;
        case 3:
          if (playerX < screenWidth)
            playerX += step;
          break;
      }
      hero.moveBy(direction, step);
    }
  }

  /**
   * 检查指定方向中是否有人物运行的脚本
   */
  public final void checkTrigger(byte direction) {
    // 人物方向
    hero.frameIndex = direction;
    // A label script runs only when the next tile differs from the one seen last call, so pushing
    // against the same label tile does not run it again. Movement needs both canMove checks, with
    // third arguments 1 and 2, to pass.
    hero.state = 1;
    int nextTile = hero
      .getTileInDirection(direction, hero.moveSpeed);
    // 检查是否触发标签脚本
    int index = -1;
    byte i = 0;
    for (; i < labelIds.length; i++) {
      if (nextTile == labelIds[i] && labels[i] != null) {
        index = i;
        break;
      }
    }
    if ((index != -1) && (lastLabelTile != nextTile)) {
      scriptRunner.runScript("/" + labels[index]);
    }
    lastLabelTile = nextTile;
    // 处理人物，地图的移动
    if (hero.canMove(
      hero.frameIndex,
      hero.moveSpeed,
      1
    ) && hero.canMove(
      hero.frameIndex,
      hero.moveSpeed,
      2
    )) {
      moveToward(direction);
    }
  }

  /**
   * Reads two ints and then two shorts, in that order. The hero's position and facing are
   * snapshotted from the current hero, not from the stream. An IOException is ignored, and
   * hasSavedState is still set.
   */
  public final void readState(DataInputStream din) {
    try {
      offsetX = din.readInt();
      offsetY = din.readInt();
      playerX = din.readShort();
      playerY = din.readShort();
      // 保存现场
      savedViewX = hero.posX;
      savedViewY = hero.posY;
      savedPlayerX = playerX;
      savedPlayerY = playerY;
      savedDirection = hero.frameIndex;
      savedOffsetX = offsetX;
      savedOffsetY = offsetY;
    } catch (IOException e) {
    }
    hasSavedState = true;
  }

  public final void handleCommand(int ins) {
    switch (ins) {
      case -11: { // 以视区中心重新计算滚动
        // Scrolls again around the cursor tile recorded by the last computeScroll, at the same
        // speed.
        computeScroll(cursorTileX, cursorTileY, scrollSpeed);
        break;
      }
      case -10: { // 滚动地图到指定瓦片
        int x = scriptRunner.getArgInt(1);
        int y = scriptRunner.getArgInt(2);
        // 第3个参数不使用
        scriptRunner.getArgInt(3);
        // 速度
        int speed = scriptRunner.getArgInt(4);
        // 聚焦点，tileX，tileY,地图滚动速度
        computeScroll(x, y, (byte) speed);
        break;
      }
      case -9: {
        // 将人物按瓦片移动到指定坐标
        int charX = scriptRunner.getArgInt(1);
        int charY = scriptRunner.getArgInt(2);
        String dir = scriptRunner.getArg(3);
        // 重置视图位置
        if (renderer != null) {
          // The hero is placed at world (8, 8) and then walked one tile at a time with moveToward,
          // right charX times and then down charY times, so the usual scroll-or-walk rules set
          // both the map offset and the screen position. moveSpeed is temporarily set to the tile
          // size and restored afterwards.
          TileMapView.reset(renderer);
        }
        offsetY = 0;
        offsetX = 0;
        // 人物位置
        playerX = playerY = 0;
        hero.posX = 8;
        hero.posY = 8;
        byte step = hero.moveSpeed;
        // 横向移动
        hero.moveSpeed = tileWidth;
        for (int i = 0; i < charX; i++) {
          moveToward(3);
        }
        hero.moveSpeed = tileHeight;
        // 纵向移动
        for (int i = 0; i < charY; i++) {
          moveToward(1);
        }
        hero.moveSpeed = step;
        // 人物朝向
        hero.frameIndex = parseDirection(dir);
        break;
      }
      case -8: {
        // 刷出怪物的等级范围
        minLevel = scriptRunner.getArgInt(1);
        maxLevel = scriptRunner.getArgInt(2);
        break;
      }
      case -7: {
        // restore the saved state
        hero.state = 0;
        hero.sequenceIndex = 0;
        // The map ID is made visible to scripts under the name "m".
        scriptRunner.setNamedValue("m", mapId);
        if (hasSavedState) {
          offsetX = savedOffsetX;
          offsetY = savedOffsetY;
          hero.posX = savedViewX;
          hero.posY = savedViewY;
          playerX = savedPlayerX;
          playerY = savedPlayerY;
          hero.frameIndex = (byte) savedDirection;
          if (renderer != null) {
            // set the scroll position
            TileMapView.reset(renderer);
            int j;
            for (j = 0; j < Math.abs(offsetX); j++) {
              TileMapView.scrollBy(renderer, 1, 0);
            }
            for (j = 0; j < Math.abs(offsetY); j++) {
              TileMapView.scrollBy(renderer, 0, 1);
            }
          }
          hasSavedState = false;
        }
        // go to the game canvas
        com.game.GameScreen.showGame();
        loadDone = true;
        break;
      }
      case -6: {
        int npcId = scriptRunner.getArgInt(1);
        int direction = scriptRunner.getArgInt(2);
        // Sets the facing of the actor found by NPC ID to the raw direction number.
        ActorList.findById(npcId).frameIndex = (byte) direction;
        break;
      }
    }
  }
}
