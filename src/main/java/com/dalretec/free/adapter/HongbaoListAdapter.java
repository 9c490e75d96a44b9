/*
 * Shows a list of red-packet claim rows from a JSONArray, each with an avatar, the name with its
 * show id, the claim time and the amount. The constructor can scan the whole array once to find
 * the row with the largest "xiubi" amount and remember its index. Binding then hides the
 * ll_shouqiwang badge on every other row. Each position gets its own view type, so a holder is
 * only reused for the row it was built for.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.dalretec.free.utils.DateUtil;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each element must hold nickname, uid, xiubi, dateline and showid. If any of them is missing,
     * onBindViewHolder swallows the JSONException before any view is set, so the row is left
     * unfilled.
     */
    private JSONArray datas;

    private Context mContext;
    private int type = 1;
    /**
     * Stays -1 when the scan is not requested, so no position matches it and the badge is hidden
     * on every row.
     */
    private int maxIndex = -1;

    public HongbaoListAdapter(Context context, JSONArray datas, Boolean needfindMax) {
        this.mContext = context;
        this.datas = datas;
        if (needfindMax){
            //找出最大值得索引项
            this.maxIndex = getMaxIndex();
        }

    }

    public void setType(int type) {
        this.type = type;
    }

    //找出最大值索引
    private int getMaxIndex() {
        // Ties keep the earliest row because the comparison is strict; for example, amounts 5, 9,
        // 9 give index 1. An empty array, or one whose amounts are all 0 or below, gives 0. A
        // malformed element ends the scan and returns the best index found before it.
        int index = 0;
        long max = 0;
        try{
            for (int i=0; i < datas.length(); i++){
                JSONObject tempSubObj = datas.getJSONObject(i);
                long xiubi = tempSubObj.getLong("xiubi");
                if (xiubi > max){
                    max = xiubi;
                    index = i;
                }
            }
        }catch (JSONException e){
        }
        return index;
    }

    public class HongbaoHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatarImageView;
        public TextView  mNicknameTextView;
        public TextView  mMoneyTextView;
        public TextView  mTimeTxt;
        public LinearLayout mShouqiWang;

        public HongbaoHolder(View itemView) {
            super(itemView);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar);
            mNicknameTextView = (TextView) itemView.findViewById(R.id.item_bill_title);
            mMoneyTextView = (TextView) itemView.findViewById(R.id.item_bill_num);
            mTimeTxt = (TextView) itemView.findViewById(R.id.item_bill_memo);
            mShouqiWang = (LinearLayout) itemView.findViewById(R.id.ll_shouqiwang);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hongbao_list_item, viewGroup, false);
        return new HongbaoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            JSONObject itemobj = datas.getJSONObject(i);
            String nickname = itemobj.getString("nickname");
            int uid = itemobj.getInt("uid");
            Long xiubi = itemobj.getLong("xiubi");
            int dateline = itemobj.getInt("dateline");
            int showid = itemobj.getInt("showid");

            HongbaoHolder hongbaoHolder = (HongbaoHolder) viewHolder;
            // dateline is in seconds and is widened to long before the multiplication, which
            // avoids int overflow; for example, 1,500,000,000 × 1000 is beyond the int range.
            hongbaoHolder.mTimeTxt.setText(DateUtil.getHongbaoTime((long) dateline * 1000));
            hongbaoHolder.mNicknameTextView.setText(nickname + "(" + showid + ")");

            // The corner radius is 4dp with no margin, and the avatar is requested by uid and
            // rounded before it is shown.
            RoundedCornersTransformation roundTrans = new RoundedCornersTransformation(Utils.dip2px(mContext, 4),0);
            int size = Utils.dip2px(mContext, 50);
            RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
            new RequestOptions().override(size,size);
            builder.apply(RequestOptions.bitmapTransform(roundTrans)).load("http://web.hall.example/uc_server/avatar.php?uid=" + uid).into(hongbaoHolder.mAvatarImageView);
            hongbaoHolder.mMoneyTextView.setText(xiubi + "钻石");
            // Only rows other than the max row change visibility; the max row keeps the layout's
            // default.
            if (i != maxIndex){
                hongbaoHolder.mShouqiWang.setVisibility(View.INVISIBLE);
            }
        }catch (JSONException e){
        }
    }

    @Override
    public int getItemCount() {
        return this.datas.length();
    }

    /**
     * Returning the position makes every row a distinct view type, so a holder whose badge was
     * hidden is never rebound to a different position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }


}
