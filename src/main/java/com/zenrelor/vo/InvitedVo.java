/*
 * Holds one invited user's record, filled either through the four-argument constructor or through
 * the setters.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

//推荐用户
@Setter
@Getter
public class InvitedVo {

	private long invite_user_id; //用户ID
	
	private String invite_username;//已注册用户名
	
	private String invite_time; //注册时间

	private String username; //用户名
	
    /**
     * Leaves the id at 0 and every String at null, for code that fills the object through its
     * setters.
     */
    public InvitedVo() {
		super();
	}

	/**
	 * Three of the four arguments are Strings, so swapping invite_username, invite_time or
	 * username still compiles silently. Callers must keep the declared order.
	 */
	public InvitedVo(long invite_user_id, String invite_username, String invite_time, String username) {
		super();
		this.invite_user_id = invite_user_id;
		this.invite_username = invite_username;
		this.invite_time = invite_time;
		this.username = username;
	}

	public long getInvite_user_id() {
		return invite_user_id;
	}

	public void setInvite_user_id(long invite_user_id) {
		this.invite_user_id = invite_user_id;
	}

	public String getInvite_username() {
		return invite_username;
	}

	public void setInvite_username(String invite_username) {
		this.invite_username = invite_username;
	}

	public String getInvite_time() {
		return invite_time;
	}

	public void setInvite_time(String invite_time) {
		this.invite_time = invite_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
