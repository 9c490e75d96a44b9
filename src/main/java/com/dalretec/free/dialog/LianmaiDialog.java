/*
 * Gives a camera preview with eight beauty sliders and a request button, and reports through
 * LianmaiListener how the dialog was closed. setmLivePublisher must be called before the view is
 * built, since initView starts the preview on the SurfaceView at once. Each slider restores its
 * saved value from SharedPreferenceUtils, and each move is applied to the pusher and saved again,
 * so the values carry over to the next showing. Pressing the button sets lianMaiFlag and
 * dismisses; onDismiss stops the preview and reports 1 for a request or 2 for a plain close.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.dalretec.free.R;
import com.dalretec.free.net.LivePublisher;
import com.dalretec.free.utils.SharedPreferenceUtils;

public class LianmaiDialog extends BaseFragmentDialog implements View.OnClickListener{
    /**
     * Supplied by the caller. This dialog starts and stops its preview and replaces its
     * LivePublishListener on dismiss.
     */
    private LivePublisher mLivePublisher;
    private SurfaceView mSurfaceView;
    private SeekBar mCheekPinkBar;
    private SeekBar mWhiteBar;
    private SeekBar mSkinBar;
    private SeekBar mRuddyBar;
    private SeekBar mBrightnessBar;
    private SeekBar mSlimFaceBar;
    private SeekBar mShortenFaceBar;
    private SeekBar mBigEyeBar;
    private LianmaiListener lianmaiListener;
    private Button mRequestLianmaiBtn;
    /**
     * True only between a press on the request button and the stop-preview callback, and it picks
     * which code that callback reports.
     */
    private Boolean lianMaiFlag = false;

    public void setOnLianmaiListener(LianmaiListener listener) {
        this.lianmaiListener = listener;
    }

    public void setmLivePublisher(LivePublisher mLivePublisher) {
        this.mLivePublisher = mLivePublisher;
    }

    @Override
    public void initView() {
        // Reset each time the view is built, so a press from an earlier showing does not carry
        // over.
        lianMaiFlag = false;
        mSurfaceView = (SurfaceView) view.findViewById(R.id.video_surface_view);
        mLivePublisher.startPreview(mSurfaceView);
        mRequestLianmaiBtn = view.findViewById(R.id.request_lianmai_btn);
        mRequestLianmaiBtn.setOnClickListener(this);
        mCheekPinkBar = (SeekBar) view.findViewById(R.id.beauty_cheekpink_seekbar);
        mWhiteBar = (SeekBar) view.findViewById(R.id.beauty_white_seekbar);
        mSkinBar = (SeekBar) view.findViewById(R.id.beauty_skin_seekbar);
        mRuddyBar = (SeekBar) view.findViewById(R.id.beauty_ruddy_seekbar);
        mSlimFaceBar = (SeekBar) view.findViewById(R.id.beauty_thinface_seekbar);
        mShortenFaceBar = (SeekBar) view.findViewById(R.id.beauty_shortenface_seekbar);
        mBigEyeBar = (SeekBar) view.findViewById(R.id.beauty_bigeye_seekbar);
        mBrightnessBar = (SeekBar) view.findViewById(R.id.beauty_brightness_seekbar);

        // Saved values are restored before the listeners are attached below, so restoring them
        // neither calls the pusher nor writes the same values back.
        mBrightnessBar.setProgress(SharedPreferenceUtils.getBrightness(getActivity()
                .getApplicationContext()));
        mWhiteBar.setProgress(SharedPreferenceUtils.getWhiteValue(getActivity()
                .getApplicationContext()));
        mSkinBar.setProgress(SharedPreferenceUtils.getBuffing(getActivity()
                .getApplicationContext()));
        mRuddyBar.setProgress(SharedPreferenceUtils.getRuddy(getActivity()
                .getApplicationContext()));
        mCheekPinkBar.setProgress(SharedPreferenceUtils.getCheekpink(getActivity()
                .getApplicationContext()));
        mSlimFaceBar.setProgress(SharedPreferenceUtils.getSlimFace(getActivity()
                .getApplicationContext()));
        mShortenFaceBar.setProgress(SharedPreferenceUtils.getShortenFace(getActivity()
                .getApplicationContext()));
        mBigEyeBar.setProgress(SharedPreferenceUtils.getBigEye(getActivity()
                .getApplicationContext()));
        // All eight bars share one listener, which tells them apart by view id.
        mCheekPinkBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mWhiteBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSkinBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mRuddyBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSlimFaceBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mShortenFaceBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mBigEyeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mBrightnessBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * 滑动seekbar的listener
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener
            = new SeekBar.OnSeekBarChangeListener() {
        // Runs for drags and programmatic changes alike, since fromUser is not checked. The branch
        // is chosen by matching the bar's id against each field's id, and progress equals that
        // bar's getProgress().
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            try {
                int id = seekBar.getId();
                if (mCheekPinkBar.getId() == id) {
                    // The pusher call comes first, so if it throws, the catch below skips the save
                    // and the stored value stays at the last one applied.
                    mLivePublisher.getAlivcLivePusher().setBeautyCheekPink(mCheekPinkBar.getProgress());
                    SharedPreferenceUtils.setCheekPink(getActivity()
                            .getApplicationContext(), progress);
                } else if (mWhiteBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautyWhite(mWhiteBar.getProgress());

                    SharedPreferenceUtils.setWhiteValue(getActivity()
                            .getApplicationContext(), progress);

                } else if (mSkinBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautyBuffing(mSkinBar.getProgress());
                    SharedPreferenceUtils.setBuffing(getActivity()
                            .getApplicationContext(), progress);

                } else if (mRuddyBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautyRuddy(mRuddyBar.getProgress());
                    SharedPreferenceUtils.setRuddy(getActivity()
                            .getApplicationContext(), progress);

                }
                else if (mSlimFaceBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautySlimFace(mSlimFaceBar.getProgress());

                    SharedPreferenceUtils.setSlimFace(getActivity()
                            .getApplicationContext(), progress);

                } else if (mShortenFaceBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautyShortenFace(mShortenFaceBar.getProgress());

                    SharedPreferenceUtils.setShortenFace(getActivity()
                            .getApplicationContext(), progress);

                } else if (mBigEyeBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautyBigEye(mBigEyeBar.getProgress());

                    SharedPreferenceUtils.setBigEye(getActivity()
                            .getApplicationContext(), progress);

                } else if (mBrightnessBar.getId() == id) {
                    mLivePublisher.getAlivcLivePusher().setBeautyBrightness(mBrightnessBar.getProgress());

                    SharedPreferenceUtils.setBrightness(getActivity()
                            .getApplicationContext(), progress);

                }
            }catch (IllegalArgumentException e){
                // An exception from the pusher or the preference write is printed here instead of
                // propagating out of the slider callback.
                e.printStackTrace();
            }catch (IllegalStateException e){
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The base dismissal runs first, then the preview is stopped and the outcome is reported
        // from the stop callback.
        mLivePublisher.stopPreview();
        // Replaces any earlier listener on the publisher, so this dialog's callback is the one
        // that runs when the preview stops.
        mLivePublisher.setLivePublishListener(new LivePublisher.LivePublishListener() {
            @Override
            public void onStopPreview() {
                // Reports 1 when the close came from the request button and clears the flag, so a
                // repeated callback reports 2. Any other close reports 2, and nothing is reported
                // without a listener.
                if(lianmaiListener!=null&&lianMaiFlag){
                    lianMaiFlag = false;
                    lianmaiListener.onRequest(1);
                }else if(lianmaiListener!=null){
                    lianmaiListener.onRequest(2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.request_lianmai_btn){
            // The flag must be set before dismiss(), because dismissing leads to onDismiss, whose
            // callback reads it.
            lianMaiFlag = true;
            dismiss();
        }
    }


    /**
     * onRequest receives 1 after a close through the request button and 2 after any other close.
     */
    public interface LianmaiListener {
        void onRequest(int flag);
    }
}
