/*
 * Lists nearby live rooms in a three-column grid, sorted by distance from the device. getData
 * sends the room request and reads the last known location. When the response arrives, onGetCode
 * passes the room array to parseData, which fills dataArray with distances computed from
 * myLocation. It then sorts the list with MyComparator and installs a new NearbyGridAdapter whose
 * item clicks open Player. A pull-to-refresh clears the list and repeats the same path.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalretec.free.Player;
import com.dalretec.free.R;
import com.dalretec.free.adapter.NearbyGridAdapter;
import com.dalretec.free.adapter.SpaceItemDecoration;
import com.dalretec.free.data.RoomInfoData;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujinFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener{

    private RecyclerView hallListView;
    private View mview;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    /**
     * Set on the first pull-to-refresh and never cleared, so from then on every response also ends
     * the refresh animation.
     */
    private Boolean refreshFlag = false;
    private List<RoomInfoData> dataArray = new ArrayList<>();
    private LinearLayout mHallNotData;
    /**
     * Stays null unless GPS or network is enabled and returns a last known fix; parseData treats
     * null as an unknown distance.
     */
    private Location myLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated fragment view reuses the same grid and does
        // not fetch again.
        if(mview == null){
            mview = inflater.inflate(R.layout.hall_fujin_layout, container, false);
            hallListView = (RecyclerView)mview.findViewById(R.id.hallListView);
            mHallNotData = (LinearLayout)mview.findViewById(R.id.not_hall_data);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(mview.getContext(), 3);
            // Every item takes one of the three spans, giving three rooms per row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });

            gridLayoutManager.setAutoMeasureEnabled(true);
            hallListView.setLayoutManager(gridLayoutManager);
            hallListView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mview.getContext(), 6)));

            getData();

            twinklingRefreshLayout = (TwinklingRefreshLayout)mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    refreshFlag = true;
                    // The adapter is detached before dataArray is cleared, so the grid does not
                    // keep binding an emptied list while the new request runs.
                    hallListView.setAdapter(null);
                    dataArray.clear();
                    getData();
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // Nothing more is loaded; the footer just closes after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 2000);
                }

            });

            LoadingStyleHeader headerView = new LoadingStyleHeader(mview.getContext());
            twinklingRefreshLayout.setHeaderView(headerView);
        }
        return mview;
    }

    private void getData(){
        GetHttpTask getHttpTask = new GetHttpTask(mview.getContext());
        getHttpTask.setOnImageCodeListener(this);
        String url = "http://server.example/index/mobileapp/mainhall";
        // The random r value makes each query string different.
        String params = "type=fujin&r=" + Math.random();
        getHttpTask.execute(new String[]{url, params});

        // The location is read after the request is sent, and parseData uses whatever myLocation
        // holds when the response arrives. If neither GPS nor network is enabled, the method
        // returns and myLocation keeps its previous value.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }

        // A SecurityException from a missing location permission is ignored and leaves myLocation
        // unchanged.
        try
        {
            myLocation = locationManager.getLastKnownLocation(locationProvider);
        }
        catch (SecurityException e){

        }
    }

    @Override
    public void onGetCode(String result) {
        if (refreshFlag) {
            twinklingRefreshLayout.finishRefreshing();
        }
        try {
            JSONArray array = new JSONArray(result);
            // Only the element at index 2 of the top-level array is read as the room list.
            array = array.getJSONArray(2);
            if(array.length() <= 0)
            {
                twinklingRefreshLayout.setVisibility(View.GONE);
                mHallNotData.setVisibility(View.VISIBLE);
            }
            else {
                parseData(array);
                // Sorts by ascending distance. Collections.sort is stable, so with no location
                // (all distances 0) the server order is kept.
                Collections.sort(dataArray, new MyComparator());
                twinklingRefreshLayout.setVisibility(View.VISIBLE);
                mHallNotData.setVisibility(View.GONE);
                NearbyGridAdapter gridAdapter = new NearbyGridAdapter(mview.getContext(), dataArray);
                WindowManager windowManager = getActivity().getWindowManager();

                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                // Screen width minus 12 converted by Utils.dip2px, split over three columns. With
                // widthPixels 1080 and a converted value of 36, each item gets (1080 - 36) / 3 =
                // 348 px.
                int itemHeight = dm.widthPixels - Utils.dip2px(getContext(), 12);
                gridAdapter.itemHeight = itemHeight / 3;
                hallListView.setAdapter(gridAdapter);

                gridAdapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RoomItemData item) {
                        Intent intent = new Intent(view.getContext(), Player.class);
                        // REORDER_TO_FRONT brings an existing Player activity to the front instead
                        // of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid", item.roomid);
                        intent.putExtras(bundle);
                        FujinFragment.this.startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetBitmap(Bitmap result) {

    }

    /**
     * Appends to dataArray, which a refresh clears first. A JSONException stops the loop and
     * leaves the rooms parsed so far in the list.
     */
    private void parseData(JSONArray jsonArr){
        try {
            for(int i=0; i<jsonArr.length(); i++) {
                JSONObject item = jsonArr.getJSONObject(i);
                RoomInfoData roomInfo = new RoomInfoData();
                roomInfo.cnum = item.getInt("cnum");
                String[] locations = item.getString("locationinfo").split(",");
                // The first part of locationinfo is passed alongside the device longitude and the
                // second alongside its latitude.
                Double distance = myLocation == null ? 0 : Utils.getDistance(myLocation.getLongitude(), myLocation.getLatitude(), Double.parseDouble(locations[0]), Double.parseDouble(locations[1]));
                roomInfo.distance = distance;
                // A location of "0,0" counts as unknown even though a distance was computed, so
                // the weizhi string is shown instead.
                if(myLocation == null || item.getString("locationinfo").equals("0,0")){
                    roomInfo.distanceStr = getString(R.string.weizhi);
                }
                else{
                    // Formats to one decimal: 3.46 becomes "3.5km". "#0.0" keeps the leading zero,
                    // and 0.25 becomes "0.2km" under the default half-even rounding.
                    DecimalFormat df = new DecimalFormat("#0.0");
                    roomInfo.distanceStr = df.format(distance) + "km";
                }
                roomInfo.image = item.getString("image");
                roomInfo.level = item.getInt("level");
                roomInfo.livestatus = item.getInt("livestatus");
                roomInfo.lixianvideo = item.getString("lixianvideo");
                roomInfo.property = item.getInt("property");
                roomInfo.rolenum = item.getInt("rolenum");
                roomInfo.roomID = item.getInt("roomID");
                roomInfo.timestr = item.getString("timestr");
                roomInfo.roomName = item.getString("roomName");

                dataArray.add(roomInfo);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Orders rooms by ascending distance; equal distances compare as 0.
     */
    public class MyComparator implements Comparator<RoomInfoData> {
        @Override
        public int compare(RoomInfoData one, RoomInfoData another) {
            if(one.distance > another.distance)
                return 1;
            else if(one.distance < another.distance)
                return -1;
            else
                return 0;
        }
    }
}
