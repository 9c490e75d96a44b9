/*
 * Gift descriptor. The category cid is a string that defaults to "1" and num starts at 0.
 * BaochangDialog fills one by hand for song requests.
 */
package com.dalretec.free.data;

public class Gift {
	public String cid = "1";// 分类，1普通礼物2豪华礼物99魔法表情
	public int id;
	public String name;
	public String icon;
	public String image;
	public int price;
	public int type;// 有效值：1(道具）,2（守护之剑）
	public int top;
	public String giftpicact;
	public int num = 0;
	public String richgifturl;
}
