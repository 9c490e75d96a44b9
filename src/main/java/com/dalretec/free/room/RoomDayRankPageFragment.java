/*
 * Shows a room ranking list in a RecyclerView, filled from an HTTP response parsed as a JSON
 * array. Callers set the public fields roomid, ctype and no_data_title before the view is created.
 * onCreateView builds the view once and then calls getData, which sends a request only when ctype
 * differs from the last requested value kept in tempType. A non-empty result replaces the
 * adapter's data; an empty one shows the empty panel.
 */
package com.dalretec.free.room;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftContributorAdapter;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class RoomDayRankPageFragment extends Fragment {

   
    private GiftContributorAdapter adapter;
    private JSONArray datas;

    private RecyclerView mRecylerView;

    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;
    /**
     * Text put into the empty panel when the response array has no entries.
     */
    public String no_data_title = "";

    private View mview;

    public int type = 0;

    public int roomid = 0;

    public int userid;
    public int ctype = 0;

    public String cdate = "day";

    /**
     * Last ctype requested; starting at -1 makes the first getData fetch for any ctype of 0 or
     * more.
     */
    public int tempType = -1;
    public void setData(JSONArray datas){
        this.datas = datas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is cached across onCreateView calls, so the adapter and list wiring are set up
        // only once.
        if(mview == null){
            View v = inflater.inflate(R.layout.multi_gift_contributor_list,container,false);
            mview = v;
            mNotData = (LinearLayout)v.findViewById(R.id.not_gift_data);
            mRecylerView = (RecyclerView)v.findViewById(R.id.listview);
            mGiftEmptyTxt = (TextView)v.findViewById(R.id.gift_record_empty_view_txt);
            adapter = new GiftContributorAdapter(this.getContext(),datas);
            // ctype 1 switches the adapter to its emceeRank mode.
            if(ctype == 1){
                adapter.ctype = "emceeRank";
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecylerView.setLayoutManager(layoutManager);
            mRecylerView.setAdapter(adapter);
        
        }

        getData();


        return mview;
    }

    public void getData()
    {

        // Example: tempType -1 and ctype 0 fetches and stores 0; a later call with ctype still 0
        // does nothing until ctype changes.
        if(tempType !=  ctype){
            tempType = ctype;



            GetHttpTask task = new GetHttpTask(this.getContext());
            // The random r value gives every request a different query string.
            task.execute("http://web.api-host.example/index/room/getRoomRank","roomid="+ roomid
                    +"&type="+ctype+"&r="+ Math.random());

            task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                @Override
                public void onGetCode(String data) {
                    try {
                        // A body that is not a JSON array throws JSONException, which is caught
                        // without action and leaves the list as it was.
                        datas = new JSONArray(data);

                        // On an empty array the adapter is not updated, so rows from an earlier
                        // response stay under the empty panel.
                        if(0 >= datas.length()){
                            mNotData.setVisibility(View.VISIBLE);
                            mGiftEmptyTxt.setText(no_data_title);
                        }else {
                            mNotData.setVisibility(View.GONE);
                            if(adapter != null){
                                adapter.setData(datas);
                                adapter.notifyDataSetChanged();
                            }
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




}
