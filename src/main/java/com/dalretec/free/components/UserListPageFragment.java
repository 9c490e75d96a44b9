/*
 * Shows a vertical list of user entries given by the caller, or an empty-state message when there
 * are none. The caller sets the list, the listeners, isViewSimai and no_data_title before the view
 * is created. onCreateView inflates the layout once and then calls getData on every call. getData
 * builds a fresh adapter from the current list and settings.
 */
package com.dalretec.free.components;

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
import com.dalretec.free.adapter.UserListPageAdapter;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.RoomItemEvent;

import java.util.ArrayList;

public class UserListPageFragment extends Fragment{

    private RecyclerView mRecylerView;
    private View mview;
    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;
    /**
     * Must be set through setData before onCreateView, because getData reads its size and a null
     * list would throw.
     */
    private ArrayList<UserinfoData> datas;
    private UserListPageAdapter adapter;
    private RoomItemEvent.OnMessageClickListener myOnItemClickListener;

    /**
     * When true, the adapter also gets the view-simai listener; when false, that listener is never
     * passed on.
     */
    public Boolean isViewSimai = false;
    private RoomItemEvent.OnMessageClickListener mOnViewSimaiListener;
    private RoomItemEvent.OnLongUserListener onLongUserListener;
    /**
     * Text placed in the empty-state view; the empty default leaves that text blank.
     */
    public String no_data_title = "";

    public void setOnCItemClickListener(RoomItemEvent.OnMessageClickListener mListener){
        this.myOnItemClickListener=mListener;
    }

    public void setOnViewSimaiListener(RoomItemEvent.OnMessageClickListener mListener){
        this.mOnViewSimaiListener = mListener;
    }

    public void setOnLongUserListener(RoomItemEvent.OnLongUserListener mListener){
        this.onLongUserListener = mListener;
    }

    public void setData(ArrayList<UserinfoData> _datas){
        this.datas = _datas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if(mview == null) {
            mview = inflater.inflate(R.layout.multi_gift_contributor_list, container, false);

            mNotData = (LinearLayout)mview.findViewById(R.id.not_gift_data);
            mRecylerView = (RecyclerView)mview.findViewById(R.id.listview);
            mGiftEmptyTxt = (TextView)mview.findViewById(R.id.gift_record_empty_view_txt);
        }

        // This call is outside the null check, so each call rebinds a new adapter to the current
        // data and listeners.
        getData();

        return mview;
    }

    public void getData(){
        adapter = new UserListPageAdapter(getContext(),datas);
        adapter.isViewSimai = isViewSimai;
        if(isViewSimai) {
            adapter.setOnViewSimaiListener(mOnViewSimaiListener);
        }
        adapter.setMyOnItemClickListener(myOnItemClickListener);
        adapter.setOnLongUserListener(onLongUserListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecylerView.setLayoutManager(layoutManager);
        mRecylerView.setAdapter(adapter);
        // An empty list makes the empty-state container visible with no_data_title; otherwise the
        // container is hidden. The adapter is attached in both cases.
        if(datas.size() <= 0){
            mNotData.setVisibility(View.VISIBLE);
            mGiftEmptyTxt.setText(no_data_title);
        }else {
            mNotData.setVisibility(View.GONE);
        }
    }

}
