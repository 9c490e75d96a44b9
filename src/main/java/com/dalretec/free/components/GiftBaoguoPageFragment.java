/*
 * Shows the user's backpack gifts in a grid and reports which one is tapped. onCreateView only
 * inflates the layout. The caller must invoke getData after that, because getData and the response
 * handler use mview. onGetCode rebuilds gifts from the response and installs a new
 * GridGiftAdapter, plus a click listener that marks the selection and forwards it to
 * onGiftItemClickListener. changeKucunGift and unSelected act on that adapter and do nothing until
 * a response has arrived.
 */
package com.dalretec.free.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GridGiftAdapter;
import com.dalretec.free.data.Gift;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBaoguoPageFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener {

    private RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener;
    private ArrayList<Gift> gifts = new ArrayList<>();
    private GridView giftGridView;
    private GridGiftAdapter gridGiftAdapter;
    private View mview;
    public void setOnGiftItemClickListener(RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener){
        this.onGiftItemClickListener = onGiftItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mview == null) {
            mview = inflater.inflate(R.layout.layout_gift_page, container, false);
            giftGridView = mview.findViewById(R.id.grid_gifts);
        }

        return mview;
    }

    /**
     * Updates the count shown for giftId through the adapter and redraws the grid.
     */
    public void changeKucunGift(int giftId, int num){
        if(gridGiftAdapter != null) {
            gridGiftAdapter.setGiftNumber(giftId, num);
            gridGiftAdapter.notifyDataSetChanged();
        }
    }

    public void unSelected() {
        if(gridGiftAdapter != null) {
            gridGiftAdapter.unSelected();
        }
    }

    public void getData(){
        GetHttpTask getHttpTask = new GetHttpTask(mview.getContext());
        getHttpTask.setOnImageCodeListener(this);
        String url = "http://server.example/index/show/getBeibao";
        String params = "r=" + Math.random();
        getHttpTask.execute(new String[]{url, params});
        Log.i("ddsdf", url);
    }

    @Override
    public void onGetBitmap(Bitmap result) {

    }

    @Override
    public void onGetCode(String result) {
        // A fresh list replaces the old one, so a repeated load never appends to earlier gifts.
        gifts = null;
        gifts = new ArrayList<>();
        Log.i("dddd", result);
        result = result.trim();
        try {
            JSONObject jsonObj = new JSONObject(result);

            int status =jsonObj.getInt("status");

            // Any status other than 1 leaves gifts empty, and the grid below is still rebuilt,
            // with no items.
            if(status == 1) {
                JSONArray jsonArr = jsonObj.getJSONArray("data");
                for(int i=0; i<jsonArr.length(); i++) {
                    JSONObject item = jsonArr.getJSONObject(i);

                    Gift gift = new Gift();
                    gift.top = item.getInt("top");
                    gift.name = item.getString("name");
                    gift.id = item.getInt("id");
                    gift.price = item.getInt("price");
                    gift.icon = item.getString("pic");
                    gift.giftpicact = item.getString("picAct");
                    gift.richgifturl = item.getString("richgifturl");
                    // Every backpack gift gets cid "0", and num comes from giftnum.
                    gift.cid = "0";
                    gift.num = item.getInt("giftnum");

                    gifts.add(gift);
                }
            }
        }
        catch (Exception e) {

        }

        // Any exception while parsing is swallowed, so the adapter gets only the gifts parsed
        // before the failure.
        gridGiftAdapter = new GridGiftAdapter(gifts, mview.getContext());
        giftGridView.setAdapter(gridGiftAdapter);

        giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {
                // The click position indexes gifts directly, so the adapter must show gifts in
                // list order.
                gridGiftAdapter.selectedGift = gifts.get(positon);
                if(onGiftItemClickListener != null)
                    onGiftItemClickListener.onGiftItemClick(view, gifts.get(positon));

                gridGiftAdapter.notifyDataSetChanged();
            }
        });
    }
}
