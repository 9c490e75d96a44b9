/*
 * Builds a bottom-anchored, frameless audio control panel that drives an AlivcLivePusher: two seek
 * bars set background-music and capture volume, and toggle buttons pause or resume the music,
 * switch looping, mute, ear return and audio denoise. Each toggle keeps its on/off state in a
 * boolean field and mirrors it in the button's selected flag and label, and initView rebuilds the
 * buttons from those fields whenever the view is inflated. The pusher must be handed in through
 * setAlivcLivePusher before the buttons do anything, because onClick returns at once while it is
 * null. Pusher calls that throw IllegalArgumentException or IllegalStateException are printed and
 * otherwise ignored.
 */
package com.dalretec.free.dialog;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alivc.live.pusher.AlivcLivePusher;
import com.dalretec.free.R;

public class EqDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; onCreateView assigns it before initView looks up every widget
     * inside it.
     */
    private View view;
    private SeekBar mAccompanimentBar, mVoiceBar;
    private ImageView mCloseBtn, mResetBtn;
    private Button mPuaseBtn, mLoopBtn, mMuteBtn, mEarsBackBtn,mAudioDenoiseBtn;
    /**
     * Each flag matches its button's selected state; the flags belong to the fragment instance, so
     * a re-inflated view gets the same labels back. isPause true means the music is playing and
     * the button offers "pause".
     */
    private boolean isPause = true,isLoop = true,isMute = false,isEarsBack = false,isAudioDenoise = false;

    /**
     * Target of every volume and toggle call; the seek bar listener uses it without a null check,
     * while onClick skips all work when it is null.
     */
    private AlivcLivePusher mAlivcLivePusher;
    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher){
        mAlivcLivePusher = alivcLivePusher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.live_dialog_eq, container, false);
        // Must run after the inflate above, since it reads all widgets from view.
        initView();

        return view;
    }

    /**
     * The label shows the action a tap would perform, not the current state: with isLoop true the
     * loop button reads close_loop, and with isMute false the mute button reads open_mute.
     */
    protected void initView(){
        mAccompanimentBar = view.findViewById(R.id.accompany);
        mVoiceBar = view.findViewById(R.id.voice);
        mAccompanimentBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVoiceBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mCloseBtn = view.findViewById(R.id.close);
        mResetBtn = view.findViewById(R.id.reset);
        mPuaseBtn = view.findViewById(R.id.pause_btn);
        mLoopBtn = view.findViewById(R.id.loop_btn);
        mMuteBtn = view.findViewById(R.id.mute_btn);
        mEarsBackBtn = view.findViewById(R.id.ears_back_btn);
        mAudioDenoiseBtn = view.findViewById(R.id.audio_denoise_btn);
        mPuaseBtn.setSelected(isPause);
        mPuaseBtn.setText(getString(isPause?R.string.pause:R.string.resume));
        mLoopBtn.setSelected(isLoop);
        mLoopBtn.setText(getString(isLoop?R.string.close_loop:R.string.open_loop));
        mMuteBtn.setSelected(isMute);
        mMuteBtn.setText(getString(isMute?R.string.close_mute:R.string.open_mute));
        mEarsBackBtn.setSelected(isEarsBack);
        mEarsBackBtn.setText(getString(isEarsBack?R.string.close_ears_back:R.string.open_ears_back));
        mAudioDenoiseBtn.setSelected(isAudioDenoise);
        mAudioDenoiseBtn.setText(getString(isAudioDenoise?R.string.close_audio_denoise:R.string.open_audio_denoise));
        mAudioDenoiseBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mPuaseBtn.setOnClickListener(this);
        mLoopBtn.setOnClickListener(this);
        mMuteBtn.setOnClickListener(this);
        mEarsBackBtn.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style themed by MyDialog, set in onCreate so it applies before the dialog is
        // built.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are changed here, once the dialog exists: anchored to the bottom, full
        // width, height wrapping the content, no padding, and dimAmount 0 so the screen behind
        // stays undimmed.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_down_show);
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Both seek bars share this listener and it tells them apart by view id; the progress value
     * goes straight to the pusher, so an accompaniment bar at 30 calls setBGMVolume(30). It also
     * runs for setProgress calls made in code, not only for drags.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            try {
                int id = seekBar.getId();
                if(mAccompanimentBar.getId() == id){
                    mAlivcLivePusher.setBGMVolume(i);
                }else if(mVoiceBar.getId() == id){
                    mAlivcLivePusher.setCaptureVolume(i);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no pusher set, every button does nothing, close and reset included.
        if(mAlivcLivePusher == null)return;
        try {
            switch (id){
                case R.id.close:
                    // Calls the fragment's onDismiss with a null dialog interface rather than
                    // dismiss().
                    onDismiss(null);
                    break;
                case R.id.reset:
                    // Reset turns loop on and mute, ear return and denoise off. It pushes each
                    // value to the pusher, refreshes each button and re-enables both bars. The
                    // pause flag and the music's playback are left as they are.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoop = true;
                            isMute = false;
                            isEarsBack = false;
                            isAudioDenoise = false;
                            mLoopBtn.setSelected(isLoop);
                            mLoopBtn.setText(getString(isLoop?R.string.close_loop:R.string.open_loop));
                            mAlivcLivePusher.setBGMLoop(isLoop);
                            mMuteBtn.setSelected(isMute);
                            mMuteBtn.setText(getString(isMute?R.string.close_mute:R.string.open_mute));
                            mAlivcLivePusher.setMute(isMute);
                            mAccompanimentBar.setEnabled(!isMute);
                            mVoiceBar.setEnabled(!isMute);
                            mEarsBackBtn.setSelected(isEarsBack);
                            mEarsBackBtn.setText(getString(isEarsBack?R.string.close_ears_back:R.string.open_ears_back));
                            mAlivcLivePusher.setBGMEarsBack(isEarsBack);
                            mAudioDenoiseBtn.setSelected(isAudioDenoise);
                            mAudioDenoiseBtn.setText(getString(isAudioDenoise?R.string.close_audio_denoise:R.string.open_audio_denoise));
                            mAlivcLivePusher.setAudioDenoise(isAudioDenoise);
                            // Setting 50 fires onProgressChanged whenever the bar was at another
                            // value, so both volumes reach the pusher as 50 through the shared
                            // listener; a bar already at 50 triggers no call.
                            mAccompanimentBar.setProgress(50);
                            mVoiceBar.setProgress(50);
                        }
                    });
                    break;
                case R.id.pause_btn:
                    // Selected means playing. Tapping a selected button relabels it "resume",
                    // clears the selection, sets isPause false and calls pauseBGM; tapping it
                    // again resumes the music.
                    boolean isDataSelected = mPuaseBtn.isSelected();
                    mPuaseBtn.setText(getString(isDataSelected?R.string.resume:R.string.pause));
                    mPuaseBtn.setSelected(!isDataSelected);
                    isPause = isDataSelected ? false : true;
                    if(!isDataSelected){
                        mAlivcLivePusher.resumeBGM();
                    }else{
                        mAlivcLivePusher.pauseBGM();
                    }
                    break;
                case R.id.loop_btn:
                    // The pusher gets the inverted state first, then the UI follows: a selected
                    // loop button calls setBGMLoop(false), takes the open_loop label and becomes
                    // unselected.
                    isDataSelected= mLoopBtn.isSelected();
                    mAlivcLivePusher.setBGMLoop(!isDataSelected);
                    mLoopBtn.setText(getString(isDataSelected?R.string.open_loop:R.string.close_loop));
                    mLoopBtn.setSelected(!isDataSelected);
                    isLoop = isDataSelected ? false : true;
                    break;
                case R.id.mute_btn:
                    // While muted, both volume bars are disabled. Tapping an unselected button
                    // calls setMute(true) and disables them, and tapping again re-enables them.
                    isDataSelected= mMuteBtn.isSelected();
                    mAlivcLivePusher.setMute(!isDataSelected);
                    mAccompanimentBar.setEnabled(isDataSelected);
                    mVoiceBar.setEnabled(isDataSelected);
                    mMuteBtn.setText(getString(isDataSelected?R.string.open_mute:R.string.close_mute));
                    mMuteBtn.setSelected(!isDataSelected);
                    isMute = isDataSelected ? false : true;
                    break;
                case R.id.ears_back_btn:
                    // Same toggle pattern: the pusher receives the inverse of the current
                    // selection, then the label, the selection and the flag follow.
                    isDataSelected= mEarsBackBtn.isSelected();
                    mAlivcLivePusher.setBGMEarsBack(!isDataSelected);
                    mEarsBackBtn.setText(getString(isDataSelected?R.string.open_ears_back:R.string.close_ears_back));
                    mEarsBackBtn.setSelected(!isDataSelected);
                    isEarsBack = isDataSelected ? false : true;
                    break;
                case R.id.audio_denoise_btn:
                    // Same toggle pattern for denoise, starting from off as set in the field.
                    isDataSelected= mAudioDenoiseBtn.isSelected();
                    mAlivcLivePusher.setAudioDenoise(!isDataSelected);
                    mAudioDenoiseBtn.setText(getString(isDataSelected?R.string.open_audio_denoise:R.string.close_audio_denoise));
                    mAudioDenoiseBtn.setSelected(!isDataSelected);
                    isAudioDenoise = isDataSelected ? false : true;
                    break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
