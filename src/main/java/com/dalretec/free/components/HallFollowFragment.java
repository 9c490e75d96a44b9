/*
 * Lists the followed rooms as a two-column grid with pull-to-refresh. onCreateView builds the
 * views once, wires item taps to open RoomActivity, and calls getData, which fetches the list
 * through GetHttpTask with this fragment as the listener. The response arrives in onGetCode, which
 * switches between the grid and a no-follow placeholder and feeds the adapter. Pulling to refresh
 * repeats getData; load-more only stops its spinner after two seconds.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalretec.free.R;
import com.dalretec.free.RoomActivity;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.adapter.GridAdapter;
import com.dalretec.free.adapter.SpaceItemDecoration;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class HallFollowFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener{
    private View mview;
    private RecyclerView hallListView;

    private GridAdapter adapter;

    private TextView mToOther;
    private LiveEvent.OnLiveListener mOnLiveListener;

    private View noFollowLayout;
    private FrameLayout mContainerList;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    /**
     * Set by the first pull-to-refresh and never cleared, so from then on every response also ends
     * the refresh animation.
     */
    private Boolean refreshFlag = false;

    public HallFollowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are built once and reused each time the fragment's view is created again.
        if (mview == null) {
            mview = inflater.inflate(R.layout.main_hall_follow, container, false);
            hallListView = (RecyclerView) mview.findViewById(R.id.hallListView);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(mview.getContext(), 2);
            gridLayoutManager.setAutoMeasureEnabled(true);
            hallListView.setLayoutManager(gridLayoutManager);
            hallListView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mview.getContext(),6f)));
            adapter = new GridAdapter(mview.getContext());
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Item height is half the screen width after the 6dp gap: a 1080 px screen where 6dp
            // comes to 18 px gives (1080 - 18) / 2 = 531 px.
            adapter.itemHeight = (screenWidth - Utils.dip2px(getContext(),6f)) / 2;
            hallListView.setAdapter(adapter);
            adapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RoomItemData data) {
                    Intent intent = new Intent(view.getContext(), RoomActivity.class);
                    // REORDER_TO_FRONT brings an existing RoomActivity forward instead of stacking
                    // a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle bundle = new Bundle();
                    bundle.putString("roomid", data.roomid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same launch as a normal tap, but it also passes the yinshen flag from the adapter.
            adapter.setOnItemYinshenClickListener(new RoomItemEvent.OnItemYinshenClickListener() {
                @Override
                public void onItemYinshenClick(View view, RoomItemData data, boolean yinshen) {
                    Intent intent = new Intent(view.getContext(), RoomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle bundle = new Bundle();
                    bundle.putString("roomid", data.roomid);
                    bundle.putBoolean("yinshen", yinshen);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            noFollowLayout = mview.findViewById(R.id.no_follow);
            mContainerList = (FrameLayout) mview.findViewById(R.id.container_list);
            mToOther = (TextView) mview.findViewById(R.id.to_other);
            getData();
            twinklingRefreshLayout = (TwinklingRefreshLayout) mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setHeaderView(new LoadingStyleHeader(mview.getContext()));
            initEvent();
        }
        return mview;
    }

    public void setmOnLiveListener(LiveEvent.OnLiveListener listener){
        this.mOnLiveListener = listener;
    }

    private void initEvent(){
        mToOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnLiveListener != null) {
                    // Passes the fixed key hall_live_tuijian to the live listener when to_other is
                    // tapped.
                    mOnLiveListener.onLive("hall_live_tuijian");
                }
            }
        });
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshFlag = true;
                getData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // No paging is done here; the load-more gesture just ends after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                },2000);
            }
        });
    }

    /**
     * The query carries the user id from YChatApplication, a fixed type, and a random r value, so
     * each request URL differs. It reads mview, so it works only after onCreateView has inflated
     * it.
     */
    private void getData() {
        GetHttpTask getHttpTask = new GetHttpTask(mview.getContext());
        getHttpTask.setOnImageCodeListener(this);
        getHttpTask.execute("http://web.liveapp.example/index/mobileapp/mainhall",
                "userid=" + ((YChatApplication) getContext().getApplicationContext()).getUserid()
                        + "&type=shouchang&r=" + Math.random());
    }

    @Override
    public void onGetCode(String responsecode) {
        // Ends the refresh animation before parsing, so a malformed response still stops the
        // spinner.
        if (refreshFlag) twinklingRefreshLayout.finishRefreshing();
        try {
            JSONArray array = new JSONArray(responsecode);
            // The room list is the element at index 2 of the top-level array; a missing or
            // non-array element throws JSONException, which is logged, and the views stay as they
            // were.
            JSONArray dataArray = array.getJSONArray(2);
            // An empty list shows noFollowLayout and hides the refreshable grid, and any rooms
            // reverse that; the adapter receives the array in both cases.
            if (dataArray.length() <= 0) {
                noFollowLayout.setVisibility(View.VISIBLE);
                twinklingRefreshLayout.setVisibility(View.GONE);
            } else {
                noFollowLayout.setVisibility(View.GONE);
                twinklingRefreshLayout.setVisibility(View.VISIBLE);
            }
            adapter.setData(dataArray);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bm) {

    }

}
