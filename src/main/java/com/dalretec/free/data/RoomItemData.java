/*
 * Room list item whose fields default to empty strings, "default" type and zero status.
 */
package com.dalretec.free.data;

public class RoomItemData {
	public String roomid = "";
	public String roomname = ""; 
	public String type = "default";
	public int livestatus = 0;
}
