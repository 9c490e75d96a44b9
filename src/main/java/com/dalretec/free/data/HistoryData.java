/*
 * Pairs a user id with a date kept as a string.
 */
package com.dalretec.free.data;

public class HistoryData {
	public int userid;
	public String date;
}
