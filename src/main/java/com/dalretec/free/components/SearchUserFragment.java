/*
 * Runs a user search on demand and shows the matches in a ListView, then opens a live stream, a
 * user's home dialog or a room for the tapped item. searchUser sends the query, and its callback
 * creates the UserItemAdapter on the first reply and swaps in new data on later ones. This
 * fragment itself is the item click listener.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalretec.free.Player;
import com.dalretec.free.R;
import com.dalretec.free.RoomActivity;
import com.dalretec.free.adapter.UserItemAdapter;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchUserFragment extends Fragment implements RoomItemEvent.OnItemClickListener{
    private View mview = null;
    private ListView mListView;
    private UserItemAdapter adapter;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across calls, but the ListView is looked up each time, so
        // mListView is set whenever a view is returned.
        if (mview==null) {
            mview = inflater.inflate(R.layout.fragment_search_user, container, false);
        }
        mListView = (ListView) mview.findViewById(R.id.listview);

        return mview;
    }

    /**
     * 搜索用户
     * @param searchName 搜索信息
     * @param mContext Context
     */
    public void searchUser(String searchName, Context mContext) {
        // The passed context is kept so the reply callback can build the adapter with it.
        // onCreateView must have set mListView before the first reply arrives, because that reply
        // calls setAdapter on it.
        this.mContext = mContext;
        GetHttpTask httpTask = new GetHttpTask(mContext);
        String params = "content="+searchName;
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // Whitespace is trimmed before parsing, and a reply that is not a JSON array
                    // is caught below and leaves the current list as it was.
                    JSONArray datas = new JSONArray(code.trim());
                    //设置默认的数据
                    if(adapter==null){
                        adapter = new UserItemAdapter(SearchUserFragment.this.mContext,datas);
                        adapter.setMyOnItemClickListener(SearchUserFragment.this);
                        mListView.setAdapter(adapter);
                    }else{
                        // Later searches replace the adapter's data instead of creating a new
                        // adapter, so the click listener registered on the first reply stays in
                        // place.
                        adapter.setData(datas);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        String httpUrl = "http://api.showroom.example/index/mobileapp/search";
        httpTask.execute(httpUrl,params);
    }

    @Override
    public void onItemClick(View view, RoomItemData itemData) {
        // Live users (livestatus 1) open the Player. Other users open UserHomeDialog with roomid
        // parsed as an integer user id, which throws NumberFormatException if it is not numeric.
        // Items of type "room" open RoomActivity, and any other type is ignored.
        if(itemData.type.equals("userinfo")){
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
        } else if (itemData.type.equals("room")) {
            Intent intent = new Intent(view.getContext(), RoomActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("roomid", itemData.roomid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
