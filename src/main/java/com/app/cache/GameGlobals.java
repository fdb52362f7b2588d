/*
 * Holds the static state that game modules share: screen size, the hero, the tile map, player
 * logic, the game screen and the script runner. It also holds one shared random generator.
 */
package com.app.cache;

import java.util.Random;

import com.galvilin.Monster;
import com.galvilin.PlayerLogic;
import com.game.GameScreen;

/**
 * 所有游戏模块共享的全局资源与配置
 */
public class GameGlobals{
    // 屏幕相关
    public static int screenWidth;
    public static int screenHeight;
    public static Monster hero;

    //地图
    public static TileMap world = new TileMap();
    public static PlayerLogic playerLogic;

    public static GameScreen gameScreen;
    //脚本
    public static ScriptRunner scriptRunner;

    //随机数
    private static Random random = new Random();

    /**
     * Returns a value in [min, max) when max > min. Example with min 3 and max 7: nextInt() % 4
     * lies in -3..3, its absolute value lies in 0..3, and adding 3 gives 3..6. Equal bounds return
     * 0, not min.
     */
    public static int randomInRange(int min, int max) {
        if (max - min == 0) {
            return 0;
        } else {
            return Math.abs(random.nextInt() % (max - min)) + min;
        }
    }
}
