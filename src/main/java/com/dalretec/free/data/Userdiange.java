package com.dalretec.free.data;

/**
 * 点歌进度
 */

public class Userdiange {
	public int userid = 0;
	public int showid = 0;
	public String name = ""; 
	public int type = 0;
}
