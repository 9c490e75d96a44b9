/*
 * Lists the cars for sale in a three-column grid and buys the tapped car through a second request.
 * onCreateView inflates once and requests all cars, and the reply sets up the grid, the adapter
 * and the click listener. Each click sends a buy request, and its reply message is shown in the
 * shared MyAlertDialog. onDestroy disposes that dialog.
 */
package com.dalretec.free.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GridCarAdapter;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarFragment extends Fragment {
    private View mview;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the car list are created only on the first call, and later calls return the
        // cached view without reloading.
        if (mview==null){
            mview = inflater.inflate(R.layout.fragment_buy_car,container,false);
            mRecyclerView = (RecyclerView)mview.findViewById(R.id.recyclerView);
            getData();
        }
        return mview;
    }

    private void getData() {
        // The car list request carries no parameters, not even the random r value the other lists
        // add.
        String content = "";
        String url = "http://api.showroom.example/index/shop/getAllCars";

        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute(url,content);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // If the reply is not a JSON array, the exception is caught at the end and no
                    // layout manager or adapter is set.
                    JSONArray data = new JSONArray(code);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
                    // Span sizes read the adapter back from mRecyclerView, so they depend on the
                    // adapter being attached below before layout asks for them. With 3 spans, a
                    // type 1 item fills a whole row, while other items sit three to a row.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // items of view type 1 span the whole row
                            return mRecyclerView.getAdapter().getItemViewType(position)== 1?3:1;
                        }
                    });
                    // Auto-measure lets the RecyclerView take its size from its laid-out items
                    // rather than only from its own layout params.
                    layoutManager.setAutoMeasureEnabled(true);
                    mRecyclerView.setLayoutManager(layoutManager);
                    GridCarAdapter adapter = new GridCarAdapter(getContext(),data);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new RoomItemEvent.OnCarItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int carId) {
                            //请求服务器进行购买座驾
                            String buyUrl = "http://api.showroom.example/index/shop/buyCar";
                            // Each tap sends one buy request for the tapped carId, so repeated
                            // taps send repeated requests.
                            String buyParams = "carid="+carId;
                            GetHttpTask buyTask = new GetHttpTask(getContext());
                            buyTask.execute(buyUrl,buyParams);
                            buyTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                @Override
                                public void onGetCode(String code) {
                                    // The reply may arrive after the fragment has been detached,
                                    // when getContext returns null. Returning here keeps getString
                                    // and the dialog from running without a context.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(code);
                                        String status = jsonObject.getString("status");
                                        String message = jsonObject.getString("message");
                                        // Success (status "0000") and any other status both show
                                        // the server's message with the same title and mode 1. A
                                        // reply missing status or message throws JSONException and
                                        // shows nothing.
                                        if(status.equals("0000")){
                                            MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);

                                        } else {
                                            MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onGetBitmap(Bitmap bitmap) {

                                }
                            });

                        }
                    });
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

    }

    @Override
    public void onDestroy() {
        // Disposes the shared alert dialog that purchase replies reach through getInstance, before
        // the fragment itself is torn down.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
