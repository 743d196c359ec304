/*
 * A post record with user name, time text, title and attached images, read through getters.
 */
package com.garlevel.domain;

import java.util.List;

public class Nexposure {
	private String username;
	private String ptime;
	private String title;
	private List<Image> images;
	public String getUsername() {
		return username;
	}
	public String getPtime() {
		return ptime;
	}
	public String getTitle() {
		return title;
	}
	public List<Image> getImages() {
		return images;
	}
}
