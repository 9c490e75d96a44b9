/*
 * Shows a bottom-sheet dialog listing the hongbao of one room, fetched from the server by roomid
 * and roomtype. onCreateView calls getData() at once, so those fields and the item click listener
 * must be set before the dialog is shown. The reply must be a top-level JSON array. A non-empty
 * array fills the RecyclerView through HongbaoRecordAdapter and hides the tip text, while an empty
 * one hides the list.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.HongbaoRecordAdapter;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class HongbaoRecordDialog extends DialogFragment implements View.OnClickListener{

    private RecyclerView mHongbaoList;
    private TextView mTitleTxt;
    private ImageView mBackBtn;
    public int userid;
    public int roomid = 0;
    public int roomtype = 1;
    private TextView mTishiTextView;
    /**
     * Handed to the adapter only when a non-empty reply arrives, so it has to be set before then.
     */
    private RoomItemEvent.OnHongbaoRecordClickListener mOnItemClickListener;

    public void setOnItemClickListener(RoomItemEvent.OnHongbaoRecordClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_hongbao_record, container, false);
        mHongbaoList = view.findViewById(R.id.hongbao_list);
        mTitleTxt = view.findViewById(R.id.title);
        mBackBtn = view.findViewById(R.id.back);
        mTitleTxt.setText("红包列表");
        mBackBtn.setOnClickListener(this);
        mTishiTextView = view.findViewById(R.id.tishi_tv);
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back) {
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Same placement as the record list elsewhere: bottom edge, full width, height 300 through
        // Utils.dip2px, no dimming.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = Utils.dip2px(getContext(), 300);
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
    }


    private void getData() {
        GetHttpTask task = new GetHttpTask(this.getContext());
        // roomid and roomtype are read once per request, and the random r makes each query string
        // different.
        task.execute("http://api.example/index/hongbao/getHongbaoList", "roomid=" + this.roomid + "&roomtype=" + this.roomtype + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // The reply is parsed directly as an array. Text that is not a JSON array
                    // throws, and the catch below leaves both views as the layout inflated them.
                    JSONArray jsonp = new JSONArray(code.trim());
                    if(jsonp.length()>0){
                        //构造红包列表的adapter
                        HongbaoRecordAdapter adapter = new HongbaoRecordAdapter(getContext(), jsonp);
                        //设置RecyclerView的LayoutManager样式:线性布局
                        mHongbaoList.setLayoutManager(new LinearLayoutManager(getContext()));
                        //设置红包列表的Adapter
                        mHongbaoList.setAdapter(adapter);
                        // Set on the same adapter right after setAdapter, using the listener this
                        // dialog held when the reply arrived.
                        adapter.setOnItemClickListener(mOnItemClickListener);
                        mHongbaoList.setVisibility(View.VISIBLE);
                        // The tip text is hidden only when rows exist.
                        mTishiTextView.setVisibility(View.GONE);
                    }else{
                        // On an empty array only the list is hidden; the tip text keeps its layout
                        // visibility.
                        mHongbaoList.setVisibility(View.GONE);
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
