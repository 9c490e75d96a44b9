/*
 * Shows the price of the second VIP tier and buys it after a confirmation dialog, following the
 * same flow as the first-tier fragment. The price request uses id=2 and the buy request uses
 * type=2. The layout is fragment_shop_zzvip and the dialog title is buy_zvip_comform. A reply with
 * status 0000 passes the vip2 drawable to the refresh listener, and every parsed buy reply shows
 * the server's message.
 */
package com.dalretec.free.components;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopZVipFragment extends Fragment{

    private View mview;
    private TextView mPriceTxt;
    private LinearLayout mBuyVipBtn;

    /**
     * May remain null; it is used only on a successful purchase reply.
     */
    private LiveEvent.OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the price is requested only on the first call; later calls
        // return the cached view.
        if(mview == null){
            mview = inflater.inflate(R.layout.fragment_shop_zzvip, container, false);

            mPriceTxt = (TextView)mview.findViewById(R.id.tv_price);
            mBuyVipBtn = (LinearLayout)mview.findViewById(R.id.btn_buy_vip);
            getData();
        }
        return mview;
    }

    /**
     * The price reply arrives in onGetCode; the bitmap callback is not used.
     */
    private void getData(){
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute("http://web.appserver.example/index/shop/getvipprice","id=2");
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }

            @Override
            public void onGetCode(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The price must be an integer field. Otherwise the JSONException is swallowed
                    // and the buy button is never wired. A price such as 50 is formatted into both
                    // the label and the confirm message.
                    final int price = object.getInt("price");

                    mPriceTxt.setText(String.format(getString(R.string.vip_price),price));

                    mBuyVipBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The purchase request is sent only when the dialog's click listener
                            // fires, never from the button click itself.
                            MyAlertDialog.getInstance(getContext()).setmOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GetHttpTask getHttpTask = new GetHttpTask(getContext());
                                    getHttpTask.execute("http://web.appserver.example/index/shop/buyvip","type=2");
                                    getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                        @Override
                                        public void onGetBitmap(Bitmap bitmap) {

                                        }

                                        @Override
                                        public void onGetCode(String response) {
                                            // Stops when the fragment has lost its context before
                                            // the reply came back, since getString and the dialog
                                            // need one.
                                            if (getContext() == null) {
                                                return;
                                            }
                                            try {
                                                JSONObject responseObj = new JSONObject(response.trim());
                                                String status = responseObj.getString("status");
                                                String message = responseObj.getString("message");
                                                // Both branches show the message returned by the
                                                // server; only status 0000 also triggers the refresh
                                                // callback.
                                                if(status.equals("0000")) {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                                                    if(onRefreshListener != null){
                                                        onRefreshListener.onRefresh("refresh_data_vip", R.drawable.vip2);
                                                    }
                                                }else{
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }
                                    });

                                }
                            }).show(getString(R.string.buy_zvip_comform),String.format(getString(R.string.buy_zvip_tip),price), 2);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposes the dialog held through MyAlertDialog before the fragment's own teardown.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

}
