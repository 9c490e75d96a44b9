/*
 * Feeds a grid of Gift entries to an AdapterView and keeps one cell highlighted as selected.
 * getView binds each cell through a GiftViewHolder cached in the view's tag and loads the icon
 * with rounded corners through Glide. It paints the pressed drawable on the shade view when the
 * cell's gift id equals selectedGift's. selectedGift decides which row is painted when cells are
 * rebound, and selectedView points at the holder last painted, so updateItem can clear that cell
 * before highlighting another and unSelected can clear both.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.Gift;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

@SuppressWarnings("SpellCheckingInspection")
public class GridGiftAdapter extends BaseAdapter {
    /**
     * Null means no cell is painted on bind; only its id is compared with the rows.
     */
    public Gift selectedGift;
    private ArrayList<Gift> gifts;
    private Context mContext;
    private RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener;
    /**
     * Set by updateItem and getView; its shade is the one cleared before another cell is
     * highlighted.
     */
    private GiftViewHolder selectedView;

    public void setOnGiftItemClickListener(RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener) {
        this.onGiftItemClickListener = onGiftItemClickListener;
    }

    public GridGiftAdapter(ArrayList<Gift> giftItems, Context context) {
        gifts = giftItems;
        mContext = context;
    }

    public void unSelected() {
        selectedGift = null;
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                selectedView.mGiftWallItemShade.setBackground(null);
            } else {
                selectedView.mGiftWallItemShade.setBackgroundDrawable(null);
            }
        }


    }

    /**
     * Moves the highlight to a tapped cell: the previous holder's shade is cleared, then the
     * holder in contentView's tag gets the pressed drawable and becomes selectedView. contentView
     * must come from getView, since its tag is cast to GiftViewHolder. selectedGift is left
     * unchanged, so the highlight survives rebinding only if setSelectedGift is also called.
     */
    public void updateItem(int position, View contentView) {

        if (selectedView != null) {

            Log.e("view......", contentView.toString() + "," + selectedView.toString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                selectedView.mGiftWallItemShade.setBackground(null);
            } else {
                selectedView.mGiftWallItemShade.setBackgroundDrawable(null);
            }

        }

        Log.e("gift:", position + "," + gifts.size() + selectedView);

        if (position > gifts.size()) return;

        GiftViewHolder holder = (GiftViewHolder) contentView.getTag();
        Log.e("gift:", position + "," + gifts.size() + holder.gift.name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            holder.mGiftWallItemShade.setBackground(mContext.getResources().getDrawable(R.drawable.gift_wall_item_pressed, null));
        } else {
            holder.mGiftWallItemShade.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gift_wall_item_pressed));
        }
        selectedView = holder;


    }

    public void setSelectedGift(Gift gift) {

        this.selectedGift = gift;

    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Gift getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder giftViewHolder;
        // 声明用于返回的数据
        View giftItemView = convertView;
        // A recycled convertView already carries its GiftViewHolder in the tag, so findViewById
        // runs only on first inflation.
        if (convertView == null) {
            // 通过LayoutInflater将xml中定义的视图实例化到一个View中
            LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());
            giftItemView = inflater.inflate(R.layout.layout_gift_page_item, parent, false);
            giftViewHolder = new GiftViewHolder(giftItemView);
            giftItemView.setTag(giftViewHolder);
        } else {
            giftViewHolder = (GiftViewHolder) giftItemView.getTag();
        }
        // Cleared first because a recycled cell may still show the highlight of the gift it held
        // before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            giftViewHolder.mGiftWallItemShade.setBackground(null);
        } else {
            giftViewHolder.mGiftWallItemShade.setBackgroundDrawable(null);
        }
        giftViewHolder.gift = gifts.get(position);
        giftViewHolder.mGiftNameTxt.setText(gifts.get(position).name);

        // Entries whose cid is "0" get the count appended, e.g. name Rose with num 5 shows Rose*5;
        // the equals call needs a non-null cid.
        if (gifts.get(position).cid.equals("0")) {
            giftViewHolder.mGiftNameTxt.setText(gifts.get(position).name + "*" + gifts.get(position).num);

        }
        giftViewHolder.mGiftPriceTxt.setText("" + gifts.get(position).price);

        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(
                Utils.dip2px(mContext, 6), 0);
        RequestBuilder requestBuilder = Glide.with(mContext).asBitmap();
        RequestOptions requestOptions = new RequestOptions();
        // The icon path is appended to a fixed host. Starting a new Glide load into the same
        // ImageView replaces the earlier request, so a recycled cell does not keep the previous
        // gift's icon.
        requestBuilder.apply(RequestOptions.bitmapTransform(roundedCornersTransformation)).
                load("http://web.media-host.example" + gifts.get(position).icon)
                .into(giftViewHolder.mGiftIconImg);
        // Rebinding the selected row makes its holder selectedView again, so updateItem and
        // unSelected clear the cell that actually shows the highlight.
        if (selectedGift != null && selectedGift.id == gifts.get(position).id) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                giftViewHolder.mGiftWallItemShade.setBackground(mContext.getResources().getDrawable(R.drawable.gift_wall_item_pressed, null));
            } else {
                giftViewHolder.mGiftWallItemShade.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gift_wall_item_pressed));
            }
            Log.e("getView", position + "," + gifts.get(position).name);
            selectedView = giftViewHolder;


        }
        return giftItemView;
    }

    /**
     * Sets num on the first gift with giftId and stops; an unknown id changes nothing, and the
     * shown text only changes once getView rebinds that cell.
     */
    public void setGiftNumber(int giftId, int num) {
        for (int i = 0; i < gifts.size(); i++) {

            if (gifts.get(i).id == giftId) {
                gifts.get(i).num = num;
                break;
            }
        }

    }

    public class GiftViewHolder {
        public View mView;
        public Gift gift;
        public ImageView mGiftIconImg;
        public TextView mGiftNameTxt;
        private TextView mGiftPriceTxt;
        public RelativeLayout mGiftItem;
        private View mGiftWallItemShade;

        public GiftViewHolder(View view) {
            this.mView = view;

            mGiftIconImg = view.findViewById(R.id.img_gift_icon);
            mGiftNameTxt = view.findViewById(R.id.txt_gift_name);
            mGiftItem = view.findViewById(R.id.gift_wall_container);
            mGiftWallItemShade = view.findViewById(R.id.gift_wall_item_shade);
            mGiftPriceTxt = view.findViewById(R.id.txt_gift_value);
        }
    }
}
