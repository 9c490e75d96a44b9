/*
 * Binds ranking rows from a JSON array into RecyclerView items, where each position becomes an
 * ItemHolder showing avatar, nickname, gender icon, level badge, amount text and rank number. The
 * public ctype string picks which level field is read and which amount label is used. setData only
 * swaps the array, so the caller must notify the adapter for the list to redraw.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜列表：每项 {uid, nickname, gender?, hostressLevel 或 vlevel, total}，按数组顺序排名。
 * ctype 为 "emceeRank"、"rqRank" 时是主播榜，否则（""、"richRank"）是贡献榜。
 */
public class GiftContributorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private JSONArray datas;
    private LayoutInflater mInflater;
    /**
     * Read on every bind, so a change takes effect only for rows bound afterwards.
     */
    public String ctype = "";

    public GiftContributorAdapter(Context context, JSONArray datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.datas = datas;
    }

    public void setData(JSONArray datas) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // 页面先建列表后取数据，datas 可能还是 null
        return datas == null ? 0 : datas.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.multi_gift_contributor_third_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        try {
            // A missing uid, total, nickname or level key throws here and skips the rest of the
            // binding, so a recycled holder keeps the content of its previous row.
            JSONObject itemObj = datas.getJSONObject(position);
            int uid = itemObj.getInt("uid");
            long total = itemObj.getLong("total");
            // Defaults to 1, the male icon, when gender is absent; any value other than 1 shows
            // the female icon.
            int gender = 1;
            if (itemObj.has("gender")) gender = itemObj.getInt("gender");
            // Rank comes purely from array order, so position 0 is shown as rank 1.
            int rank = position + 1;
            boolean hostRank = ctype.equals("emceeRank") || ctype.equals("rqRank");
            // For host ranks the badge comes from hostressLevel, so 5 becomes the drawable named
            // star_5; otherwise a vlevel of 5 becomes rich_5.
            String levelStr = hostRank ? "star_" + itemObj.getInt("hostressLevel") : "rich_" + itemObj.getInt("vlevel");

            itemHolder.mNicknameTxt.setText(itemObj.getString("nickname"));
            Glide.with(mContext)
                    .load("http://media.example/uc_server/avatar.php?uid=" + uid)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(itemHolder.mUserPortrait);
            // The label is rank_income for emceeRank, rank_renqi for rqRank and rank_contribution
            // for any other ctype, each formatted with total.
            int countRes = ctype.equals("emceeRank") ? R.string.rank_income : ctype.equals("rqRank") ? R.string.rank_renqi : R.string.rank_contribution;
            itemHolder.mCoinCountTxt.setText(mContext.getString(countRes, total));
            // getIdentifier returns 0 when no drawable has that name, and setImageResource(0)
            // leaves the image empty.
            itemHolder.mNobleLevelImg.setImageResource(mContext.getResources().getIdentifier(levelStr, "drawable", mContext.getPackageName()));
            // 前几名的徽章按名次取 room_toplist_left_lv<名次>，没有的为 0，不显示
            itemHolder.mUserTop.setImageResource(mContext.getResources().getIdentifier("room_toplist_left_lv" + rank, "drawable", mContext.getPackageName()));
            itemHolder.mRankTxt.setText(rank + "");
            itemHolder.mGenderImg.setImageResource(gender == 1 ? R.drawable.global_icon_male : R.drawable.global_icon_female);
        } catch (JSONException e) {

        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView mUserPortrait;
        public TextView mNicknameTxt;
        public ImageView mNobleLevelImg;
        public ImageView mGenderImg;
        public TextView mCoinCountTxt;
        public ImageView mUserTop;
        public TextView mRankTxt;

        public ItemHolder(View view) {
            super(view);
            mUserPortrait = view.findViewById(R.id.user_portrait);
            mNicknameTxt = view.findViewById(R.id.tv_username);
            mGenderImg = view.findViewById(R.id.img_gender);
            mNobleLevelImg = view.findViewById(R.id.img_level);
            mCoinCountTxt = view.findViewById(R.id.txt_coin_count);
            mRankTxt = view.findViewById(R.id.txt_rank);
            mUserTop = view.findViewById(R.id.user_top);
        }
    }
}
