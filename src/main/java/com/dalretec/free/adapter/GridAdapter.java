/*
 * Binds a JSON array of rooms to grid cells of a fixed height, each showing a name, a count and a
 * remote image with rounded corners. Each bind builds a RoomItemData from the row's JSON and
 * captures it in click listeners, which forward it to the item or yinshen listener set by the
 * caller. The data, header view, itemHeight and yinshenFlag are all set from outside. setData does
 * not notify, so the caller must refresh the list after calling it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RoomItemEvent.OnItemClickListener  {
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mGoodsArray;
    /**
     * Read when each holder is created, so set it before the first layout; 0 gives zero-height
     * cells.
     */
    public int itemHeight = 0;
    private View mHeaderView;
    /**
     * Read on every bind; after changing it, rebind the rows to show or hide the yinshen layer.
     */
    public boolean yinshenFlag=false;
    private static final String TAG="GridAdapter";
    public void setOnItemYinshenClickListener(RoomItemEvent.OnItemYinshenClickListener onItemYinshenClickListener) {
        mOnItemYinshenClickListener = onItemYinshenClickListener;
    }

    private RoomItemEvent.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    private RoomItemEvent.OnItemYinshenClickListener mOnItemYinshenClickListener;
    public GridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the view and reports a change; getItemCount does not count a header.
     */
    public void setmHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        notifyDataSetChanged();
    }

    public void setData(JSONArray data) {
        // Stores the array as given without notifying; a null array gives zero items.
        mGoodsArray = data;
    }

    @Override
    public int getItemCount() {
        return mGoodsArray != null ? mGoodsArray.length() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_hall_grid, viewGroup, false);
        ItemHolder holder = new ItemHolder(view);

        // Overrides the inflated layout height with itemHeight pixels, so every cell in the grid
        // gets the same height.
        view.getLayoutParams().height = this.itemHeight;

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        ItemHolder holder = (ItemHolder)itemHolder;
        try {
            JSONObject item = mGoodsArray.getJSONObject(position);
            String roomname=item.getString("roomName");
            String roomnum= item.getString("cnum");
            // The value is not kept, but a missing rolenum key still throws and ends binding for
            // the row.
            item.getString("rolenum");
            String roomImage=item.getString("image");
            final RoomItemData  itemData=new RoomItemData();
            itemData.roomid=item.getString("roomID");
            itemData.roomname=roomname;
            itemData.type="duorenyule";
            holder.tv_roomname.setText(roomname);
            holder.tv_onlinenum.setText(roomnum);
            if(yinshenFlag){
                holder.yinshenLayout.setVisibility(View.VISIBLE);
            }else{
                holder.yinshenLayout.setVisibility(View.GONE);
            }
            // Takes the cell's current background, which must be a BitmapDrawable, and replaces it
            // with a rounded copy; a ClassCastException here is not caught by the JSONException
            // handler. On a recycled holder the background is already the rounded copy from the
            // previous bind, and it is rounded again.
            Bitmap bitmap =  ((BitmapDrawable)holder.ll_item_shadow.getBackground()).getBitmap();
            bitmap= getRoundedCornerBitmap(bitmap, Utils.dip2px(mContext,6.0F));
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            // Android N and above use setBackground; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N ) {
                holder.ll_item_shadow.setBackground(bitmapDrawable);

            } else {
                holder.ll_item_shadow.setBackgroundDrawable(bitmapDrawable);
            }

            // The radius is 6 dp passed through Utils.dip2px, with zero margin, the same radius
            // used for the background.
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(Utils.dip2px(mContext,6.0F), 0);
            RequestOptions options =null;
           // Any exception while building the options or starting the Glide load is swallowed
           // here, so the click listeners below are still attached.
           try {

               options = RequestOptions.bitmapTransform(transformation);
                Glide.with(mContext).asBitmap().apply(options)
                         .load("http://static.example"+roomImage).into(holder.iv_pic);
           }catch (Exception e) {

           }
            // Listeners are replaced on every bind, so a recycled cell reports the RoomItemData of
            // the row it now shows.
            holder. ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG,"________________________"+itemData.roomname);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, itemData);
                        Log.v(TAG,"________________________"+itemData.roomname);
                    }
                }
            });
            holder.yinshenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemYinshenClickListener != null) {
                        // This adapter always passes true as the third argument.
                        mOnItemYinshenClickListener.onItemYinshenClick(v, itemData,true);
                    }
                }
            });
        } catch (JSONException e) {}


    }


    /**
     * Views are found once per inflated cell; the online count view is found by the id tv_rolenum.
     */
    public class ItemHolder extends RecyclerView.ViewHolder  {
        public RelativeLayout ll_item;
        public ImageView iv_pic;
        public TextView tv_roomname,tv_onlinenum;
        public LinearLayout ll_item_shadow;
        public RelativeLayout yinshenLayout;
        public Button yinshenBtn;
        public ItemHolder(View v) {
            super(v);
            ll_item = (RelativeLayout) v.findViewById(R.id.ll_item);
            iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
            tv_roomname = (TextView) v.findViewById(R.id.tv_roomname);
            tv_onlinenum = (TextView) v.findViewById(R.id.tv_rolenum);
            ll_item_shadow=(LinearLayout)v.findViewById(R.id.ll_item_shadow);

            yinshenLayout=(RelativeLayout) v.findViewById(R.id.layout_yinshen);
            yinshenBtn=(Button)v.findViewById(R.id.btn_yinshen);
        }

    }
    // Clips the bitmap to a rounded rectangle with the given corner radius
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // The output keeps the source size, e.g. a 200x120 bitmap with roundPx 12 yields a 200x120
        // bitmap whose corners are transparent with radius 12.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so pixels outside the rounded shape stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's opaque alpha matters; it marks the area that the SRC_IN step keeps.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN draws the source bitmap only where the rounded rectangle already has alpha, which
        // cuts away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    /**
     * Empty; clicks handled in this adapter go to mOnItemClickListener instead.
     */
    @Override
    public void onItemClick(View view, RoomItemData data) {

    }
}
