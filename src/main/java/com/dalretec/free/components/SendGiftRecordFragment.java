/*
 * Shows one of five kinds of account records in a RecyclerView, choosing the layout, the server
 * endpoint and the adapter mode from the type value. setType has to be called before the view is
 * created, because onCreateView picks the layout and issues the first load with period 1 only
 * once. refresh maps a tab index to a period and reloads. Each reply either shows a no-data tip or
 * installs a new adapter.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftRecordAdapter;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SendGiftRecordFragment extends Fragment{
    //存储记录和提现的记录
    private int type =1;
    private RecyclerView recyclerView;
    private View mview;

    private Boolean flag;

    private Context mContent;
    private LinearLayout mNodataTip;


    /**
     * Types 1 to 5 select the sendgift, receivegift, detailcon, rechargerecord and withdrawals
     * endpoints in load; any other value makes load send nothing.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mview==null){
            // Type 5 gets its own layout and every other type uses the bill pager layout, so both
            // layouts must contain the recyclerView and nodata_ll views.
            if(type==5) {
                mview = inflater.inflate(R.layout.fragment_withdrawals_list, container, false);
            }
            else
                mview = inflater.inflate(R.layout.fragment_bill_pager, container, false);
            recyclerView = (RecyclerView) mview.findViewById(R.id.recyclerView);
            load(1);
            // The reply callback toggles this tip, so it has to be assigned before that callback
            // runs.
            mNodataTip = (LinearLayout) mview.findViewById(R.id.nodata_ll);
        }
        return mview;
    }

    public void refresh(int indexItem){
        // Index n reloads with period n + 1, e.g. index 2 calls load(3). Indexes outside 0 to 5 do
        // nothing.
        switch (indexItem){
            case 0:
                load(1);
                break;
            case 1:
                load(2);
                break;
            case 2:
                load(3);
                break;
            case 3:
                load(4);
                break;
            case 4:
                load(5);
                break;
            case 5:
                load(6);
                break;
        }
    }

    private void load(int time){
        // The period goes into the time parameter together with a random r value. Type 5 ignores
        // the period and sends only r.
        String content = "time="+time+"&r="+Math.random();
        if(type == 1){
            getData("http://api.showroom.example/index/mobileapp/sendgift",content);
        }
        else if(type ==2){
            getData("http://api.showroom.example/index/mobileapp/receivegift",content);
        }
        else if(type ==3)
            getData("http://api.showroom.example/index/mobileapp/detailcon",content);
        else if (type ==4)
            getData("http://api.showroom.example/index/mobileapp/rechargerecord",content);
        else if(type ==5)
            getData("http://api.showroom.example/index/mobileapp/withdrawals","r="+Math.random());
    }

    private void getData(String url,String content) {
        GetHttpTask getHttpTask = new GetHttpTask(mview.getContext());
        getHttpTask.execute(url,content);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {

                try {
                    JSONArray giftRecords = new JSONArray(code.trim());
                    // An empty array, e.g. "[]" with length 0, hides the list and shows the
                    // no-data tip. A reply that is not a JSON array is caught and changes nothing.
                    if(giftRecords.length()<=0){
                        mNodataTip.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        mNodataTip.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        GiftRecordAdapter giftRecordAdapter = new GiftRecordAdapter(mview.getContext(), giftRecords);
                        // Types 1 and 2 share adapter mode 1, and types 3, 4 and 5 map to modes 2,
                        // 3 and 4.
                        if(type==1||type ==2){
                            giftRecordAdapter.setType(1);
                        }
                        else if(type ==3)
                            giftRecordAdapter.setType(2);
                        else if (type ==4)
                            giftRecordAdapter.setType(3);
                        else if(type ==5)
                            giftRecordAdapter.setType(4);

                        recyclerView.setLayoutManager(new LinearLayoutManager(mview.getContext()));
                        recyclerView.setAdapter(giftRecordAdapter);
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

    }
}
