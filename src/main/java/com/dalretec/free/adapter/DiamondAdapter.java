/*
 * Fills a grid of recharge amounts from a JSON array of integers, showing each amount and the coin
 * count it converts to. Position 0 is drawn as selected, and its view is kept in selectedView so
 * the caller can unhighlight it later.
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
 * 充值金额表格：每项是金额（元），显示金额和折合的秀币（金额 × recharge_ratio）。
 * 第一项默认选中，selectedView 记下它的 view，供充值页切换选中时取消。
 */
public class DiamondAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray diamonds;
    private int recharge_ratio;
    public View selectedView = null;

    public DiamondAdapter(Context context, JSONArray diamonds, int recharge_ratio) {
        this.mContext = context;
        this.diamonds = diamonds;
        this.recharge_ratio = recharge_ratio;
    }

    @Override
    public int getCount() {
        return diamonds.length();
    }

    @Override
    public Object getItem(int position) {
        return diamonds.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.diamond_item, parent, false);
        }
        // optInt gives 0 for a missing or non-numeric element, so such a cell shows 0 in both
        // texts.
        int money = diamonds.optInt(position);
        TextView diamondView = (TextView) convertView.findViewById(R.id.txt_cell_diamond);
        TextView moneyView = (TextView) convertView.findViewById(R.id.txt_cell_charge_money);
        // The coin count is the amount times the ratio; for example, an amount of 30 with a ratio
        // of 10 shows 300.
        diamondView.setText(mContext.getString(R.string.vip_price, money * recharge_ratio));
        moneyView.setText(mContext.getString(R.string.charge_cell_money, money));

        // Every styled element is set in both branches, because a recycled convertView may still
        // carry the selected look of another position.
        boolean selected = position == 0;
        if (selected) {
            selectedView = convertView;
        }
        convertView.findViewById(R.id.img_charge_item_choice).setVisibility(selected ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.rly_charge_view_cell_bg).setBackgroundResource(selected ? R.drawable.charge_item_select : R.drawable.charge_item_unselect);
        diamondView.setTextColor(mContext.getResources().getColor(selected ? R.color.business_charge_confirm : R.color.inke_color_100));
        moneyView.setTextColor(mContext.getResources().getColor(selected ? R.color.business_charge_confirm : R.color.inke_color_89));
        return convertView;
    }
}
