/*
 * Shows the room list for one hall category in a pull-to-refresh RecyclerView. The owner calls
 * setParam before the view is built; onCreateView then builds the view once, requests data and,
 * depending on type, sets up either a two-column sectioned list with MainHallAdapter (type "") or
 * a one- or two-column grid with GridAdapter. The HTTP response comes back through onGetCode,
 * which either fills the chosen adapter or shows the empty-state view. Item taps start
 * RoomActivity or Player with the room id, and the yinshen click also passes its yinshen value.
 */
package com.dalretec.free.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalretec.free.Player;
import com.dalretec.free.R;
import com.dalretec.free.RoomActivity;
import com.dalretec.free.adapter.GridAdapter;
import com.dalretec.free.adapter.MainHallAdapter;
import com.dalretec.free.adapter.SpaceItemDecoration;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallListPageFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener{
    private View mview;
    private RecyclerView hallListView;
    private MainHallAdapter mainHallAdapter;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    /**
     * Set by the first pull-to-refresh and never cleared, so from then on every response also ends
     * the refresh animation.
     */
    private Boolean refreshFlag = false;
    private GridAdapter adapter;
    private String type = "";
    private int cid = 0;
    private LinearLayout mHallNotData;
    private boolean yinshenFlag = false;
    public HallListPageFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A later onCreateView call on the same instance returns the cached view, so the setup and
        // the first request below happen once per instance.
        if(mview == null){
            mview = inflater.inflate(R.layout.main_hall_data_pager,container,false);
            hallListView = (RecyclerView)mview.findViewById(R.id.hallListView);
            mHallNotData = (LinearLayout)mview.findViewById(R.id.not_hall_data);
            hallListView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mview.getContext(),6)));
            // onGetCode uses twinklingRefreshLayout and the adapter created further down, so the
            // response must not be delivered before this block has finished.
            getData();
            twinklingRefreshLayout = (TwinklingRefreshLayout)mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    // Reloads from the server; onGetCode sees refreshFlag and stops the header
                    // animation.
                    refreshFlag = true;
                    hallListView.removeAllViews();
                    getData();
                }
                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // There is no paging: load-more only shows its indicator for 2000 ms and then
                    // closes it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 2000);
                }
            });
            //设置下拉刷新样式
            LoadingStyleHeader headerView = new LoadingStyleHeader(mview.getContext());
            twinklingRefreshLayout.setHeaderView(headerView);

            // Screen width in pixels sizes the cells: itemHeight is the width minus
            // Utils.dip2px(6), divided by the column count. For example, if dip2px gives 18 and
            // the width is 1080, cells are 531 high in two columns and 1062 in one.
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            // Type "" is the mixed list, where title rows and room cells share one two-column
            // grid.
            if(type.equals("")){
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mview.getContext(),2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        int tp = hallListView.getAdapter().getItemViewType(position);
                        // title rows (view type 1) take the full width
                        return  (tp == 1) ? 2 : 1;
                    }
                });

                gridLayoutManager.setAutoMeasureEnabled(true);
                hallListView.setLayoutManager(gridLayoutManager);
                mainHallAdapter = new MainHallAdapter(getContext());
                mainHallAdapter.yinshenFlag = yinshenFlag;
                mainHallAdapter.itemHeight = (metric.widthPixels- Utils.dip2px(getContext(),6))/2;
                hallListView.setAdapter(mainHallAdapter);
                mainHallAdapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, RoomItemData roomItemData) {
                        Intent intent = null;
                        // Here the target screen follows each item's own type: "duoren" goes to
                        // RoomActivity, anything else to Player.
                        if(roomItemData.type.equals("duoren")){
                            intent = new Intent(v.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(v.getContext(), Player.class);
                        }
                        // REORDER_TO_FRONT brings an already running instance of the target
                        // activity to the front instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle b=new Bundle();
                        b.putString("roomid",roomItemData.roomid);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });

                // Same routing as a plain tap, with the tapped yinshen value added to the extras
                // under "yinshen".
                mainHallAdapter.setOnItemYinshenClickListener(new RoomItemEvent.OnItemYinshenClickListener() {
                    @Override
                    public void onItemYinshenClick(View v, RoomItemData roomItemData,boolean yinshen) {
                        Intent intent = null;
                        if(roomItemData.type.equals("duoren")){
                            intent = new Intent(v.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(v.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle b=new Bundle();
                        b.putString("roomid",roomItemData.roomid);
                        b.putBoolean("yinshen",yinshen);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
            }else{
                GridLayoutManager gridLayoutManager ;
                // "mobile" uses a single full-width column; every other non-empty type uses two.
                if(type.equals("mobile")){
                    gridLayoutManager = new GridLayoutManager(mview.getContext(),1);
                }else{
                    gridLayoutManager = new GridLayoutManager(mview.getContext(),2);
                }
                gridLayoutManager.setAutoMeasureEnabled(true);
                hallListView.setLayoutManager(gridLayoutManager);
                adapter = new GridAdapter(mview.getContext());
                adapter.yinshenFlag = yinshenFlag;
                if(type.equals("mobile")){
                    adapter.itemHeight = (metric.widthPixels- Utils.dip2px(getContext(),6)) ;
                }else{
                    adapter.itemHeight = (metric.widthPixels- Utils.dip2px(getContext(),6))/2;
                }
                hallListView.setAdapter(adapter);
                adapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, RoomItemData roomItemData) {
                        Intent intent ;
                        // In these grids the target follows the fragment's type, not the item's:
                        // "duorenyule" and "duocate" open RoomActivity, and others open Player.
                        if(type.equals("duorenyule") || type.equals("duocate")){
                            intent = new Intent(v.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(v.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle b=new Bundle();
                        b.putString("roomid",roomItemData.roomid);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                adapter.setOnItemYinshenClickListener(new RoomItemEvent.OnItemYinshenClickListener() {
                    @Override
                    public void onItemYinshenClick(View v, RoomItemData roomItemData,boolean yinshen) {
                        Intent intent = null;
                        if(type.equals("duorenyule") || type.equals("duocate")){
                            intent = new Intent(v.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(v.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle b=new Bundle();
                        b.putString("roomid",roomItemData.roomid);
                        b.putBoolean("yinshen",yinshen);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
            }
        }
        return mview;
    }
    /**
     * Must be called before onCreateView, which reads type to pick the layout and adapter; getData
     * sends both values.
     */
    public void setParam(String type,int cid){
        this.type = type;
        this.cid = cid;
    }
    private void getData() {
        Log.e("halllist","hall getData");
        GetHttpTask getHttpTask = new GetHttpTask(mview.getContext());
        getHttpTask.setOnImageCodeListener(this);
        // The random r value makes every request's query string different.
        getHttpTask.execute("http://web.hallserver.example/index/mobileapp/mainhall","type=" + type +"&cid="+cid +"&r=" + Math.random());
    }

    @Override
    public void onGetCode(String responde) {
        Log.e("halllist","hall onGetCode");
        if(refreshFlag)twinklingRefreshLayout.finishRefreshing();
        try {
            // The response must be a JSON array whose every element is an array, with at least
            // three of them; anything else throws and is only logged, so the list keeps its old
            // rows.
            JSONArray jsonArray = new JSONArray(responde);
            JSONArray hot_h5 = jsonArray.getJSONArray(2);
            // An empty element 2 shows the empty-state view only for typed categories; type ""
            // goes on to build its list regardless.
            if(hot_h5.length()<= 0 && !type.equals("") ){
                twinklingRefreshLayout.setVisibility(View.GONE);
                mHallNotData.setVisibility(View.VISIBLE);
            }else{
                twinklingRefreshLayout.setVisibility(View.VISIBLE);
                mHallNotData.setVisibility(View.GONE);
                if(type.equals("")){
                    JSONArray dataArray = new JSONArray();
                    JSONArray dataArrayList = new JSONArray();
                    // Reorders the groups: put(0, …) replaces index 0. For a response [A0, A1, A2]
                    // the steps give [A0], then [A1], then [A1, A2], so A0 is left out and A1
                    // comes first.
                    for(int i =0;i<jsonArray.length();i++) {
                        if (i == 1) {
                            dataArrayList.put(0, jsonArray.getJSONArray(i));
                        } else {
                            dataArrayList.put(jsonArray.getJSONArray(i));
                        }
                    }
                    // The i < 1 bound lets only the first group through: one title row whose type
                    // is "1", followed by each room of that group marked type 0 and duoren 1.
                    for(int i=0 ;i<dataArrayList.length() && i<1;i++){
                        JSONObject jsonObject = new JSONObject();
                        if(i == 0){
                            jsonObject.put("title","多人娱乐推荐");
                        }else if(i == 1){
                            jsonObject.put("title","直播推荐");
                        }else if(i == 2){
                            jsonObject.put("title","人气直播");
                        }
                        jsonObject.put("type","1");
                        dataArray.put(jsonObject);
                        JSONArray dArray = dataArrayList.getJSONArray(i);
                        for(int j =0;j<dArray.length();j++){
                            JSONObject roomData = dArray.getJSONObject(j);
                            roomData.put("type",0);
                            if(i==0)  {
                                roomData.put("duoren", 1);
                            }
                            dataArray.put(roomData);
                        }
                    }
                    mainHallAdapter.setData(dataArray);
                    mainHallAdapter.notifyDataSetChanged();
                }else{
                    // Typed categories show element 2 as it is.
                    adapter.setData(hot_h5);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }
}
