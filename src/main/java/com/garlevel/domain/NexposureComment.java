/*
 * A comment record of content, member code and date text, all strings.
 */
package com.garlevel.domain;

public class NexposureComment {
	private String content;
	private String memcode;
	private String date;
	public String getContent() {
		return content;
	}
	public String getMemcode() {
		return memcode;
	}
	public String getDate() {
		return date;
	}
}
