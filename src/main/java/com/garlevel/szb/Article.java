/*
 * Read-only e-paper article with id, title, author, publish date string, an images string, and the
 * body in both plain and HTML form. ShareTools reads its title and id.
 */
package com.garlevel.szb;

/**
 * 电子报文章；images 为逗号分隔的图片路径
 */
public class Article {
	private int id;
	private String title;
	private String author;
	private String publishDate;
	private String images;
	private String content;
	private String htmlContent;
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public String getImages() {
		return images;
	}
	public String getContent() {
		return content;
	}
	public String getHtmlContent() {
		return htmlContent;
	}
}
