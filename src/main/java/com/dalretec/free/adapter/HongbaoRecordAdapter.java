/*
 * Lists red-packet records from a JSONArray, one row per packet: the sender's name with its show
 * id, the send time, and how many parts have been claimed out of the total. Tapping a row hands
 * that row's whole JSONObject to the listener set through setOnItemClickListener. That listener
 * has to be set before any row is clicked, because the click handler calls it without a null
 * check.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each element needs nickname, hongbaoid, num, dateline, showid and syNum. All of them are
     * read before any view is touched, so if one is missing the row gets no text and no click
     * handler from that bind.
     */
    private JSONArray datas;

    private Context mContext;

    private RoomItemEvent.OnHongbaoRecordClickListener mOnItemClickListener; //列表的事件

    public void setOnItemClickListener(RoomItemEvent.OnHongbaoRecordClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public HongbaoRecordAdapter(Context context, JSONArray datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public class HongbaoHolder extends RecyclerView.ViewHolder {
        public TextView  mNicknameTextView;
        public TextView  mMoneyTextView;
        public TextView  mTimeTxt;
        public LinearLayout mShouqiWang;

        public HongbaoHolder(View itemView) {
            super(itemView);
            mNicknameTextView = (TextView) itemView.findViewById(R.id.item_bill_title);
            mMoneyTextView = (TextView) itemView.findViewById(R.id.item_bill_num);
            mTimeTxt = (TextView) itemView.findViewById(R.id.item_bill_memo);
            mShouqiWang = (LinearLayout) itemView.findViewById(R.id.ll_shouqiwang);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hongbao_list_record_item, viewGroup, false);
        return new HongbaoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            final JSONObject itemobj = datas.getJSONObject(i);
            String nickname = itemobj.getString("nickname");
            int hongbaoid = itemobj.getInt("hongbaoid");
            int num = itemobj.getInt("num");
            int dateline = itemobj.getInt("dateline");
            int showid = itemobj.getInt("showid");
            int syNum = itemobj.getInt("syNum");

            HongbaoHolder hongbaoHolder = (HongbaoHolder) viewHolder;
            // Converts seconds to milliseconds, widened to long first so that large timestamps
            // don't overflow int.
            hongbaoHolder.mTimeTxt.setText(DateUtil.getHongbaoTime((long) dateline * 1000));
            hongbaoHolder.mNicknameTextView.setText(nickname + "(" + showid + ")");
            // syNum is shown as the claimed count and num as the total; for example, syNum 3 and
            // num 10 read as 3 claimed out of 10.
            hongbaoHolder.mMoneyTextView.setText("已领取" + syNum + "个，共" + num + "个");

            // The handler captures this bind's itemobj, so a click reports the data the row was
            // last bound with.
            hongbaoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, itemobj);
                }
            });
        }catch (JSONException e){
        }
    }

    @Override
    public int getItemCount() {
        return this.datas.length();
    }

    /**
     * Each position is its own view type, so a holder is only reused for that same position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }


}
