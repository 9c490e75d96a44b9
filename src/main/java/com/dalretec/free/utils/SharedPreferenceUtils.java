/*
 * Stores the beauty filter switch and eight beauty levels in the beauty preferences file, one key
 * per setting. Each setter writes with apply, and each getter reads its key back. Until a value
 * has been saved, a getter falls back to its built-in default, so a fresh install starts with
 * beauty on and, for example, white at 70. Values are stored exactly as given; nothing here keeps
 * them within 0 to 100.
 */
package com.dalretec.free.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 美颜参数（0-100）保存
 */
public class SharedPreferenceUtils {

    private static final String SHARED_NAME = "beauty";

    private static final String BEAUTY_ON = "beauty_on";
    private static final String WHITE = "white";
    private static final String BUFFING = "buffing";
    private static final String RUDDY = "ruddy";
    private static final String CHEEKPINK = "cheekpink";
    private static final String SLIMFACE = "slimface";
    private static final String SHORTENFACE = "shortenface";
    private static final String BIGEYE = "bigeye";
    private static final String BRIGHTNESS = "brightness";

    /**
     * Each call looks the file up again; Android keeps one instance per name in a process, so all
     * calls share the same state.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        // apply returns before the write reaches disk, but the next get sees the new value at
        // once.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setBeautyOn(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(BEAUTY_ON, on).apply();
    }

    public static boolean isBeautyOn(Context context) {
        return getPreferences(context).getBoolean(BEAUTY_ON, true);
    }

    public static void setWhiteValue(Context context, int value) {
        putInt(context, WHITE, value);
    }

    public static int getWhiteValue(Context context) {
        return getPreferences(context).getInt(WHITE, 70);
    }

    public static void setBuffing(Context context, int value) {
        putInt(context, BUFFING, value);
    }

    public static int getBuffing(Context context) {
        return getPreferences(context).getInt(BUFFING, 40);
    }

    public static void setRuddy(Context context, int value) {
        putInt(context, RUDDY, value);
    }

    public static int getRuddy(Context context) {
        return getPreferences(context).getInt(RUDDY, 40);
    }

    public static void setCheekPink(Context context, int value) {
        putInt(context, CHEEKPINK, value);
    }

    /**
     * Pairs with setCheekPink through the shared CHEEKPINK key despite the different spelling.
     */
    public static int getCheekpink(Context context) {
        return getPreferences(context).getInt(CHEEKPINK, 15);
    }

    public static void setSlimFace(Context context, int value) {
        putInt(context, SLIMFACE, value);
    }

    public static int getSlimFace(Context context) {
        return getPreferences(context).getInt(SLIMFACE, 40);
    }

    public static void setShortenFace(Context context, int value) {
        putInt(context, SHORTENFACE, value);
    }

    public static int getShortenFace(Context context) {
        return getPreferences(context).getInt(SHORTENFACE, 50);
    }

    public static void setBigEye(Context context, int value) {
        putInt(context, BIGEYE, value);
    }

    public static int getBigEye(Context context) {
        return getPreferences(context).getInt(BIGEYE, 30);
    }

    public static void setBrightness(Context context, int value) {
        putInt(context, BRIGHTNESS, value);
    }

    public static int getBrightness(Context context) {
        return getPreferences(context).getInt(BRIGHTNESS, 50);
    }
}
