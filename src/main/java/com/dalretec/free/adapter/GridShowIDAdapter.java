/*
 * Renders a RecyclerView from a JSONArray in which every object carries an int "type" that picks
 * one of four row kinds: 1 and 2 are section titles, 3 is an id the user holds, and any other
 * value is an id shown with a price. getItemViewType reads that field, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the holder to the same kind and fills it from
 * the object. Both id row kinds report the tapped id through the OnCarItemClickListener; the
 * priced row does so only from the confirmation dialog's click callback.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridShowIDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each object needs an int "type"; which other keys are read (name, num, showid, price)
     * depends on that type.
     */
    private JSONArray showids;
    private RoomItemEvent.OnCarItemClickListener onItemClickListener;
    public void setOnItemClickListener(RoomItemEvent.OnCarItemClickListener mListener){

        onItemClickListener = mListener;
    }

    public GridShowIDAdapter(Context context,JSONArray array) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        showids = array;
    }

    @Override
    public int getItemCount() {
        return showids.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        View rootView;
        // These numbers must match those read in getItemViewType; 0, returned when the type cannot
        // be read, falls through to the priced-id layout.
        if (type == 1) {
            rootView = mInflater.inflate(R.layout.fragment_shop_title_item, viewGroup, false);
            holder = new ShowIDTitleHolder(rootView);
        } else if (type == 2) {
            rootView = mInflater.inflate(R.layout.fragment_shop_myshowid_title_item, viewGroup, false);
            holder = new MyShowIDTitleHolder(rootView);
        } else if (type == 3) {
            rootView = mInflater.inflate(R.layout.fragment_shop_myshowid_item, viewGroup, false);
            holder = new MyShowIDItemHolder(rootView);
        } else {
            rootView = mInflater.inflate(R.layout.fragment_shop_showid_item, viewGroup, false);
            holder = new ShowIDItemHolder(rootView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A missing or mistyped key throws JSONException, which is caught here, so the rest of the
        // binding for that row is skipped.
        try {

            JSONObject obj = showids.getJSONObject(position);
            int type = obj.getInt("type");

            if(type == 1){

                String name = obj.getString("name");
                // The cast holds because onCreateViewHolder built this holder from the same type
                // value via getItemViewType.
                ShowIDTitleHolder titleHolder = (ShowIDTitleHolder) holder;
                titleHolder.titleTxt.setText(name);
            }else if(type == 2){

                String name = obj.getString("name");
                int num = obj.getInt("num");
                MyShowIDTitleHolder titleHolder = (MyShowIDTitleHolder) holder;
                titleHolder.titleTxt.setText(name);
                // With num 0 the count view gets a fixed text; any other count hides the view.
                if(num == 0){

                    titleHolder.numTxt.setText("暂无");
                }else{
                    titleHolder.numTxt.setVisibility(View.GONE);
                }
            }else if(type == 3){
                // showid is never reassigned, so the anonymous click listener below can capture
                // it.
                int showid = obj.getInt("showid");

                MyShowIDItemHolder myShowIDItemHolder = (MyShowIDItemHolder) holder;
                myShowIDItemHolder.mShowIDTxt.setText("" + showid);

                // The id already in use is shown as applied and disabled; any other owned id can be
                // applied, also on a recycled holder.
                if(showid == ((YChatApplication) mContext.getApplicationContext()).getShowid()){
                    myShowIDItemHolder.mBuyBtn.setEnabled(false);
                    myShowIDItemHolder.mBuyBtn.setText(R.string.now_apply);
                }else{
                    myShowIDItemHolder.mBuyBtn.setEnabled(true);
                    myShowIDItemHolder.mBuyBtn.setText("使用");
                }
                // A new listener replaces the old one on every bind, so a recycled button reports
                // the id of the row it now shows.
                myShowIDItemHolder.mBuyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onItemClickListener != null) {

                            onItemClickListener.onItemClick(v, showid);
                        }

                    }
                });

            }
            else{
                int showid = obj.getInt("showid");
                int price = obj.getInt("price");
                ShowIDItemHolder showIDItemHolder = (ShowIDItemHolder) holder;
                showIDItemHolder.mShowIDTxt.setText("" + showid);
                // The credit-name string resource follows the number with no space, e.g. price 500
                // shows 500 followed by that resource's text.
                showIDItemHolder.mPriceTxt.setText(price + mContext.getString(R.string.credit_name));


                // Tapping opens a confirmation dialog first; cancelling does nothing, and the
                // listener is only called from the dialog's OnClickListener.
                showIDItemHolder.mBuyBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // v is final so the dialog callback, which runs after this onClick has
                        // returned, can still pass the tapped view on.
                        MyAlertDialog.getInstance(mContext).setmOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                }
                        ).setmOnClickListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        if (onItemClickListener != null) {

                                            onItemClickListener.onItemClick(v, showid);
                                        }
                                    }
                                }
                        ).show("系统提示", "您确定购买靓号《" + showid +"》吗？",2);
                    }
                });
            }

        } catch (JSONException e) {

        }


    }

    /**
     * Reads the same "type" field onBindViewHolder uses; a failed read yields 0, which maps to the
     * priced-id holder.
     */
    @Override
    public int getItemViewType(int position) {


        int type = 0;
        try {
            JSONObject obj = showids.getJSONObject(position);
            type = obj.getInt("type");
        } catch (JSONException e) {

        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ShowIDTitleHolder extends RecyclerView.ViewHolder {

        public TextView titleTxt;

        public ShowIDTitleHolder(View itemView) {
            super(itemView);
            titleTxt = itemView.findViewById(R.id.tv_title);
        }
    }

    public class MyShowIDTitleHolder extends RecyclerView.ViewHolder {

        public TextView titleTxt,numTxt;

        public MyShowIDTitleHolder(View itemView) {
            super(itemView);
            titleTxt = itemView.findViewById(R.id.tv_title);
            numTxt = itemView.findViewById(R.id.num);
        }
    }

    public class ShowIDItemHolder extends RecyclerView.ViewHolder {

        public TextView mShowIDTxt, mPriceTxt;
        public TextView mBuyBtn;

        public ShowIDItemHolder(View itemView) {
            super(itemView);
            mShowIDTxt = itemView.findViewById(R.id.txt_cute_num_item_num);
            mPriceTxt = itemView.findViewById(R.id.txt_cute_num_item_price);
            mBuyBtn = itemView.findViewById(R.id.btn_cute_num_item_buy);
        }
    }

    /**
     * Holder for type 3 rows; it shares the number view id with ShowIDItemHolder but looks up a
     * different button id.
     */
    public class MyShowIDItemHolder extends RecyclerView.ViewHolder {

        public TextView mShowIDTxt;
        public TextView mBuyBtn;

        public MyShowIDItemHolder(View itemView) {
            super(itemView);
            mShowIDTxt = itemView.findViewById(R.id.txt_cute_num_item_num);
            mBuyBtn = itemView.findViewById(R.id.btn_cute_num_item_apply);
        }
    }
}
