/*
 * A category record with an id and a title; isRegion is an Integer, so it can be null.
 */
package com.garlevel.domain;

public class Category {
	private int id;
	private String title;
	private Integer isRegion;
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
	public Integer getIsRegion() {
		return isRegion;
	}
}
