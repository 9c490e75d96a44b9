/*
 * Shows a ranking list for one user in a vertical RecyclerView, or an empty-state message when the
 * list is empty. The caller sets userid, type and no_data_title before the view is created, and
 * can pass initial rows through setData. onCreateView builds the list once and calls getData on
 * every view creation. The response replaces datas and pushes it into GiftContributorAdapter.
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

public class GiftContributorPageFragment extends Fragment {

    private RecyclerView mRecylerView;
    private View mview;
    private GiftContributorAdapter adapter;
    private JSONArray datas;
    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;

    public int userid;
    public String no_data_title = "";
    public int type = 0;

    /**
     * Reaches the adapter only if called before the first onCreateView, which hands datas to the
     * adapter constructor.
     */
    public void setData(JSONArray datas) {
        this.datas = datas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mview == null) {
            mview = inflater.inflate(R.layout.multi_gift_contributor_list, container, false);
            mNotData = (LinearLayout) mview.findViewById(R.id.not_gift_data);
            mRecylerView = (RecyclerView)mview.findViewById(R.id.listview);
            mGiftEmptyTxt = (TextView)mview.findViewById(R.id.gift_record_empty_view_txt);
            adapter = new GiftContributorAdapter(getContext(), datas);
            adapter.ctype = "";
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecylerView.setLayoutManager(layoutManager);
            mRecylerView.setAdapter(adapter);

        }

        // Runs even when the cached view is returned, so the list is fetched again each time the
        // fragment's view is recreated.
        getData();

        return mview;
    }

    public void getData(){
        GetHttpTask getHttpTask = new GetHttpTask(getContext());

        // userid and type are read when the request is built, so they must be set before this
        // call.
        getHttpTask.execute(new String[]{"http://server.example/mobile/appinterface/richrank", "userid=" + userid+ "&type=" + type});
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap result) {

            }

            @Override
            public void onGetCode(String result) {
                // A response that is not a JSON array is ignored, and the views keep their current
                // state.
                try {
                    datas = null;
                    datas = new JSONArray(result);
                    // On an empty array the adapter is not updated; only the empty-state panel is
                    // shown, with no_data_title as its text.
                    if(datas.length() <= 0) {
                        mNotData.setVisibility(View.VISIBLE);
                        mGiftEmptyTxt.setText(no_data_title);
                    }
                    else {
                        mNotData.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.setData(datas);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

}
