/*
 * A user record with uid, nickname, mobile and avatar path; uid is an Integer, so it can be null.
 */
package com.garlevel.domain;

/**
 * 登录用户
 */
public class Member {
	private Integer uid;
	private String nickname;
	private String mobile;
	private String avatar_path;
	public Integer getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAvatar_path() {
		return avatar_path;
	}
}
