/*
 * Read-only reply record whose fields only reflection can fill.
 */
package com.garlevel.tsbl;

/**
 * 投诉的部门回复
 */
public class TouSuComment {
	private String depart;
	private String time;
	private String content;

	public String getDepart() {
		return depart;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
