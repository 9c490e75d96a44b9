/*
 * Pairs a family id with the family's display name.
 */
package com.dalretec.free.data;

public class FamilyData {
	public int familyid;
	public String familyname;
}
