/*
 * Dialog that presents the live-stream control buttons: beauty, mirror, mute, flash, camera
 * switch, song request and beauty settings. For beauty, mirror and mute it flips the button's
 * selected state and label itself. Every click is then forwarded to the listener given to
 * setOnClickListener, which performs the real action. Flash visibility follows setIsSupportFlag,
 * and the flash toggle changes only when the caller invokes setFlashBtnStatus. show docks the
 * window at the bottom at full width.
 */
package com.dalretec.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;

public class RoomFunctionalDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private LinearLayout mBeautyBtn;                         //美颜开关
    private LinearLayout mMirrorBtn;                        //镜像
    private LinearLayout mCameraSwitchBtn;                  //翻转
    private LinearLayout mMuteSwitchBtn;                    //麦克风静音

    /**
     * Receives every button click after the dialog has updated its own state, so the listener sees
     * the new selected state, for example mMirrorBtn.isSelected().
     */
    private View.OnClickListener liveEvent;

    private TextView mBeautyTxt;
    private TextView mMirrorTxt;
    private TextView mFlashTxt;
    private TextView mMuteTxt;

    /**
     * Stays null until onCreate sets it to true, matching the beauty button being shown as
     * selected on open.
     */
    private Boolean beautyFlag;

    private LinearLayout mFlashBtn;                     //闪光灯设置

    /**
     * May be set before onCreate; onCreate applies the stored value once the views exist.
     */
    private Boolean isSupportFlash = false;             //是否支持闪光灯

    private LinearLayout mBeautySetBtn;                 //美颜设置

    public String showid = "";                          //当前直播秀场id
    private LinearLayout mSingBtn;                      //点歌按钮

    public RoomFunctionalDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);//Dialog主题
        this.mContext = context;
    }

    public void setOnClickListener(View.OnClickListener liveEvent){
        this.liveEvent = liveEvent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_duosetting);

        //控件初始化
        mBeautyBtn = (LinearLayout)findViewById(R.id.btn_beauty);
        mMirrorBtn = (LinearLayout) findViewById(R.id.btn_mirror);
        mCameraSwitchBtn = (LinearLayout)findViewById(R.id.btn_cameraswitch);
        mMuteSwitchBtn = (LinearLayout)findViewById(R.id.btn_mute_switch);
        mSingBtn = (LinearLayout)findViewById(R.id.btn_sing);
        mBeautyTxt = (TextView)findViewById(R.id.beauty_txt);
        mBeautyBtn.setSelected(true);
        mBeautyTxt.setText(R.string.close_beauty_btn);
        beautyFlag = true;
        mMirrorTxt = (TextView)findViewById(R.id.jinxiang_txt);
        mMirrorTxt.setText(R.string.open_jinxiang_btn);
        mFlashBtn = (LinearLayout)findViewById(R.id.btn_flash);
        mFlashTxt = (TextView)findViewById(R.id.flash_txt);
        mBeautySetBtn = (LinearLayout)findViewById(R.id.btn_setbeauty);
        mMuteTxt = (TextView)findViewById(R.id.mute_tv);


        // Unsupported flash uses INVISIBLE rather than GONE, so the button keeps its space in the
        // layout.
        if(isSupportFlash == true){
            //支持闪光灯
            mFlashBtn.setVisibility(View.VISIBLE);
        }else{
            //不支持闪光灯
            mFlashBtn.setVisibility(View.INVISIBLE);
        }

        //设置事件
        initEvent();
    }
    private void initEvent() {
        mSingBtn.setOnClickListener(this);
        mBeautyBtn.setOnClickListener(this);
        mMirrorBtn.setOnClickListener(this);
        mCameraSwitchBtn.setOnClickListener(this);
        mMuteSwitchBtn.setOnClickListener(this);
        mFlashBtn.setOnClickListener(this);
        mBeautySetBtn.setOnClickListener(this);
    }


    @Override
    public void show() {

        super.show();

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);//设置位置
        window.setWindowAnimations(R.style.dialog_down_show);//设置弹出动画
        window.getDecorView().setPadding(0,0,0,0);//除去padding
        //设置尺寸
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_beauty://美颜开关
                // Starts from true, so the first click turns beauty off, deselects the button and
                // relabels it to the open text.
                beautyFlag = !beautyFlag;
                mBeautyBtn.setSelected(beautyFlag);
                if(beautyFlag == true){
                    mBeautyTxt.setText(R.string.close_beauty_btn);
                }else{
                    mBeautyTxt.setText(R.string.open_beauty_btn);
                }
                break;
            case R.id.btn_mirror:
                //镜像功能
                mMirrorBtn.setSelected(!mMirrorBtn.isSelected());
                if(mMirrorBtn.isSelected() == true){
                    mMirrorTxt.setText(R.string.close_jinxiang_btn);
                }else{
                    mMirrorTxt.setText(R.string.open_jinxiang_btn);
                }
                break;
            case R.id.btn_mute_switch://关闭声音
                //默认false,开启状态，设置为true表示选中关闭状态
                mMuteSwitchBtn.setSelected(!mMuteSwitchBtn.isSelected());
                if(mMuteSwitchBtn.isSelected() == true){
                    mMuteTxt.setText(R.string.close_mute);
                }else{
                    mMuteTxt.setText(R.string.open_mute);
                }
                break;
            case R.id.btn_sing:
                // Both the song and beauty-settings buttons close this dialog, and the click is
                // still forwarded to liveEvent below.
                onBackPressed();
                break;
            case R.id.btn_setbeauty:
                onBackPressed();
                break;
            case R.id.btn_cameraswitch://摄像头切换
                // Camera switching keeps no state here; the listener alone handles it.
                break;
        }
        //响应点击事件
        if(liveEvent != null) {
            liveEvent.onClick(v);
        }
    }
    /**
     * 设置闪光灯是否可用
     * @param flag
     */
    public void setIsSupportFlag(Boolean flag){
        isSupportFlash = flag;
        if(mFlashBtn != null){
            if(isSupportFlash == true){
                //支持闪光灯
                mFlashBtn.setVisibility(View.VISIBLE);
            }else{
                //不支持闪光灯
                mFlashBtn.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Must be called only after onCreate, since mFlashBtn is used without a null check. The caller
     * invokes it after handling a flash click, because onClick itself does not toggle flash.
     */
    public void setFlashBtnStatus(){
        //点击闪光灯之后设置
        mFlashBtn.setSelected(!mFlashBtn.isSelected());
        if(mFlashBtn.isSelected() == true){
            mFlashTxt.setText(R.string.close_flash);     //设置关闭状态
        }else{
            mFlashTxt.setText(R.string.open_flash);      //设置开启状态
        }
    }

    /**
     * 恢复静音按钮状态
     */
    public void reset(){
        mMuteSwitchBtn.setSelected(false);
    }
}
