/*
 * Small helpers for dp-to-pixel conversion, reading the app's version, finding emote codes in chat
 * text and measuring the distance between two coordinates.
 */
package com.dalretec.free.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final Pattern EMOTE_PATTERN = Pattern.compile("\\[\\w+/\\w+\\]");

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results: 3 dp at density 1.5 is 4.5, which
        // becomes 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0 here and an empty name below.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 找出聊天内容中的表情，如 [a/b]（对应图片 emote_a_b），按出现顺序返回
     */
    public static ArrayList<String> checkEmote(String text) {
        ArrayList<String> emotes = new ArrayList<String>();
        Matcher matcher = EMOTE_PATTERN.matcher(text);
        while (matcher.find()) {
            // group() is the whole match including its brackets, so "hi[a/b]x[c/d]" yields [a/b]
            // and then [c/d].
            emotes.add(matcher.group());
        }
        return emotes;
    }

    /**
     * 两个经纬度之间的距离（公里）
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula on a sphere of radius 6378.137 km; two points one degree of latitude
        // apart give about 111.32 km. Longitude comes first in the parameters.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378.137;
    }
}
