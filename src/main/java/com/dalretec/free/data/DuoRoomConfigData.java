package com.dalretec.free.data;

/**
 * Only password, gongchengInfo, hornPrice, isJiangchi, favorite and isssl get defaults; other ints
 * read 0, and arrays and Boolean fields read null until assigned.
 */
public class DuoRoomConfigData {
	public int roomID;
	public String roomName;
	public int roomType;
	public int homeowners;
	public String key;
	public String password = "";//房间密码
	public int userPublicChat;//游客公聊：0 允许；1 禁止（楼主，副楼主管理，直播者可以说话）；2 禁止
	public int guestPublicChat;//游客公聊：0 不限制；1 限制游客发言
	public int userPrivateChat;//游客私聊: 0 允许；1 禁止
	public int guestPrivateChat;//游客私聊: 0 允许；1 禁止
	public String announcementLink;//公告链接
	public String roomDescript;
	public String gongchengInfo = "";//房间信息
	public int viceHomeowners1;//1  副楼主1ID
	public int viceHomeowners2;//副楼主2ID
	public int hornPrice = 5000;//喇叭价格
	public int isJiangchi = 0;//是否有奖池 0无1有
	public int favorite = 0;//该房间是否被收藏 
	public String pchatmsg;
	public String pchatmsgLink;
	public String PlayerVideoServer;// 游客推流地址
	public String SendVideoServer;// 房主推流地址
	public String giftServer;// 祥云服务器地址
	public int isssl = 0;// 是否需要使用独特的https
	/**
	 * Null until assigned, so check for null before iterating this or the other int[] fields.
	 */
	public int[] YunxuJoinGroup; // 允许进入隐身房的开心房有哪些【非隐身房可以直接进入，无视设置】 1-6|10|16|20|30 【1-6为6个皇冠，10为钻星，16为5冠，20是游客，30是隐身人】
	public int[] YunxuSendMagicGroup; //  允许发魔法表情的会员有哪些 1-6|10|16|20|30 【1-6为6个皇冠，10为钻星，16为5冠，20是游客，30是隐身人】
	public int[] YunxuSendMessage; //  游客禁言之下放开这些私聊能力【聊天对象，方式】:1-6|10|16-发五冠用户，20-游客 ; P私聊公聊都可以，S只能公聊，M只能私聊,用于五钻免认证可不受游客禁言限制
	/**
	 * Boxed Boolean stays null until set, and unboxing null throws NullPointerException.
	 */
	public Boolean MagicScoreFlag; //  是否打开魔法表情使用积分功能，是/否
	public int MagicScoreNumber; //  魔法表情使用积分的数量，仅数字
	public String FmsAddress;//文本审核地址
	public String FilterAddress;//风月审核地址
	public Boolean isPaiMaiFlag;// 是否有拍卖 是/否
	public int paimaitype; // 1 普通拍卖 2 魔法拍卖 3 都有
	public int paodianTime; // 拍麦等待时间
	public int jifenPaodian; // 拍麦单价
	public int micMode; // 1 主麦1 副麦1   2 主麦2 副麦2  3 主麦3 副麦3  4 视频 主麦1 副麦2  5 语音麦无视频
	public int isDisplayGift; // 礼物排行显示    1房主 2房管 3游客 4直播 ，与逗号拼接，例，1，3
	public int magicUserType; // 魔法表情主播等级设置，(超过这个等级) 5-5冠以上主播，10-钻星以上主播 15-16至20无 25-21到30 ，0不限
	public int imageUserType; // 图片表情主播等级限制，同上
	public int isVideoSwitch; // 本次直播之后是否开视频对赌 1开 0关
	public int videonumber; // 同时直播人数
	public String image; // 房间头像
	public Boolean XianzhiSendMagic; //  设置魔法表情只能主播及指定人群触发，是/否
	public Boolean XianzhiChat; //  设置房间只允许包房，主播，指定发言人可公聊，是/否，勾选可打开
	public Boolean XianzhiJoinRoom;// 设置房间限制人员进入，是/否，勾选可打开
	public int[] yuxuPaimaiGroup;//  允许拍卖的会员有哪些【只有上述设置的才有效】 1-6|10|16|20 【1-6为6个皇冠，10为钻星，16为5冠，20是游客，30是隐身人】
}
