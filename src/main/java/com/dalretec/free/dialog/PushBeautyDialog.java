/*
 * Bottom sheet of eight seek bars, each tied to one pusher beauty setter and one
 * SharedPreferenceUtils key. On creation each bar is restored from its saved value and enabled
 * only if the beautyOn argument is true. After that, one shared listener finds the moved bar by
 * view id, applies the value to the pusher, then saves it. Create the dialog through newInstance,
 * because onCreateView reads the beautyOn argument.
 */
package com.dalretec.free.dialog;

import android.content.Context;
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
import android.widget.SeekBar;

import com.alivc.live.pusher.AlivcLivePusher;
import com.dalretec.free.R;
import com.dalretec.free.utils.SharedPreferenceUtils;

/**
 * 主播直播中的美颜设置：各项拖动即设到推流器上并保存。美颜关着时不能调。
 */
public class PushBeautyDialog extends DialogFragment {

    /**
     * Supplied by the host after construction and not kept in the arguments, so a recreated
     * fragment has it null until it is set again.
     */
    private AlivcLivePusher mAlivcLivePusher;
    private SeekBar mCheekPinkBar, mWhiteBar, mSkinBar, mRuddyBar, mBrightnessBar, mSlimFaceBar, mShortenFaceBar, mBigEyeBar;

    /**
     * Stores the flag in the arguments so that onCreateView can read it; a dialog built without
     * this factory has no arguments.
     */
    public static PushBeautyDialog newInstance(boolean beautyOn) {
        PushBeautyDialog dialog = new PushBeautyDialog();
        Bundle args = new Bundle();
        args.putBoolean("beautyOn", beautyOn);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
        mAlivcLivePusher = alivcLivePusher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, using the MyDialog theme; onCreateView also clears the window background to
        // transparent.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_push_beauty, container, false);
        Context context = getActivity().getApplicationContext();
        boolean beautyOn = getArguments().getBoolean("beautyOn");

        mCheekPinkBar = (SeekBar) view.findViewById(R.id.beauty_cheekpink_seekbar);
        mWhiteBar = (SeekBar) view.findViewById(R.id.beauty_white_seekbar);
        mSkinBar = (SeekBar) view.findViewById(R.id.beauty_skin_seekbar);
        mRuddyBar = (SeekBar) view.findViewById(R.id.beauty_ruddy_seekbar);
        mSlimFaceBar = (SeekBar) view.findViewById(R.id.beauty_thinface_seekbar);
        mShortenFaceBar = (SeekBar) view.findViewById(R.id.beauty_shortenface_seekbar);
        mBigEyeBar = (SeekBar) view.findViewById(R.id.beauty_bigeye_seekbar);
        mBrightnessBar = (SeekBar) view.findViewById(R.id.beauty_brightness_seekbar);

        // 先恢复保存的值再设监听，恢复时不重复设置推流器
        mCheekPinkBar.setProgress(SharedPreferenceUtils.getCheekpink(context));
        mWhiteBar.setProgress(SharedPreferenceUtils.getWhiteValue(context));
        mSkinBar.setProgress(SharedPreferenceUtils.getBuffing(context));
        mRuddyBar.setProgress(SharedPreferenceUtils.getRuddy(context));
        mSlimFaceBar.setProgress(SharedPreferenceUtils.getSlimFace(context));
        mShortenFaceBar.setProgress(SharedPreferenceUtils.getShortenFace(context));
        mBigEyeBar.setProgress(SharedPreferenceUtils.getBigEye(context));
        mBrightnessBar.setProgress(SharedPreferenceUtils.getBrightness(context));
        // One listener instance serves all eight bars; setEnabled(false) blocks dragging when
        // beauty is off, but the saved positions are still shown.
        for (SeekBar bar : new SeekBar[]{mCheekPinkBar, mWhiteBar, mSkinBar, mRuddyBar, mSlimFaceBar, mShortenFaceBar, mBigEyeBar, mBrightnessBar}) {
            bar.setEnabled(beautyOn);
            bar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_down_show);
        // Removing the decor padding lets the sheet reach both screen edges at MATCH_PARENT width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A dimAmount of 0 leaves the content behind the dialog undarkened.
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so any progress change made after the listeners are
            // attached is applied too; without a pusher the change is neither applied nor saved.
            if (mAlivcLivePusher == null) return;
            Context context = getActivity().getApplicationContext();
            try {
                // Bars are told apart by view id, so each bar needs a distinct id in the layout;
                // the first matching branch wins.
                int id = seekBar.getId();
                if (mCheekPinkBar.getId() == id) {
                    // Each branch calls the pusher first and saves only if that call returns; an
                    // IllegalArgumentException or IllegalStateException skips the save and is only
                    // printed.
                    mAlivcLivePusher.setBeautyCheekPink(progress);
                    SharedPreferenceUtils.setCheekPink(context, progress);
                } else if (mWhiteBar.getId() == id) {
                    mAlivcLivePusher.setBeautyWhite(progress);
                    SharedPreferenceUtils.setWhiteValue(context, progress);
                } else if (mSkinBar.getId() == id) {
                    mAlivcLivePusher.setBeautyBuffing(progress);
                    SharedPreferenceUtils.setBuffing(context, progress);
                } else if (mRuddyBar.getId() == id) {
                    mAlivcLivePusher.setBeautyRuddy(progress);
                    SharedPreferenceUtils.setRuddy(context, progress);
                } else if (mSlimFaceBar.getId() == id) {
                    mAlivcLivePusher.setBeautySlimFace(progress);
                    SharedPreferenceUtils.setSlimFace(context, progress);
                } else if (mShortenFaceBar.getId() == id) {
                    mAlivcLivePusher.setBeautyShortenFace(progress);
                    SharedPreferenceUtils.setShortenFace(context, progress);
                } else if (mBigEyeBar.getId() == id) {
                    mAlivcLivePusher.setBeautyBigEye(progress);
                    SharedPreferenceUtils.setBigEye(context, progress);
                } else if (mBrightnessBar.getId() == id) {
                    mAlivcLivePusher.setBeautyBrightness(progress);
                    SharedPreferenceUtils.setBrightness(context, progress);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
