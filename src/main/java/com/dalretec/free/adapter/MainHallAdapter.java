/*
 * Drives the main hall grid from a JSONArray: entries whose "type" is 1 become title rows and all
 * others become room cards. getItemViewType picks the layout, onCreateViewHolder inflates the
 * matching holder and forces each card's height to itemHeight, and onBindViewHolder fills either
 * the title or the card. Cards are rounded twice: the shadow background bitmap is redrawn by
 * getRoundedCornerBitmap, and the room picture is loaded by Glide with a rounded-corners
 * transformation. A tap on a card or on its yinshen button builds a RoomItemData and passes it to
 * the matching listener, if one is set.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MainHallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RoomItemEvent.OnItemClickListener {
    private static final String TAG = "GridAdapter";


    //数据集
    private JSONArray mGoodsArray;

    private LayoutInflater mInflater;
    private Context mContext;

    private RoomItemEvent.OnItemClickListener mOnItemClickListener; //列表的事件
    private RoomItemEvent.OnItemYinshenClickListener mOnItemYinshenClickListener; //列表的事件

    /**
     * The height in pixels given to each card when its holder is created. Set it before cards are
     * first laid out, because holders that already exist keep their old height.
     */
    public int itemHeight = 0;

    /**
     * Read at bind time, so a change only shows on rows that are bound again.
     */
    public boolean yinshenFlag = false;

    public MainHallAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }



  public void setOnItemClickListener(RoomItemEvent.OnItemClickListener listener){
      this.mOnItemClickListener = listener;
  }

    public void setOnItemYinshenClickListener(RoomItemEvent.OnItemYinshenClickListener listener){
        this.mOnItemYinshenClickListener = listener;
    }

    /**
     * Replaces the array without notifying the RecyclerView, so callers must call a notify method
     * themselves for the grid to update.
     */
    public void setData(JSONArray array) {
        this.mGoodsArray = array;
    }

    @Override
    public int getItemCount() {
        // Until setData is called the array is null, and the grid counts as empty.
        return mGoodsArray != null ? mGoodsArray.length() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if(viewType == 1){
            view = mInflater.inflate(R.layout.main_hall_title, parent, false);
            holder = new TitleItemHolder(view);
        }else{
            view = mInflater.inflate(R.layout.item_hall_grid, parent, false);
            holder = new ItemHolder(view);
            // Inflating with the parent supplies layout params, so the height can be set here
            // before the view is attached.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = itemHeight;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the type returned by getItemViewType, so each cast below matches the
        // holder created for that type.
        if(holder.getItemViewType() == 1){
            try{
                JSONObject obj = mGoodsArray.getJSONObject(position);
                String title = obj.getString("title");
                ((TitleItemHolder) holder).tvTitle.setText(title);

            }catch (JSONException e){
            }

        }else{
            ItemHolder myholder = (ItemHolder) holder;
            try{
                JSONObject obj = mGoodsArray.getJSONObject(position);

                // roomName, cnum, rolenum, image and roomID are all read before any view changes,
                // so a missing key leaves the card unbound and without click handlers.
                String roomname = obj.getString("roomName");
                String cnum = obj.getString("cnum");
                String rolenum = obj.getString("rolenum");
                String house_icon = obj.getString("image");
                final  RoomItemData itemData = new RoomItemData();
                itemData.roomid = obj.getString("roomID");
                itemData.roomname = roomname;

                // Any non-null "duoren" value sets type to "duoren"; otherwise type keeps
                // RoomItemData's default.
                if (!obj.isNull("duoren")){
                    itemData.type = "duoren";
                }

                myholder.tv_roomname.setText(roomname);
                myholder.tv_onlinenum.setText(cnum);

                // The layout's background must be a BitmapDrawable for this cast to work. Its
                // bitmap is given 6dp rounded corners and set back as the new background.
                Bitmap bitmap = ((BitmapDrawable) myholder.ll_item_shadow.getBackground()).getBitmap();
                Bitmap bmNew = getRoundedCornerBitmap(bitmap, Utils.dip2px(mContext, 6));

                Resources res = mContext.getResources();
                BitmapDrawable bd = new BitmapDrawable(res, bmNew);

                // Android N and above use setBackground; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    myholder.ll_item_shadow.setBackground(bd);
                } else {
                    myholder.ll_item_shadow.setBackgroundDrawable(bd);
                }

                if (yinshenFlag){
                    myholder.yinshenLayout.setVisibility(View.VISIBLE);
                }else {
                    myholder.yinshenLayout.setVisibility(View.GONE);
                }

                // The radius is 6dp with no margin, and the path from "image" is appended to the
                // hall host to form the picture address.
                RoundedCornersTransformation roundTrans = new RoundedCornersTransformation(Utils.dip2px(mContext, 6),0);
                RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
                new RequestOptions().override(320,240);
                builder.apply(RequestOptions.bitmapTransform(roundTrans)).load("http://web.hall.example" + house_icon).into(myholder.iv_pic);

                // Both handlers capture this bind's itemData and check their listener for null at
                // click time, so listeners can be set or cleared at any moment.
                myholder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null){
                            mOnItemClickListener.onItemClick(view, itemData);
                        }
                    }
                });

                myholder.yinshenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemYinshenClickListener != null){
                            // The yinshen button always passes true as the third argument.
                            mOnItemYinshenClickListener.onItemYinshenClick(view, itemData, true);
                        }
                    }
                });
            }catch (JSONException e){
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Entries without an integer "type", and any lookup failure, fall back to the card layout
        // (0).
        try{
            if (mGoodsArray.getJSONObject(position).getInt("type") == 1){
                return 1;
            }
        }catch (JSONException e){
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow positions, not rooms.
        return position;
    }

    public class TitleItemHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public TitleItemHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public RelativeLayout ll_item;
        public ImageView iv_pic;
        public TextView tv_roomname;
        public TextView tv_onlinenum;
        public LinearLayout ll_item_shadow;
        public RelativeLayout yinshenLayout;
        public Button yinshenBtn;

        public ItemHolder(View itemView) {
            super(itemView);
            ll_item = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_roomname = (TextView) itemView.findViewById(R.id.tv_roomname);
            tv_onlinenum = (TextView) itemView.findViewById(R.id.tv_rolenum);
            ll_item_shadow = (LinearLayout) itemView.findViewById(R.id.ll_item_shadow);
            yinshenLayout = (RelativeLayout) itemView.findViewById(R.id.layout_yinshen);
            yinshenBtn = (Button) itemView.findViewById(R.id.btn_yinshen);
        }
    }


    /**
     * Draws an opaque rounded rectangle on a transparent canvas of the input's size, then draws
     * the input with SRC_IN, so pixels survive only inside the rectangle and the corners come out
     * transparent. The paint colour only acts as an opaque mask. For example, a 200×120 bitmap
     * with roundPx 18 keeps its size and loses an 18-pixel-radius area at each corner. The output
     * is always ARGB_8888, whatever the input's config.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the areas outside the rounded rectangle
        // stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * Present to satisfy the implemented interface and does nothing; card clicks are reported
     * through mOnItemClickListener instead.
     */
    @Override
    public void onItemClick(View v, RoomItemData goods) {

    }
}
