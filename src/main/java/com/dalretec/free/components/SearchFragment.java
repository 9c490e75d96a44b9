/*
 * Loads the initial search list once, shows it in a vertical RecyclerView and routes item taps.
 * onCreateView inflates and caches the view, then getData sends one request. When the reply parses
 * as a JSON array, displayData builds the adapter and its click listener and attaches both to the
 * list. A tapped "userinfo" item opens the Player screen if it is live, or a UserHomeDialog
 * otherwise, and every other item type opens the Player screen.
 */
package com.dalretec.free.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalretec.free.Player;
import com.dalretec.free.R;
import com.dalretec.free.adapter.SearchFragmentAdapter;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends Fragment{
    private RecyclerView recyclerView;
    private View mview;
    /**
     * Starts true and is cleared on the first view creation, so together with the mview check the
     * initial data request goes out once per fragment instance.
     */
    private Boolean flag = true;
    private SearchFragmentAdapter searchFragmentAdapter;

    private JSONArray searchDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the list and its adapter
        // survive view re-creation without a new request.
        if(mview==null){
            mview = inflater.inflate(R.layout.fragment_search_layout,container,false);
            recyclerView = (RecyclerView) mview.findViewById(R.id.recyclerView);
            if(flag){
                flag= false;
                getData();
            }
        }

        return mview;
    }

    private void getData() {
        String url = "http://api.showroom.example/index/mobileapp/getinitsearchdata";
        // A random r value makes each request's content differ, and the reply is parsed as a JSON
        // array string.
        String content = "r="+Math.random();
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute(url,content);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {

                try {
                    // If the reply is not a valid JSON array, the JSONException is caught below
                    // and displayData is skipped, so the list stays empty.
                    searchDatas = new JSONArray(code);

                    displayData();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private void displayData() {
        searchFragmentAdapter = new SearchFragmentAdapter(getContext(),searchDatas);
        searchFragmentAdapter.setMyOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RoomItemData itemData) {
                if(itemData.type.equals("userinfo")){
                    // Only users with livestatus 1 go straight to the Player. For other users the
                    // roomid is parsed as the integer user id, so a non-numeric roomid throws
                    // NumberFormatException there.
                    if(itemData.livestatus ==1){
                        Intent intent = new Intent(view.getContext(), Player.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid", itemData.roomid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        UserHomeDialog userHomeDialog = new UserHomeDialog();
                        userHomeDialog.userid = Integer.parseInt(itemData.roomid);
                        userHomeDialog.show(getFragmentManager(), "UserHome");
                    }
                    return;
                }
                // Any type other than "userinfo" falls through to here and opens the Player with
                // the item's roomid.
                Intent intent = new Intent(view.getContext(), Player.class);
                Bundle bundle = new Bundle();
                bundle.putString("roomid", itemData.roomid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchFragmentAdapter);
    }
}
