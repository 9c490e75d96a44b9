/*
 * Carries a gift event: sender id, nickname, avatar, gift image and name, count and chat text.
 */
package com.dalretec.free.data;

public class SendGiftData {
	public int userid;
	public String nickname;
	public String avatar;
	public String giftimg;
	public String chatting; 
	public String giftname;
	public int giftnum;
}
