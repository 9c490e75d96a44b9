/*
 * Declares two player event keys and two callbacks. One callback covers taps, long presses and
 * per-index actions on video items. The other receives event strings.
 */
package com.dalretec.free.events;

import android.view.SurfaceView;
import android.view.View;

import com.dalretec.free.data.UserinfoData;

public class VideoPlayerEvent {

    public static final String PLAYER_REPARED = "player_repared";
    public static final String PLAYER_FINISH = "player_finish";

    public interface OnVideoClickListener{
        void onClick(View v, SurfaceView outView, UserinfoData item);
        void onLongClick(View v,SurfaceView outView,UserinfoData item);
        /**
         * videoIndex is the position index of the video item in its list.
         */
        void onQiemaiClick(UserinfoData item,int videoIndex);
        /**
         * videoIndex uses the same list position meaning as in onQiemaiClick. isPlay gives the
         * requested audio state.
         */
        void onOpenAudioClick(int videoIndex,boolean isPlay);
    }

    public interface OnVideoPlayerListener{
        void onEvent(String event);
    }
}
