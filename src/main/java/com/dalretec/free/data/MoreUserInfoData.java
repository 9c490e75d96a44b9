/*
 * Holds an extended user profile: display id, nickname, credit totals, levels, follower counts and
 * descriptive text fields.
 */
package com.dalretec.free.data;

public class MoreUserInfoData {
	public String showid;
	public String nickname;
	public long incomeCredit;
	public int zlevel;
	public int vlevel;
	public int vip;
	public int fansnum;
	public int follownum;
	public String signature;
	public int shouhunum;
	public int gender;
	public long spendingCredit;
	public String constellation;
	public String follower;
	public String location;
	public String stature;
	public String profession;
	public int uid;
	
	
	/**
	 * Does nothing beyond Java defaults, so strings start null and numbers start at zero.
	 */
	public MoreUserInfoData() {}
	
}
