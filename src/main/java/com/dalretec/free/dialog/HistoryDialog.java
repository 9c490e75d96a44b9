/*
 * Lists previously visited rooms. initView reads the stored history array, walks it backwards so
 * the newest entry comes first, and joins the user ids into a comma list. getData sends that list
 * to the server, keeps only returned users that match a history entry, adds each entry's date in
 * history order, and hands the result to HistoryAdapter. Tapping a row opens Player with the
 * item's roomid, and the empty view shows when nothing is left to list.
 */
package com.dalretec.free.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.dalretec.free.Player;
import com.dalretec.free.R;
import com.dalretec.free.adapter.HistoryAdapter;
import com.dalretec.free.data.HistoryData;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览记录：Player.saveHistory 记下的直播间（"historydata"/"history"，[{userid, date}]，
 * 最近的在最后），按最近的在前列出，点击进入直播间。
 */
public class HistoryDialog extends BaseFragmentDialog {

    private RecyclerView mRecyclerView;
    private LinearLayout mNotData;
    private ArrayList<HistoryData> histories = new ArrayList<>();

    public HistoryDialog() {
        setLayoutID(R.layout.dialog_history);
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview);
        mNotData = (LinearLayout) view.findViewById(R.id.not_history_data);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Cleared so that a second initView on the same instance does not append duplicate
        // entries.
        histories.clear();
        String userids = "";
        SecuritySharedPreferences sharedPreferences = new SecuritySharedPreferences(getContext().getApplicationContext(), "historydata", Context.MODE_PRIVATE);
        try {
            // Stored data that cannot be parsed throws into the empty catch, keeping whatever
            // entries were read before the failure.
            JSONArray historyDatas = new JSONArray(sharedPreferences.getString("history", ""));
            for (int i = historyDatas.length() - 1; i >= 0; i--) {
                JSONObject obj = historyDatas.getJSONObject(i);
                HistoryData history = new HistoryData();
                history.userid = obj.getInt("userid");
                history.date = obj.getString("date");
                histories.add(history);
                // Builds, for example, "12,7,3" from stored userids 3, 7 and 12, newest first.
                userids += (userids.equals("") ? "" : ",") + history.userid;
            }
        } catch (JSONException e) {
        }
        // Returns before making any request when there is nothing to look up.
        if (histories.size() == 0) {
            mNotData.setVisibility(View.VISIBLE);
            return;
        }
        getData(userids);
    }

    /**
     * 按 id 取这些主播的资料 [{id, uid, nickname, gender, hostressLevel, showid, livestatus, signature, posterimg}]，
     * 按浏览记录的顺序配上浏览日期交给 HistoryAdapter。
     */
    private void getData(String userids) {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        // The random r parameter makes every request URL distinct, so a cached response is not
        // reused.
        getHttpTask.execute("http://live.example/mobile/appinterface/history", "userids=" + userids + "&r=" + Math.random());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                JSONArray datas = new JSONArray();
                try {
                    JSONArray users = new JSONArray(code);
                    // The outer loop over histories keeps the newest-first order whatever order
                    // the server replies in; ids the server omits are dropped.
                    for (HistoryData history : histories) {
                        for (int j = 0; j < users.length(); j++) {
                            JSONObject user = users.getJSONObject(j);
                            if (user.getInt("id") == history.userid) {
                                // The browse date is written into the server's user object so the
                                // adapter receives it together with the profile.
                                user.put("date", history.date);
                                datas.put(user);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // A reply that fails to parse leaves datas empty, which shows the empty view.
                mNotData.setVisibility(datas.length() <= 0 ? View.VISIBLE : View.GONE);
                HistoryAdapter adapter = new HistoryAdapter(getContext(), datas);
                adapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, RoomItemData item) {
                        Intent intent = new Intent(v.getContext(), Player.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid", item.roomid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                mRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
