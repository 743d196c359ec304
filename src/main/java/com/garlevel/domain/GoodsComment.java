package com.garlevel.domain;

/**
 * 商品评论，字段同新闻评论 Comment
 */
public class GoodsComment {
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
