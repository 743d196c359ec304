/*
 * Read-only subject record with an integer id, a name and a list of images.
 */
package com.garlevel.domain;

import java.util.List;

public class Subject {
	private int id;
	private String name;
	private List<Image> images;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public List<Image> getImages() {
		return images;
	}
}
