package com.dalretec.free.data;

public class ErnieData {
	/**
	 * "ernie": 100, 当前最新期数 "beishu": 50, 总注数 "cishu": 100, 总金额 "jiangjin": 1000, 中奖金额
	 * "beishu2000": 50, 2000倍注数 "cishu2000": 100, 2000倍金额 "beishu1000": 10, 1000倍注数
	 * "cishu1000": 100, 1000倍注数 "beishu500": 50, 500倍注数 "cishu500": 100, 500倍注数
	 * "beishu50": 100, 50倍注数 "cishu50": 1000, 50倍注数 "beishu10": 1000, 10倍注数 "cishu10":
	 * 10000, 10倍金额
	 */

	public int ernie = 0;
	public int beishu = 0;
	public int cishu = 0;
	/**
	 * Only the prize total is long, so it can pass 2,147,483,647 without overflow; the counts stay
	 * int.
	 */
	public long jiangjin = 0;
	public int beishu2000 = 0;
	public int cishu2000 = 0;
	public int beishu1000 = 0;
	public int cishu1000 = 0;
	public int beishu500 = 0;
	public int cishu500 = 0;
	public int beishu50 = 0;
	public int cishu50 = 0;
	public int beishu10 = 0;
	public int cishu10 = 0;
}
