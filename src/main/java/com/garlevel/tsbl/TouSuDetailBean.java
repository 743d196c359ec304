/*
 * Read-only detail record. num is an Integer, so it stays null when never set.
 */
package com.garlevel.tsbl;

/**
 * 投诉详细
 */
public class TouSuDetailBean {
	private Integer num;
	private String title;
	private String pic;
	private String content;

	public Integer getNum() {
		return num;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}
}
