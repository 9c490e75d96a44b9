/*
 * Shows a shop list in which one JSON array mixes category title rows (type 1) and car rows, each
 * with its own layout. Each row's type key sets the view type, and binding reads the same key
 * again to cast the holder and fill it. A car with categoryID 1 gets a button that opens a confirm
 * dialog, whose positive click passes the carID to the listener from setOnItemClickListener. Cars
 * in other categories get a button that only shows a notice dialog.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalretec.free.R;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray cars;
    /**
     * Receives the view and carID after a purchase is confirmed; it may stay null, in which case
     * confirming does nothing.
     */
    private RoomItemEvent.OnCarItemClickListener onItemClickListener;

    public void setOnItemClickListener(RoomItemEvent.OnCarItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public GridCarAdapter(Context context,JSONArray cars) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.cars=cars;
    }

    @Override
    public int getItemCount() {
        // cars must be non-null, as the constructor stores it unchecked.
        return cars.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A row without an integer type key falls back to 0 and so gets the car layout; binding
        // then throws on the same key and leaves that holder unfilled.
        try{
            JSONObject item=cars.getJSONObject(position);
            return item.getInt("type");
        }catch (JSONException e){

         }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // Only view type 1 gets the title layout; 0, 2 or any other value gets the car layout.
        if(viewType ==1){
            View view = mInflater.inflate(R.layout.fragment_shop_title_item, viewGroup, false);
            holder=new CarItemTitleHolder(view);
        }else{
            View view = mInflater.inflate(R.layout.fragment_buy_car_item, viewGroup, false);
            holder=new CarItemHolder(view);
        }



        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {

        try{
            JSONObject item=cars.getJSONObject(position);
            // Must agree with getItemViewType, which reads the same key, so the cast below matches
            // the holder created for this type.
            int type= item.getInt("type");
            if(type==1){
                String categoryName= item.getString("categoryName");
               CarItemTitleHolder holder = (CarItemTitleHolder)itemHolder;
               holder.titleTxt.setText(categoryName);
            }
            else{
                final int carID= item.getInt("carID");
                final String carName= item.getString("carName");
                int carPrice= item.getInt("carPrice");
                String carImage= item.getString("carImage");
                int categoryID= item.getInt("categoryID");
                final CarItemHolder holder = (CarItemHolder)itemHolder;
                // The name is trimmed for display, but the confirm dialog below uses it untrimmed.
                holder.mCarNameTxt.setText(carName.trim());
                // vip_price is used as a format string, so it must take one integer argument for
                // carPrice.
                holder.mCarPriceTxt.setText(String.format(mContext.getString(R.string.vip_price),carPrice));
                Glide.with(mContext).asBitmap().load("http://static.example"+carImage).into(holder.mCarImg);
                // categoryID 1 makes the car purchasable; every other category gets the jihuo
                // button text and only a notice.
                if (categoryID==1){
                    holder.mBuyCarBtn.setText(R.string.buy_car_btn);
                    holder.mBuyCarBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Cancelling the dialog does nothing. Only the positive click reaches
                            // the listener, with the clicked button view and the carID captured
                            // from this bind.
                            MyAlertDialog.getInstance(mContext).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            }).setmOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onItemClick(v,carID);
                                    }
                                }
                            }).show("系统提示", "您确定购买《" + carName + "》吗？", 2);

                        }
                    });
                }else{
                    holder.mBuyCarBtn.setText(R.string.buy_car_jihuo_btn);
                    holder.mBuyCarBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No listener is called on this path.
                            MyAlertDialog.getInstance(mContext).
                                    show("系统提示", "活动座驾不能购买", 1);

                        }
                    });
                }


            }
        }catch (JSONException e){

        }

    }




    /**
     * Holder for car rows; its views are found once when the car layout is inflated.
     */
    public class CarItemHolder extends RecyclerView.ViewHolder {
        public ImageView mCarImg;
        public TextView mCarNameTxt;
        public TextView mCarPriceTxt;
        public Button mBuyCarBtn;
        public CarItemHolder(View view) {
            super(view);
            mCarImg = (ImageView) view.findViewById(R.id.car_img);
            mCarNameTxt = (TextView) view.findViewById(R.id.car_name_tv);
            mCarPriceTxt = (TextView) view.findViewById(R.id.car_price_tv);
            mBuyCarBtn = (Button) view.findViewById(R.id.btn_buy_car);

        }
    }

    public class CarItemTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleTxt;
        public CarItemTitleHolder(View view) {
            super(view);
            titleTxt=(TextView)view.findViewById(R.id.tv_title);

        }
    }
}
