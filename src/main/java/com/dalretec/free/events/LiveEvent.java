/*
 * Holds string keys that name live-room actions and profile-field refreshes, next to two listener
 * interfaces that report an event through a string type.
 */
package com.dalretec.free.events;

public class LiveEvent {

    public static final String HALL_LIVE_TUIJIAN = "hall_live_tuijian";//主页推荐页面
    public static final String EXIT_CREATE_LIVE_ROOM = "exit_create_live_room";//关闭创建房间activity
    public static final String CLOSE_SHOP_DIALOG = "close_shop_dialog";//关闭商店弹窗
    public static final String CREATE_ROOM_FINISH = "create_room_finish";//创建房间开播
    public static final String LIVE_FUNCTIONAL_CLICK = "live_functional_click";//直播功能点击

    /**
     * Each REFRESH_DATA_ key stands for one profile field, and its value is its own name in lower
     * case, so every key in this group is distinct.
     */
    public static final String REFRESH_DATA_AVATAR = "refresh_data_avatar";
    public static final String REFRESH_DATA_NICKNAME = "refresh_data_nickname";
    public static final String REFRESH_DATA_SHOWID = "refresh_data_showid";
    public static final String REFRESH_DATA_VIP = "refresh_data_vip";
    public static final String REFRESH_DATA_PROFESSIONAL = "refresh_data_professional";
    public static final String REFRESH_DATA_LOCATION = "refresh_data_location";
    public static final String REFRESH_DATA_STATURE = "refresh_data_stature";
    public static final String REFRESH_DATA_CONSTELLATION = "refresh_data_constellation";
    public static final String REFRESH_DATA_GENDER = "refresh_data_gender";
    public static final String REFRESH_DATA_SIGNATURE = "refresh_data_signature";


    /**
     * Carries only the type string, so the receiver tells events apart by comparing that string.
     */
    public interface OnLiveListener {
        void onLive(String type);
    }

    /**
     * The object payload is untyped, so an implementation has to branch on the type string before
     * casting it.
     */
    public interface OnRefreshListener {
        void onRefresh(String type, Object object);
    }
}
