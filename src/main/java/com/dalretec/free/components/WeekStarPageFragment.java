/*
 * Loads a gift ranking for the period in cdate and flattens it into one list for a RecyclerView.
 * Each gift object is tagged "header", and each entry of its hostress array follows it, tagged
 * "content" with a 1-based order. This lets WeekStarAdapter tell the rows apart. onCreateView
 * inflates the layout once and reuses it, but requests data on every call. Pull-to-refresh clears
 * the list and requests again, and the response callback ends the refresh animation. Load-more has
 * no paging: it only closes its indicator after two seconds. An empty result shows the no-data
 * panel with no_data_title.
 */
package com.dalretec.free.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalretec.free.R;
import com.dalretec.free.adapter.WeekStarAdapter;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周星榜
 */

public class WeekStarPageFragment extends Fragment {

    private View mview;
    private LinearLayout mNotData;
    private RecyclerView mRecylerView;
    private TextView mGiftEmptyTxt;

    /**
     * Shown in the empty panel when the built list has no rows; the host can set it before the
     * view is created.
     */
    public String no_data_title = "";
    /**
     * Sent as the date query parameter, so the host selects the ranking period by assigning it
     * before getData runs.
     */
    public String cdate = "week";

    /**
     * Set by the first pull-to-refresh and never cleared in this class, so from then on every
     * response also calls finishRefreshing.
     */
    private Boolean refreshFlag = false;
    private JSONArray datas;
    private WeekStarAdapter adapter;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    /**
     * Any array given here is replaced by the next response, because the callback assigns a fresh
     * array to datas before filling it.
     */
    public void setData(JSONArray datas){
        this.datas = datas;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing mview keeps the views and the refresh listener from the first inflation when the
        // fragment's view is recreated.
        if(mview == null){
            mview = inflater.inflate(R.layout.fragment_weekstar_rank_page,container,false);
            mNotData = (LinearLayout) mview.findViewById(R.id.not_gift_data);
            mRecylerView = (RecyclerView)mview.findViewById(R.id.listview);
            mGiftEmptyTxt = (TextView) mview.findViewById(R.id.gift_record_empty_view_txt);

            // 下拉刷新、上拉加载更多
            twinklingRefreshLayout = (TwinklingRefreshLayout) mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    refreshFlag = true;
                    // Clears the child views right away; the adapter is only replaced when the new
                    // response arrives.
                    mRecylerView.removeAllViews();
                    getData();
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // The callback runs on the thread that called onLoadMore, and only ends the
                    // load-more state after 2000 ms without fetching anything.
                    new Handler().postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    },2000);
                }
            });
            twinklingRefreshLayout.setHeaderView(new LoadingStyleHeader(mview.getContext()));
        }
        getData();
        return mview;
    }

    public void getData(){
        // 获取周星榜数据
        GetHttpTask task = new GetHttpTask(getContext());
        // The random r value makes each query string distinct, even for repeated requests with the
        // same cdate.
        task.execute("http://web.liveshow.example/desktop/rank/getAjaxRank",
                "type=gifts&date="+cdate + "&r=" + Math.random()
        );
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                if (refreshFlag) {
                    twinklingRefreshLayout.finishRefreshing();
                }
                try {
                    JSONArray datas = new JSONArray(code);
                    // Starts from an empty array, so a refresh replaces the rows rather than
                    // appending to the old ones.
                    WeekStarPageFragment.this.datas = new JSONArray();
                    // If an item lacks gift or hostress, the loop stops at that item, but the rows
                    // added before it are still bound below.
                    try{
                        // 组装用的数据
                        for(int i=0;i<datas.length();i++) {
                            JSONObject data = datas.getJSONObject(i);

                            JSONObject gift = data.getJSONObject("gift");
                            Log.e("weekstar",gift.toString());
                            // 给每一项加上标记
                            gift.put("type","header");
                            WeekStarPageFragment.this.datas.put(gift);
                            JSONArray hostress = data.getJSONArray("hostress");
                            Log.e("weekstar_hostress",hostress.toString());
                            // 每一项的形象列表
                            for(int j =0;j<hostress.length();j++) {
                                JSONObject hostres_item = hostress.getJSONObject(j);
                                int order = j + 1;
                                hostres_item.put("type","content");
                                hostres_item.put("order",order);
                                WeekStarPageFragment.this.datas.put(hostres_item);
                            }
                        }
                    }catch (JSONException e) {

                    }

                    // A new adapter and layout manager are installed on every response, which also
                    // covers refreshes.
                    adapter = new WeekStarAdapter(getContext(),WeekStarPageFragment.this.datas);
                    LinearLayoutManager manager = new LinearLayoutManager(getContext());
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecylerView.setLayoutManager(manager);
                    mRecylerView.setAdapter(adapter);

                    // An empty list shows the placeholder; a non-empty one hides it again after an
                    // earlier empty result.
                    if(WeekStarPageFragment.this.datas.length() <= 0){
                        mNotData.setVisibility(View.VISIBLE);
                        mGiftEmptyTxt.setText(no_data_title);
                    }else{
                        mNotData.setVisibility(View.GONE);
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
