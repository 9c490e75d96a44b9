/*
 * Shows search results as a grid, reading each cell's online count and cover image from a
 * JSONArray of objects. onCreateViewHolder hands each new holder the listener set at that moment.
 * A listener set after rows exist therefore reaches only holders created later. A click reports
 * the holder's layout position.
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
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "UserGridAdapter";

    /**
     * Must be non-null, because getItemCount calls length() on it directly.
     */
    private JSONArray users;
    private LayoutInflater mInflater;
    private OnCItemClickListner mItemClickListener;
    private Context mContext;

    public UserGridAdapter(Context context, JSONArray users) {
        this.mInflater = LayoutInflater.from(context);
        this.users = users;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return users.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.search_live_grid_item, parent, false);
        return new UserItemHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserItemHolder itemHolder = (UserItemHolder) holder;
        try {
            // A missing or mistyped cnum, roomName or image key throws, and the empty catch leaves
            // a recycled cell showing its previous contents.
            JSONObject kindObj = users.getJSONObject(position);
            int cnum = kindObj.getInt("cnum");
            String roomName = kindObj.getString("roomName");
            String image = kindObj.getString("image");

            // Prepending the empty string turns the int into text; passing the int alone would be
            // read as a string resource id.
            itemHolder.mOnlineNumTxt.setText(""+cnum);
            // A corner radius of 6 dp, converted to pixels for this device, with a margin of 0.
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(Utils.dip2px(mContext, 6), 0);
            Glide.with(mContext).asBitmap().apply(RequestOptions.bitmapTransform(roundedCornersTransformation))
                    .load("http://web.sample-live.example" + image).into(itemHolder.mPortraitImage);

        } catch (JSONException e) {

        }
    }

    public void setOnItemClickListener(OnCItemClickListner l) {
        mItemClickListener = l;
    }

    public class UserItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView mPortraitImage;
        public TextView mOnlineNumTxt;
        private OnCItemClickListner onCItemClickListner;
        public UserItemHolder(View itemView,OnCItemClickListner listner) {
            super(itemView);

            mPortraitImage = (ImageView) itemView.findViewById(R.id.sdv_portrait);
            mOnlineNumTxt = (TextView)itemView.findViewById(R.id.txt_count);
            this.onCItemClickListner = listner;
            // The whole cell is the click target, not just the portrait image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onCItemClickListner != null) {
                // The layout position can differ from the adapter position while data changes are
                // still pending.
                onCItemClickListner.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface OnCItemClickListner {
        void onItemClick(View view, int position);
    }
}
