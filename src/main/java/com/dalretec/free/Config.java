/*
 * Holds process-wide mutable static settings: room effect-blocking switches read by
 * `RoomActivity`, the logged-in user's level, group and token written by `AccountLogin`, and gift
 * and order-check values.
 */
package com.dalretec.free;

public class Config {
    //房间设置（屏蔽特效等），Splash 从 roomconfig 读取
    public static boolean pingbiCarTexiao = false;
    public static boolean pingbiXingyunGift = false;
    public static boolean pingbiGiftTexiao = false;
    public static boolean pingbiZhongjiang = false;
    public static boolean isdisplayLianji = true;

    //登录用户信息
    public static int nobleLevel = 0;
    public static int groupid = 0;
    public static String u_token = "";

    //礼物
    public static boolean isMainServer = false;
    public static long shualiwujiagetime = 1000; //两次送礼的最小间隔(毫秒)
    public static int maxgiftNumber = 9999;
    public static long sendhornJine = 10000; //中奖奖金达到此数时发喇叭

    //充值后查询订单
    public static boolean checkOrder = false;
}
