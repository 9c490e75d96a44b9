/*
 * Bottom-anchored dialog for mic actions: in mode 1 it shows the gongmai, querenmai and vipmai
 * buttons, otherwise only the fangmai button. Clicks on any of these buttons go to the listener
 * given through setOnClickListener, which can tell them apart by view id, and the dialog then
 * closes. Cancel or a tap on the root view only closes it. displayMenu can be called before the
 * view exists because it stores the mode and onCreateView applies it.
 */
package com.dalretec.free.room;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalretec.free.R;

public class RoomLianmaiDialog extends DialogFragment implements View.OnClickListener{

    public void RoomLianmaiDialog(){

    }

    private RelativeLayout mGongmaiBtn;
    private RelativeLayout mQuerenmaiBtn;
    private RelativeLayout mVipmaiBtn;
    private RelativeLayout mCancelBtn;
    private RelativeLayout mFangmaiBtn;
    private RelativeLayout mRootView;
    /**
     * Receives the clicked action button view; when null, action clicks only dismiss the dialog.
     */
    private View.OnClickListener liveEvent;

    private View mView;

    public  void setOnClickListener(View.OnClickListener liveListener){
        liveEvent = liveListener;
    }

    private int mMode = 1; //1: 显示公麦/确认麦/VIP麦，其他: 只显示放麦

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Transparent window background so only the inflated layout's own drawing is seen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_lianmai,container,false);
        mView = v;
        mGongmaiBtn = (RelativeLayout)v.findViewById(R.id.btn_gongmai);
        mQuerenmaiBtn = (RelativeLayout)v.findViewById(R.id.btn_querenmai);
        mVipmaiBtn = (RelativeLayout)v.findViewById(R.id.btn_vipmai);
        mCancelBtn = (RelativeLayout)v.findViewById(R.id.btn_cancel);
        mFangmaiBtn = (RelativeLayout)v.findViewById(R.id.btn_fangmai);

        // All five buttons and the root view share this one listener; onClick routes by view id.
        mCancelBtn.setOnClickListener(this);
        mVipmaiBtn.setOnClickListener(this);
        mQuerenmaiBtn.setOnClickListener(this);
        mGongmaiBtn.setOnClickListener(this);
        mFangmaiBtn.setOnClickListener(this);

        mRootView = (RelativeLayout)v.findViewById(R.id.rootview);

        mRootView.setOnClickListener(this);

        // Applies a mode stored by an earlier displayMenu call, since the buttons did not exist
        // then.
        displayMenu(mMode);

        return v;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because DialogFragment's style must be chosen before its dialog is
        // created.
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    /**
     * Window setup happens here because the dialog's window exists by onStart.
     */
    @Override public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        //设置弹窗在底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0,0,0,0);
        // The window's attributes are a WindowManager.LayoutParams, which is why the cast below
        // holds.
        ViewGroup.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置对话框的宽度为屏幕的宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        WindowManager.LayoutParams wl = (WindowManager.LayoutParams) params;
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        wl.dimAmount = 0f;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_gongmai:
            case R.id.btn_querenmai:
            case R.id.btn_vipmai:
            // No break here: action clicks fall through to the dismiss case, so the dialog closes
            // after the listener runs.
            case R.id.btn_fangmai:
                if(liveEvent != null){
                    liveEvent.onClick(v);
                }
            case R.id.btn_cancel:
            case R.id.rootview:
               this.dismiss();
                break;
        }
    }


    public void displayMenu(int mode){
        mMode = mode;
        // Before onCreateView the buttons are null, so only the mode is stored.
        if(mFangmaiBtn != null){
            if(mode == 1){
                mFangmaiBtn.setVisibility(View.GONE);
                mGongmaiBtn.setVisibility(View.VISIBLE);
                mQuerenmaiBtn.setVisibility(View.VISIBLE);
                mVipmaiBtn.setVisibility(View.VISIBLE);
            }else {
                mFangmaiBtn.setVisibility(View.VISIBLE);
                mGongmaiBtn.setVisibility(View.GONE);
                mQuerenmaiBtn.setVisibility(View.GONE);
                mVipmaiBtn.setVisibility(View.GONE);
            }
        }
    }


}
