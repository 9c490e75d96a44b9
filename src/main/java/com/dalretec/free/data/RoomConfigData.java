/*
 * Holds one room's settings: owner identity, titles, announcements, chat and song switches, video
 * addresses and quality, and paid-mic parameters. Every field has an explicit default, and every
 * String starts as an empty string, so an unfilled instance holds no null text.
 */
package com.dalretec.free.data;

public class RoomConfigData {
	/**
	 * Both userid and uid are kept as separate fields, each defaulting to 0.
	 */
	public int userid = 0;
	public int uid = 0;
	public int showid = 0;
	public String nickname = "";
	public int hostressLevel = 0;
	public int nobleLevel = 0;
	public String roomtitle = "";
	public String announcement = "";
	public String announcementLink = "";
	public String pchatmsg = "";
	public String pchatmsgLink = "";
	public int  property = 1;
	public int pubchatstatus = 1;
	public int  livestatus = 0;
	public int  useraccessinfo = 1;
	public int  pubchatswitch = 1;
	public int  songswitch = 1;
	public int  siliaolevel = 0;
	public int  videonoblelevel = 0;
	public String lixianvideo = "";
	public String serverip = "";
	public int jishiprice = 20;
	public int videoquality = 80;
	public String mobilesendvideo = "";
	public String mobileplayervideo = "";
	public int watchCredit = 0; //观看ID或密码
	public int mskcredit = 0; //抢麦要花费的积分 
	public int msktime = 0; //抢麦时间周期，单位秒
	public int videoscalingmode = 0;//视频客户端播放文件的模式 1 短视频 0 不是
	public int livetype = 0;//互动直播类型：视频(1)，音频(2)
	public String giftServer = "";// 点歌服务器地址
	public int  isssl = 0;// 房间是否已http来的
}
