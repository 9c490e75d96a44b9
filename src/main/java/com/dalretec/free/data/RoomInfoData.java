package com.dalretec.free.data;

public class RoomInfoData {
	public int roomID;
	public String lixianvideo;
	public String roomName;
	public int cnum;
	public int level;
	public String timestr;
	public String image;
	public int property;//1直播 2点播
	public double distance;
	/**
	 * Kept apart from distance; nothing here keeps the two in step.
	 */
	public String distanceStr;
	public int livestatus;//1离线 2公众竞拍 3申请上麦 4上麦倒数 5视频语音 7竞拍视频
	public int rolenum;
}
