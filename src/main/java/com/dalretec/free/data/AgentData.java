/*
 * Pairs an agent's nickname with that agent's user id.
 */
package com.dalretec.free.data;

public class AgentData {
	public String nickname;
	public int userid;
}
