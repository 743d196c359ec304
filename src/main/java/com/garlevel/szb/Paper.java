/*
 * One e-paper issue, holding only its publish date string.
 */
package com.garlevel.szb;

/**
 * 电子报一期
 */
public class Paper {
	private String publishDate;
	public String getPublishDate() {
		return publishDate;
	}
}
