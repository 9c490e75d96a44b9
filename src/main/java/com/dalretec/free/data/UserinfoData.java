/*
 * Holds a user's identity, balances, levels, room and display flags. Userdiange extends it for
 * song-request lists. userID, userid and uid are three separate integer fields, all defaulting to
 * 0.
 */
package com.dalretec.free.data;

public class UserinfoData {
	public int userID = 0;
	public int userid = 0;
	public int showid = 0;
	public String avatar = "";
	public long credit = 0;//金币
	public long xiubi = 0;//秀币
	public long xiudou = 0;//秀豆
	public int sex = 0;
	public int userLevel = -1;//皇冠-1暂时未定义
	public int zlevel = -1;//暂时未定义
	public int vlevel = -1;//暂时未定义
	public String vgroupicon = "";//主播等级icon
	public String zgroupicon = "";//皇冠等级icon
	public int vip = 0;
	public int flower = 0;
	public String name = "";
	public int isadmin = 0;
	public int complete = 8;//在线
	public String token = "";
	public int roomid = 1;
	public int carID = 0;// 全员坐骑
	public int yellowVIP = 0;// 黄v
	public int redVIP = 0;// 红v
	public String ip = "";//用户ip
	public int ishostress = 0;//是否主播
	public int isJinyan = 0;// 是否被禁言
	public int simai = 0;// 是否司麦身份
	public int guard = 0;//uid是否是对方room的守护
	public boolean isChecked = false;//是否已经勾选
	public boolean yinshen = false;//是否是隐身
	public String shenmi = "";
	public int yaoshi = 0;
	public int chengzhu = 0;
	public int notdis = 0 ;
	public int hostressLevel = 0;// 主播等级，如果小于等于0，说明用户不是主播
	/**
	 * With no initializer this starts at Java's default 0, which by the rule above reads as not an
	 * admin.
	 */
	public int adminLevel;// 管理员等级，如果小于等于0，说明用户不是管理员
	/**
	 * Also starts at 0, which reads as not a noble until a value is assigned.
	 */
	public int nobleLevel;// 贵族等级，如果小于等于0，说明用户不是贵族
	public int uid;
	public int niandu = 0;			//账户总充值
}
