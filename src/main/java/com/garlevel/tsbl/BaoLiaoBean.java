/*
 * Read-only list item. Its private fields have no setters, so only reflection, such as a JSON
 * mapper, can fill them; otherwise they keep their defaults.
 */
package com.garlevel.tsbl;

/**
 * 报料列表项
 */
public class BaoLiaoBean {
	private int id;
	private int flag;
	private String title;
	private String username;
	private String ptime;

	public int getId() {
		return id;
	}

	public int getFlag() {
		return flag;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public String getPtime() {
		return ptime;
	}
}
