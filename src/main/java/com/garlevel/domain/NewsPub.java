/*
 * A news item with setters for id, title, digest, comment count, stype and images, and getters
 * only for the other fields. Images appear in several roles: faceImage is one path string, while
 * faceimage, images and files are lists of Image. ImgNewsDetailAdapter pages through files. Body
 * text comes in three string fields, body, html and htmlbody.
 */
package com.garlevel.domain;

import java.util.List;

/**
 * 新闻（服务器 JSON 字段名即属性名）。faceImage 为封面路径，faceimage 为封面图片列表；dicts 为便民按钮数据（客户端填入）
 */
public class NewsPub {
	private int id;
	private String title;
	private String digest;
	private int commentcount;
	private int stype;
	private String faceImage;
	private List<Image> faceimage;
	private List<Image> images;
	private List<Image> files;
	private int mediaid;
	private String body;
	private String html;
	private String htmlbody;
	private int flag;
	private String author;
	private String pubdatetime;
	/**
	 * Comments use the same Comment type that GoodsComment extends.
	 */
	private List<Comment> comments;
	private int categoryid;
	/**
	 * Public and without accessors, so code reads and writes this list directly.
	 */
	public List<Dict> dicts;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	public String getFaceImage() {
		return faceImage;
	}
	public List<Image> getFaceimage() {
		return faceimage;
	}
	public List<Image> getImages() {
		return images;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public List<Image> getFiles() {
		return files;
	}
	public int getMediaid() {
		return mediaid;
	}
	public String getBody() {
		return body;
	}
	public String getHtml() {
		return html;
	}
	public String getHtmlbody() {
		return htmlbody;
	}
	public int getFlag() {
		return flag;
	}
	public String getAuthor() {
		return author;
	}
	public String getPubdatetime() {
		return pubdatetime;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public int getCategoryid() {
		return categoryid;
	}
}
