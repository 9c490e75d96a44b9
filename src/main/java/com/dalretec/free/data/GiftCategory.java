/*
 * Groups a list of Gift entries under one category id, top value and name.
 */
package com.dalretec.free.data;

import java.util.ArrayList;

public class GiftCategory {
	public int categoryID;
	public int top;
	public String categoryNmae;
	public ArrayList<Gift> gifts;
}
