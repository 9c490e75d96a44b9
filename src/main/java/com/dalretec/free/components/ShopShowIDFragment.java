/*
 * Lists special showid numbers in a single-column grid and lets the user apply for or buy one. On
 * each reply getData installs a fresh layout manager, adapter and click listener, and the listener
 * tells the two actions apart by the id of the tapped button. A successful apply or buy reloads
 * the list through getData again and reports the showid to the optional OnRefreshListener. The
 * apply path also stores the showid on the YChatApplication. onDestroy disposes the shared
 * MyAlertDialog used for the replies.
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
import com.dalretec.free.YChatApplication;
import com.dalretec.free.adapter.GridShowIDAdapter;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopShowIDFragment extends Fragment {
    private View mview;
    private RecyclerView mRecyclerView;
    /**
     * Optional. While it is null, successful applications and purchases are not reported outside
     * this fragment.
     */
    private LiveEvent.OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener listener){
        onRefreshListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and requests the list only for the first view, and later calls return the
        // cached view.
        if (mview==null){
            mview = inflater.inflate(R.layout.fragment_buy_car,container,false);
            mRecyclerView = (RecyclerView)mview.findViewById(R.id.recyclerView);
            getData();
        }
        return mview;
    }

    private void getData() {
        // A random r value makes each list request's content differ, including the reloads
        // triggered after a successful action.
        String content = "r="+Math.random();
        String url = "http://api.showroom.example/index/shop/getmobileprettyuid";

        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute(url,content);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // A reply that is not a JSON array is caught at the end, leaving the previous
                    // adapter, if any, in place.
                    JSONArray data = new JSONArray(code);
                    // One span gives a plain vertical list. Each reload replaces both the layout
                    // manager and the adapter, so the list is rebuilt from the new reply.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),1);
                    layoutManager.setAutoMeasureEnabled(true);
                    mRecyclerView.setLayoutManager(layoutManager);
                    final GridShowIDAdapter adapter = new GridShowIDAdapter(getContext(),data);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new RoomItemEvent.OnCarItemClickListener() {
                        @Override
                        public void onItemClick(View view,final int itemID) {

                            String buyUrl;
                            String buyParams;
                            // The task is created before the switch. If the tapped view is neither
                            // button, the task is never executed and nothing is sent.
                            GetHttpTask buyTask = new GetHttpTask(getContext());

                            switch (view.getId()) {
                                case R.id.btn_cute_num_item_apply://申请
                                    //请求服务器申请靓号
                                    buyUrl = "http://api.showroom.example/index/user/applylianghao";
                                    // Both actions send the same parameters and differ only in the
                                    // endpoint, e.g. itemID 88888 gives showid=88888&type=2.
                                    buyParams = "showid=" + itemID + "&type=2";
                                    buyTask.execute(buyUrl, buyParams);
                                    buyTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                        @Override
                                        public void onGetCode(String code) {
                                            // Replies can come back after the fragment is
                                            // detached, when getContext is null. The return avoids
                                            // building a dialog or reading the application without
                                            // a context.
                                            if (getContext() == null) {
                                                return;
                                            }
                                            try {
                                                // A reply without status or message throws
                                                // JSONException, which is caught below, and nothing
                                                // is shown.
                                                JSONObject jsonObject = new JSONObject(code);
                                                String status = jsonObject.getString("status");
                                                String message = jsonObject.getString("message");
                                                // On success the chosen showid is saved on the
                                                // application object, the list is fetched again and
                                                // the listener gets "refresh_data_showid" with the
                                                // id. On any other status only the server's message
                                                // is shown.
                                                if (status.equals("0000")) {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                                                    YChatApplication mApp = (YChatApplication) getContext().getApplicationContext();
                                                    mApp.setShowid(itemID);
                                                    getData();
                                                    if(onRefreshListener!=null){
                                                        onRefreshListener.onRefresh("refresh_data_showid",itemID);
                                                    }
                                                } else {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                                                }
                                            } catch (JSONException e) {

                                            }
                                        }

                                        @Override
                                        public void onGetBitmap(Bitmap bitmap) {

                                        }
                                    });
                                    break;
                                case R.id.btn_cute_num_item_buy://购买
                                    //请求服务器进行购买靓号
                                    buyUrl = "http://api.showroom.example/index/shop/buyprettyuid";
                                    buyParams = "showid=" + itemID + "&type=2";
                                    buyTask.execute(buyUrl, buyParams);
                                    buyTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                        @Override
                                        public void onGetCode(String code) {
                                            if (getContext() == null) {
                                                return;
                                            }
                                            try {
                                                JSONObject jsonObject = new JSONObject(code);
                                                String status = jsonObject.getString("status");
                                                String message = jsonObject.getString("message");
                                                if (status.equals("0000")) {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                                                    // Disabling the tapped button stops repeat taps on
                                                    // that view. Unlike the apply path, this path leaves
                                                    // the application's showid unchanged.
                                                    view.setEnabled(false);
                                                    getData();
                                                    if(onRefreshListener!=null){
                                                        onRefreshListener.onRefresh("refresh_data_showid",itemID);
                                                    }
                                                } else {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                                                }
                                            } catch (JSONException e) {

                                            }
                                        }

                                        @Override
                                        public void onGetBitmap(Bitmap bitmap) {

                                        }
                                    });
                                    break;
                            }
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
        // The replies above show their messages through MyAlertDialog.getInstance, and this call
        // disposes that shared dialog before the fragment is torn down.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
