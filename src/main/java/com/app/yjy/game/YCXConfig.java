/*
 * Holds one mutable global string setting, swop, with default "0".
 */
package com.app.yjy.game;

/**
 * 游戏配置类
 */
public class YCXConfig {

    public static String swop = "0";

}
