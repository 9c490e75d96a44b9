/*
 * Room category with a numeric id, a display name and a string type.
 */
package com.dalretec.free.data;

public class RoomCategory {
	public int cateoryID;
	public String categoryName;
	public String type;
}
