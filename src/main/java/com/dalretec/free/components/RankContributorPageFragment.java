/*
 * One page of a ranking list: it shows rows from the server in a vertical RecyclerView and
 * switches to an empty-state panel with no_data_title when the server returns none. The owner sets
 * ctype, cdate and no_data_title before the view is created. getData then fetches that ranking,
 * and it skips the request when ctype is the same object that was already fetched.
 */
package com.dalretec.free.components;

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

public class RankContributorPageFragment extends Fragment {

    private RecyclerView mRecylerView;
    private JSONArray datas;
    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;
    private GiftContributorAdapter adapter;
    private View mview;
    public int userid;
    public String no_data_title = "";
    public int type = 0;
    public String ctype = "emceeRank";
    public String cdate = "day";

    /**
     * Last ctype requested; getData compares against it so the same ranking is not fetched twice.
     */
    public String tempType = "";

    public void setData(JSONArray datas) {
        this.datas = datas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mview == null) {
            mview = inflater.inflate(R.layout.multi_gift_contributor_list, container, false);
            mNotData = (LinearLayout) mview.findViewById(R.id.not_gift_data);
            mRecylerView = (RecyclerView) mview.findViewById(R.id.listview);
            mGiftEmptyTxt = (TextView) mview.findViewById(R.id.gift_record_empty_view_txt);
            // datas is whatever setData supplied before the first onCreateView, or null; fetched
            // rows reach the adapter later through its own setData.
            adapter = new GiftContributorAdapter(getContext(), datas);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecylerView.setLayoutManager(manager);//这里用线性显示 类似于listview
            mRecylerView.setAdapter(adapter);
        }
        getData();
        return mview;
    }

    public void getData() {//获取后台传递过来的值
        // == compares String references, so the early return fires only for the very same ctype
        // object; assigning a new ctype string forces a new fetch.
        if (tempType == ctype){
            return;
        }
        tempType = ctype;
        GetHttpTask mGetHttpTask = new GetHttpTask(getContext());
        // The random r value makes every request URL unique.
        mGetHttpTask.execute("http://web.liveshow.example/desktop/rank/getAjaxRank", "type=" + ctype + "&date=" + cdate + "&r=" + Math.random());
        mGetHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    datas = new JSONArray(result);
                    // An empty array shows the empty panel with no_data_title; the adapter is left
                    // as it was.
                    if (datas.length() <= 0) {
                        mNotData.setVisibility(View.VISIBLE);
                        mGiftEmptyTxt.setText(no_data_title);
                    } else {
                        mNotData.setVisibility(View.GONE);
                        if (adapter != null) {
                            // ctype is handed to the adapter together with the new rows before the
                            // list is redrawn.
                            adapter.ctype = ctype;
                            adapter.setData(datas);
                            adapter.notifyDataSetChanged();
                        }

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bm) {

            }
        });
    }


}
