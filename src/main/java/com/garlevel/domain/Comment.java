/*
 * A comment record with id, author, time text and content; GoodsComment inherits all four.
 */
package com.garlevel.domain;

public class Comment {
	private int id;
	private String commentperson;
	private String ptime;
	private String content;
	public int getId() {
		return id;
	}
	public String getCommentperson() {
		return commentperson;
	}
	public String getPtime() {
		return ptime;
	}
	public String getContent() {
		return content;
	}
}
