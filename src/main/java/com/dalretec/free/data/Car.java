/*
 * Describes a car by numeric id, display name and image.
 */
package com.dalretec.free.data;

public class Car {
	public int id;
	public String name;
	public String image;
}
