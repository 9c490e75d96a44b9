/*
 * Shows UserinfoData rows with a name, a showid and a checkbox. Ticking a box records the state in
 * map and calls jishuRenshu on the listener. setSelectItem changes a row from code and redraws it,
 * and getMap returns the live map itself, so callers read the current selection through it.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.data.UserinfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Checkbox list of users. Checked state is kept by adapter position in map, not in UserinfoData,
 * so setData starts a new list with nothing checked.
 */
public class QunshuaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<? extends UserinfoData> users;
    /**
     * Keyed by adapter position; setData clears it.
     */
    private Map<Integer,Boolean> map = new HashMap<>();
    private Context mContext;

    private LayoutInflater mInflater = null;
    private onQunshuaListener qunshuaListener;

    public QunshuaAdapter(Context context, ArrayList<? extends UserinfoData> lists) {
        mInflater = LayoutInflater.from(context);
        users = lists;
        mContext = context;
    }

    public void setOnQunshuaListener(onQunshuaListener listener) {
        qunshuaListener = listener;
    }

    public void setData(ArrayList<UserinfoData> lists) {
        users = lists;
        map.clear();
        notifyDataSetChanged();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.qunshua_item, parent, false);
        return new ItemHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final UserinfoData userinfoData = users.get(position);
        itemHolder.nicknameTxt.setText(userinfoData.name);
        itemHolder.showidTxt.setText(userinfoData.showid+"");

        // The listener is set before setChecked below, so when a recycled checkbox changes state
        // it records under this row's position, not the position it was last bound to. setChecked
        // fires the listener only when the value differs from the box's current state, so a bind
        // can also call jishuRenshu.
        itemHolder.selectUserChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                //用集合记录选中的item
                map.put(position, isChecked);
                if (qunshuaListener!=null) {
                    qunshuaListener.jishuRenshu();
                }
            }
        });

        // A row that has not been bound before starts unchecked, so map gains an entry for every
        // position that is bound.
        if (map.get(position) == null) {
            map.put(position, false);
        }
        itemHolder.selectUserChecked.setChecked(map.get(position).booleanValue());
    }

    /**
     * Stores the state and rebinds the row. The rebind's setChecked updates the box and, if the
     * state changes, fires the listener so that jishuRenshu is called.
     */
    public void setSelectItem(int position, Boolean selected) {
        map.put(position, selected);
        notifyItemChanged(position);
    }

    public Map<Integer, Boolean> getMap() {
        return map;
    }

    public interface onQunshuaListener
    {
        public void jishuRenshu();
    }

    public int getItemCount() {
        return users.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nicknameTxt;
        public TextView showidTxt;
        public CheckBox selectUserChecked;

        public ItemHolder(View itemView) {
            super(itemView);
            nicknameTxt = (TextView) itemView.findViewById(R.id.tv_nickname);
            showidTxt = (TextView) itemView.findViewById(R.id.tv_showid);
            selectUserChecked = (CheckBox) itemView.findViewById(R.id.selectUserChecked);
        }
    }
}
