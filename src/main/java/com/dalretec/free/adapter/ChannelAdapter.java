/*
 * Fills a grid of payment channels from a JSON array, inflating one channel_item per object and
 * labelling the two known type strings with localized text; any other type is shown as its raw
 * string. Only position 0 is drawn as selected. The caller reads the public selectedView to clear
 * that highlight when the user picks another cell.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalretec.free.R;

import org.json.JSONArray;

/**
 * 支付方式表格：每项 {type: "alipay" | "weixin"}。
 * 第一项默认选中，selectedView 记下它的 view，供充值页切换选中时取消。
 */
public class ChannelAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray channels;
    public View selectedView = null;

    public ChannelAdapter(Context context, JSONArray channels) {
        this.mContext = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.length();
    }

    @Override
    public Object getItem(int position) {
        return channels.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_item, parent, false);
        }
        // A missing "type" key gives an empty string, which falls through to the last branch and
        // shows blank text.
        String type = channels.optJSONObject(position).optString("type");
        TextView payTitleView = (TextView) convertView.findViewById(R.id.tv_charge_view_pay_text);
        if (type.equals("alipay")) {
            payTitleView.setText(R.string.alipay);
        } else if (type.equals("weixin")) {
            payTitleView.setText(R.string.weixinzhifu);
        } else {
            payTitleView.setText(type);
        }

        // Background, text colour and check mark are all reset on every bind, because convertView
        // may be recycled from another position and still carry that position's styling.
        boolean selected = position == 0;
        if (selected) {
            selectedView = convertView;
        }
        convertView.setBackgroundResource(selected ? R.drawable.charge_item_select : R.drawable.charge_item_unselect);
        payTitleView.setTextColor(mContext.getResources().getColor(selected ? R.color.business_charge_confirm : R.color.btn_color_1));
        convertView.findViewById(R.id.img_charge_flag).setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
