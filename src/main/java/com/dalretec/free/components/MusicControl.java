/*
 * Compound control for the music bar during a live show: it inflates its layout into itself, shows
 * the song title and elapsed time, and forwards clicks on its close, effect and change buttons to
 * one listener the owner supplies. The owner tells the buttons apart by view id.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.data.Song;
import com.dalretec.free.utils.DateUtil;

public class MusicControl extends RelativeLayout implements View.OnClickListener {

    private Button mStopBtn,mYinxiaoBtn,mHuangeBtn;
    private TextView mSongNameTxt,mSongTimeTxt;
    private View.OnClickListener mOnClickListener;
    
    /**
     * Overridden without calling super: the listener is only stored for the three buttons to
     * forward to, so the container itself does not become clickable.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public MusicControl(Context context) {
        super(context);
        addView(LayoutInflater.from(context).inflate(R.layout.music_live_control, null));
        initView();
    }

    public MusicControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(LayoutInflater.from(context).inflate(R.layout.music_live_control, null));
        initView();
    }

    private void initView() {
        mStopBtn = (Button) findViewById(R.id.btn_music_close);
        mYinxiaoBtn = (Button) findViewById(R.id.btn_music_effect);
        mHuangeBtn = (Button) findViewById(R.id.btn_music_change);
        mStopBtn.setOnClickListener(this);
        mYinxiaoBtn.setOnClickListener(this);
        mHuangeBtn.setOnClickListener(this);
        mSongNameTxt = (TextView) findViewById(R.id.song_name_tv);
        mSongTimeTxt = (TextView) findViewById(R.id.song_time_tv);
    }


    @Override
    public void onClick(View view) {
        // Clicks made before a listener is set are dropped.
        if(mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    public void setSong(Song song){
        // Puts the string resource in front of the song title.
        mSongNameTxt.setText(getContext().getString(R.string.bofangzhong)+song.getTitle());
    }

    public void setSongTime(Long millis){
        mSongTimeTxt.setText(DateUtil.getTime(millis));
    }
}
