/*
 * Read-only comment record. Its private fields have no setters, so only reflection can fill them.
 */
package com.garlevel.tsbl;

/**
 * 报料评论
 */
public class BaoLiaoComment {
	private int id;
	private String username;
	private String date;
	private String content;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}
}
