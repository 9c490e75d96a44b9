/*
 * Serializable holder for an application's contact, identity, family, agent and bank card details,
 * usable wherever Java serialization is needed.
 */
package com.dalretec.free.data;

import java.io.Serializable;

public class ApplyData implements Serializable {
	public String mobile;
	public String realname;
	public String qq;
	public String email;
	public String cardID;
	public int familyid;
	public int agentID;
	public String bank;
	public String bankCardUser;
	public String bankCardLocation;
	public String bankCardID;
}
