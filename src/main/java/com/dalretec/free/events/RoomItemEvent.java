/*
 * Groups single-method callback interfaces through which item views report clicks on room items,
 * gifts, messages, cars, hongbao records and games. Two of them signal completion: list clearing
 * and a gift timer.
 */
package com.dalretec.free.events;

import android.view.View;

import com.dalretec.free.data.Gift;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.data.UserinfoData;

import org.json.JSONObject;

public class RoomItemEvent {
    public interface OnItemClickListener {
        void onItemClick(View v, RoomItemData item);
    }

    public interface OnItemYinshenClickListener {
        void onItemYinshenClick(View v, RoomItemData item, boolean isMine);
    }

    public interface OnGiftItemClickListener {
        void onGiftItemClick(View v, Gift gift);
    }

    public interface OnMessageClickListener {
        void onMessageClick(View v, int mid);
    }

    public interface OnCarItemClickListener {
        void onItemClick(View v, int mid);
    }

    /**
     * Has the same signature, onItemClick(View, JSONObject), as OnGameClickListener. A class that
     * implements both therefore gets one method serving both events.
     */
    public interface OnHongbaoRecordClickListener {
        void onItemClick(View v, JSONObject object);
    }

    public interface OnGameClickListener {
        void onItemClick(View v, JSONObject object);
    }

    public interface OnClearListListener {
        void onFinish();
    }

    /**
     * Has the same signature as OnCarItemClickListener's onItemClick(View, int), so one
     * implementation cannot tell the two apart by type alone.
     */
    public interface OnViewSimaiListener {
        void onItemClick(View v, int position);
    }

    public interface OnHornListener {
        /**
         * mid and isSended are boxed types, so an implementation should allow for null before
         * unboxing them.
         */
        void onSend(String token, Long mid, Boolean isSended);
    }

    public interface OnClickSendGiftListener {
        void onSendClick(Gift gift, int mid);
    }

    public interface OnGiftTimeListener {
        void onFinished();
    }

    public interface OnLongUserListener {
        void onUserLongClick(View v, UserinfoData item, int who);
    }
}
