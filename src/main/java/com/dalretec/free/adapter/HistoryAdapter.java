/*
 * Binds browse-history rows from a JSONArray into a single item layout: nickname, rounded poster,
 * a star level icon looked up by name, gender and live icons, signature and a date header. Because
 * the header depends on the previous array element as well, the grouping only reads correctly when
 * entries with the same date sit next to each other. Tapping a row wraps the entry's id in a
 * RoomItemData for the OnItemClickListener.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter for browse history with date group headers. A header shows only when an
 * item's date differs from that of the item before it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Each object must carry every key read in onBindViewHolder, since getInt and getString throw
     * on missing keys.
     */
    private JSONArray datas;
    private RoomItemEvent.OnItemClickListener onItemClickListener;

    public HistoryAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        datas = jsonArray;
    }

    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener mListener) {
        onItemClickListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_browse_history_item, viewGroup, false);
        return new HistoryItemHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final HistoryItemHolder historyItemHolder = (HistoryItemHolder) viewHolder;
        try {
            JSONObject obj = datas.getJSONObject(i);
            if (obj == null) {

                return;
            }

            // All keys are read before any view is touched, so one missing or mistyped key leaves
            // the whole row unbound. userid is final so the click listener can capture it.
            final int userid = obj.getInt("id");
            String nickname = obj.getString("nickname");
            int uid = obj.getInt("uid");
            int hostressLevel = obj.getInt("hostressLevel");
            int gender = obj.getInt("gender");
            int showid = obj.getInt("showid");
            int livestatus = obj.getInt("livestatus");
            String subject = obj.getString("signature");
            String portraitUrl = obj.getString("posterimg");
            String visitDate = obj.getString("date");

            historyItemHolder.nicknameTxt.setText(nickname);
            // Poster corners are rounded with radius Utils.dip2px(mContext, 2) and margin 0; the
            // poster path is appended to a fixed host.
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(
                    Utils.dip2px(mContext, 2), 0);
            RequestBuilder requestBuilder = Glide.with(mContext).asBitmap();
            RequestOptions requestOptions = new RequestOptions();
            requestBuilder.apply(RequestOptions.bitmapTransform(roundedCornersTransformation)).
                    load("http://web.media-host.example" + portraitUrl)
                    .into(historyItemHolder.mAavtarImg);
            // The level icon is found by drawable name, e.g. hostressLevel 3 looks up star_3;
            // getIdentifier returns 0 when no drawable has that name.
            String hlevelImgName = "star_" + hostressLevel;
            int res = mContext.getResources().getIdentifier(hlevelImgName, "drawable", mContext.getPackageName());
            historyItemHolder.mVLevelImg.setImageResource(res);
            // Any gender value other than 1 shows the female icon.
            if (gender == 1) {

                historyItemHolder.mGenderImg.setImageResource(R.drawable.global_icon_male);
            } else {

                historyItemHolder.mGenderImg.setImageResource(R.drawable.global_icon_female);
            }
            // Both branches set visibility, so a rebound holder never keeps the live indicator of
            // earlier data.
            if (livestatus == 1) {

                historyItemHolder.mLivingImg.setVisibility(View.VISIBLE);
            } else {

                historyItemHolder.mLivingImg.setVisibility(View.GONE);
            }

            // The header shows when the row before this one in the list has another date.
            if (i > 0 && datas.getJSONObject(i - 1).optString("date").equals(visitDate)) {

                historyItemHolder.mDateLayout.setVisibility(View.GONE);
            } else {
                historyItemHolder.mDateLayout.setVisibility(View.VISIBLE);
                historyItemHolder.mDateTxt.setText(visitDate);
            }
            // Blank or whitespace-only signatures show a fallback string resource instead.
            if (subject.trim().equals("")) {
                historyItemHolder.mDescTxt.setText(mContext.getResources().getString(R.string.shenmeyemeiyou));

            } else {
                historyItemHolder.mDescTxt.setText(subject);

            }

            // Only the entry's id is passed, as the string roomid, e.g. id 42 becomes "42"; the
            // other RoomItemData fields keep their defaults.
            historyItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (onItemClickListener != null) {

                        RoomItemData data = new RoomItemData();
                        data.roomid = "" + userid;
                        onItemClickListener.onItemClick(view, data);
                    }
                }
            });

        } catch (JSONException e) {

        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Each position is its own view type, so RecyclerView only hands a recycled holder back to the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the views of one history row so onBindViewHolder does no lookups.
     */
    public class HistoryItemHolder extends RecyclerView.ViewHolder {

        public TextView nicknameTxt;
        public ImageView mGenderImg, mVLevelImg, mAavtarImg, mLivingImg, mSendGiftImg;
        public LinearLayout mDateLayout;
        public TextView mDateTxt, mDescTxt;

        public HistoryItemHolder(View view) {
            super(view);
            nicknameTxt = view.findViewById(R.id.tv_nick);
            mGenderImg = view.findViewById(R.id.img_gender);
            mVLevelImg = view.findViewById(R.id.img_level);
            mDescTxt = view.findViewById(R.id.tv_sign);
            mAavtarImg = view.findViewById(R.id.portraits);
            mLivingImg = view.findViewById(R.id.iv_live);
            mSendGiftImg = view.findViewById(R.id.iv_gift);
            mDateTxt = view.findViewById(R.id.tv_time);
            mDateLayout = view.findViewById(R.id.ll_time);

        }
    }

}
