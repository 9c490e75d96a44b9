/*
 * Renders a JSONArray as a RecyclerView list that mixes header rows with ranked user rows.
 * getItemViewType maps an element whose type is header to view type 1 and every other element to
 * 0. onCreateViewHolder inflates the title or ranking layout to match, and onBindViewHolder reads
 * the matching fields from the same element. Header rows show a name and a circular picture, while
 * ranking rows show a nickname, an avatar fetched by uid, a count, a rank badge, a level badge and
 * a gender icon. Parse errors are caught, so a malformed element leaves its row's views as they
 * were instead of stopping the list.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RoomItemEvent.OnItemClickListener {
    private static final String TAG = "GridAdapter";
    private Context mContext;
    private JSONArray mGoodsArray;
    private LayoutInflater mInflater;
    public int itemHeight = 0;
    private RoomItemEvent.OnItemClickListener mOnItemClickListener;

    public WeekStarAdapter(Context context, JSONArray goodsArray) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mGoodsArray = goodsArray;
    }

    @Override
    public void onItemClick(View view, RoomItemData item) {
    }

    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One row per array element, headers included.
        return mGoodsArray.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType: 1 for header elements, and 0 for all others,
        // including elements whose type cannot be read.
        if (viewType == 1) {
            View view = mInflater.inflate(R.layout.weekstar_title, parent, false);
            holder = new TitleItemHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.multi_gift_contributor_third_item, parent, false);
            holder = new Top2ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's own view type, so each cast below matches the holder that was created
        // for it.
        int viewType = holder.getItemViewType();
        try{
            if (viewType == 1) {
                JSONObject headerObj = mGoodsArray.getJSONObject(position);
                String tname = headerObj.getString("name");
                String tpic = headerObj.getString("pic");
                ((TitleItemHolder)holder).tvTitle.setText(tname);
                Glide.with(mContext)
                        .load("http://media.example" +tpic)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(((TitleItemHolder) holder).icon);
            }else {
                // Every required field (all except gender) is read before any view is touched, so
                // a missing one throws before the row changes.
                JSONObject itemObj = mGoodsArray.getJSONObject(position);
                String nickname = itemObj.getString("nickname");
                int userId = itemObj.getInt("uid");
                // read only so that a missing or non-numeric field skips the item
                itemObj.getInt("userid");
                itemObj.getInt("showid");
                int hostressLevel = itemObj.getInt("hostressLevel");
                int pieces = itemObj.getInt("shuliang");
                int gender = 1;
                // gender defaults to 1 when absent, which selects the male icon; any other value
                // shows the female icon.
                if (itemObj.has("gender")) gender = itemObj.getInt("gender");
                int rank = itemObj.getInt("order");
                // hostressLevel 4 selects drawable star_4; getIdentifier yields 0 when no such
                // drawable exists.
                String levelStr = "star_" + hostressLevel;
                int levelResId = mContext.getResources().getIdentifier(levelStr, "drawable", mContext.getPackageName());
                ((Top2ItemHolder) holder).mNicknameTxt.setText(nickname);
                // The avatar is requested by uid from a fixed endpoint, not taken from a field of
                // the element.
                String avatar = "http://media.example/uc_server/avatar.php?uid="+userId;
                Glide.with(mContext)
                        .load(avatar)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(((Top2ItemHolder) holder).mUserPortrait);
                ((Top2ItemHolder) holder).mCoinCountTxt.setText("获得："+pieces+"个");
                // The rank badge is looked up by name, so order 2 gives room_toplist_left_lv2, and
                // the same number is also shown as text.
                int resId = mContext.getResources().getIdentifier("room_toplist_left_lv" + rank, "drawable", mContext.getPackageName());
                ((Top2ItemHolder) holder).mUserTop.setImageResource(resId);
                ((Top2ItemHolder) holder).mRankTxt.setText(rank + "");
                ((Top2ItemHolder) holder).mNobleLevelImg.setImageResource(levelResId);
                if (gender==1) {
                    ((Top2ItemHolder) holder).mGenderImg.setImageResource(R.drawable.global_icon_male);
                } else {
                    ((Top2ItemHolder) holder).mGenderImg.setImageResource(R.drawable.global_icon_female);
                }
            }
        } catch(JSONException e) {

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Any JSONException, such as a missing type field or an out-of-range index, falls through
        // to 0, so such elements are treated as ranking rows.
        try{
            JSONObject itemObj = mGoodsArray.getJSONObject(position);
            String type = itemObj.getString("type");
            if (type.equals("header")) {
                return 1;
            }
        } catch(JSONException ex) {

        }
        return 0;
    }
    /**
     * Holder for header rows (view type 1).
     */
    public class TitleItemHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ImageView icon;
        public TitleItemHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            icon = view.findViewById(R.id.icon);
        }
    }
    /**
     * Holder for ranking rows (view type 0). Its views are looked up once here and filled on each
     * bind.
     */
    public class Top2ItemHolder extends RecyclerView.ViewHolder {
        public ImageView mUserPortrait;
        public TextView mNicknameTxt;
        public ImageView mNobleLevelImg;
        public ImageView mGenderImg;
        public TextView mCoinCountTxt;
        public ImageView mUserTop;
        public TextView mRankTxt;
        public Top2ItemHolder(View view) {
            super(view);
            mUserPortrait = view.findViewById(R.id.user_portrait);
            mNicknameTxt = view.findViewById(R.id.tv_username);
            mGenderImg = view.findViewById(R.id.img_gender);
            mNobleLevelImg = view.findViewById(R.id.img_level);
            mCoinCountTxt = view.findViewById(R.id.txt_coin_count);
            mRankTxt = view.findViewById(R.id.txt_rank);
            mUserTop = view.findViewById(R.id.user_top);        }
    }
}
