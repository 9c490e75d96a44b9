/*
 * Stand-in for WheelView's ArrayWheelAdapter (com.wx.wheelview.adapter.ArrayWheelAdapter): shows
 * each item of the wheel's data as a line of centred text.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each data item as one centred, single-line, 16sp TextView holding String.valueOf of the
 * item, and reuses the recycled view when it is already a TextView.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private List<T> mData = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setSingleLine();
        text.setText(String.valueOf(getItem(position)));
        return text;
    }
}
