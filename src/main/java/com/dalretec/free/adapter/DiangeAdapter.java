/*
 * Exists only to type the constructor for Userdiange lists; it passes the context and list
 * unchanged to QunshuaAdapter.
 */
package com.dalretec.free.adapter;

import android.content.Context;

import com.dalretec.free.data.Userdiange;

import java.util.ArrayList;

/**
 * 点歌时选歌手的勾选列表，即 Userdiange 的 QunshuaAdapter。
 */
public class DiangeAdapter extends QunshuaAdapter {

    public DiangeAdapter(Context context, ArrayList<Userdiange> lists) {
        super(context, lists);
    }
}
