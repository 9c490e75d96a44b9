/*
 * Binds a list of RoomInfoData into fixed-height grid cells. onCreateViewHolder inflates a cell
 * and sizes it from the public itemHeight. onBindViewHolder fills in the name, distance and level
 * star, rounds the cell's background bitmap through getRoundedCornerBitmap, and loads the room
 * image through Glide with rounded corners. It also wires a click that hands a RoomItemData to the
 * listener given to setOnItemClickListener. itemHeight must be assigned before any holder is
 * created, because the cell and ItemHolder's avatar area read it only at creation.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.RoomInfoData;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.Utils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NearbyGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RoomItemEvent.OnItemClickListener {

    /**
     * Height in pixels of each cell's avatar area; the whole cell gets this plus
     * Utils.dip2px(mContext, 24). It is read only when a holder is created, so changing it later
     * does not resize holders that already exist.
     */
    public int itemHeight = 0;
    private LayoutInflater mInflater = null;
    private Context mContext;
    private RoomItemEvent.OnItemClickListener mOnItemClickListener;
    private View mHeaderView;

    private List<RoomInfoData> mGoodsArray;

    private static final String TAG = "GridAdapter";

    public NearbyGridAdapter(Context context, List<RoomInfoData> lists) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGoodsArray = lists;
    }

    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Only stores the view and signals a change; getItemCount and onBindViewHolder never account
     * for a header, so the header is not drawn by this adapter.
     */
    public void setmHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }


    public int getItemViewType(int position) {
        return 0;
    }


    public int getItemCount() {
        return mGoodsArray.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.item_hall_fujin_grid, parent, false);
        // Sizing example: with itemHeight 300 and Utils.dip2px(mContext, 24) returning 48,
        // ItemHolder sets the avatar area to 300 and the line below makes the cell 348, leaving 48
        // for the rest of the cell.
        ItemHolder holder = new ItemHolder(view);
        // 重置高度
        view.getLayoutParams().height = itemHeight + Utils.dip2px(mContext, 24);
        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemHolder itemHolder = (ItemHolder) holder;
        // A fresh RoomItemData is built on every bind and captured by the click listener below, so
        // a recycled cell reports the room it currently shows.
        final RoomInfoData goods = mGoodsArray.get(position);
        String name = goods.roomName;
        String collect = goods.cnum + "";
        String evaluate = goods.rolenum + "";
        String url = goods.image;

        final RoomItemData itemData = new RoomItemData();
        itemData.roomid = goods.roomID+"";
        itemData.roomname = name;
        itemHolder.tv_roomname.setText(name);
        itemHolder.mDistanceTxt.setText(goods.distanceStr);

        //设置用户等级星星图片
        String myLevelImg = "star_" + goods.level;
        // Looks up a drawable by name, so level 3 gives star_3; getIdentifier returns 0 when no
        // drawable has that name.
        int resID = mContext.getResources().getIdentifier(myLevelImg, "drawable", mContext.getPackageName());
        itemHolder.mMyLevelImg.setImageResource(resID);

        // The cast requires the shadow layout's background to be a BitmapDrawable. Because the
        // rounded result is set back as the background, a recycled holder rounds its already
        // rounded bitmap again on the next bind.
        BitmapDrawable bd = (BitmapDrawable) itemHolder.ll_item_shadow.getBackground();
        Bitmap bitmap = bd.getBitmap();
        Bitmap roundBitmap = getRoundedCornerBitmap(bitmap, Utils.dip2px(mContext, 6.0F));//设置圆角的弧度
        // The new drawable is installed with setBackground from Android N on and with
        // setBackgroundDrawable below that.
        BitmapDrawable bd1 = new BitmapDrawable(mContext.getResources(), roundBitmap);
        // 添加圆角背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemHolder.ll_item_shadow.setBackground(bd1);
        } else {
            itemHolder.ll_item_shadow.setBackgroundDrawable(bd1);
        }
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(Utils.dip2px(mContext, 6.0F), 0);
        RequestBuilder<Bitmap> original = Glide.with(mContext).asBitmap();
        RequestOptions override = new RequestOptions().override(320, 240);
        // The image path from RoomInfoData is appended to a fixed host prefix. Glide decodes it as
        // a bitmap, rounds its corners with the same radius as the background and loads it into
        // iv_pic.
        original.apply(RequestOptions.bitmapTransform(transformation)).load("http://media.example"+url).into(itemHolder.iv_pic);
        // The click listener is replaced on every bind, and a click does nothing when no listener
        // was set through setOnItemClickListener.
        itemHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "________________________" + itemData.roomname);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, itemData);
                    Log.v(TAG, "________________________" + itemData.roomname);
                }

            }
        });
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout ll_item;
        public ImageView iv_pic;
        public TextView tv_roomname;
        public LinearLayout ll_item_shadow;
        public RelativeLayout avatar_layout;
        public TextView mDistanceTxt;
        public ImageView mMyLevelImg;

        public ItemHolder(View itemView) {
            super(itemView);
            ll_item = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_roomname = (TextView) itemView.findViewById(R.id.tv_roomname);
            ll_item_shadow = (LinearLayout) itemView.findViewById(R.id.ll_item_shadow);
            avatar_layout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
            // Reads the outer adapter's itemHeight at creation time, which is why it must be set
            // before the RecyclerView creates holders.
            avatar_layout.getLayoutParams().height = itemHeight;
            mDistanceTxt = (TextView) itemView.findViewById(R.id.distance_tv);
            mMyLevelImg = (ImageView) itemView.findViewById(R.id.img_my_level);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 处理图片圆角的关键方法
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {

        // Draws an opaque rounded rectangle onto a transparent ARGB_8888 canvas the size of the
        // source. It then draws the source with SRC_IN, so the source is kept only where the
        // rectangle is and the corners stay transparent. Only the paint colour's alpha matters
        // under SRC_IN, and the result is a new bitmap.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        //得到画笔
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public void onItemClick(View view, RoomItemData data) {

    }
}
