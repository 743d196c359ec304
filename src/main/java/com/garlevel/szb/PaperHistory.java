/*
 * Past issue entry holding its date under the all-lowercase key publishdate.
 */
package com.garlevel.szb;

/**
 * 往期报纸
 */
public class PaperHistory {
	private String publishdate;
	public String getPublishdate() {
		return publishdate;
	}
}
