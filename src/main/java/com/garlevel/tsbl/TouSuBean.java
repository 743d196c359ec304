/*
 * Read-only list item. Its private fields have no setters, so only reflection can fill them;
 * otherwise they keep their defaults.
 */
package com.garlevel.tsbl;

/**
 * 投诉列表项
 */
public class TouSuBean {
	private int num;
	private String title;
	private String username;
	private String status;
	private String type;

	public int getNum() {
		return num;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}
}
