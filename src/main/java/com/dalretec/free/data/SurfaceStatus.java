/*
 * Five named states for tracking a drawing surface's lifecycle.
 */
package com.dalretec.free.data;

public enum SurfaceStatus {
	UNINITED,

	CREATED,

	CHANGED,

	DESTROYED,

	RECREATED
}
