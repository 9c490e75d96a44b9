/*
 * Song-request user entry; BaochangDialog selects by its type values 1 and 2.
 */
package com.dalretec.free.data;

/**
 * 点歌进度
 */

public class Userdiange extends UserinfoData {
	public int type = 0;
}
