/*
 * A discount entry with id, name, description and images; DiscountItemAdapter shows the name,
 * description and first image.
 */
package com.garlevel.domain;

import java.util.List;

public class DiscountInfoPub {
	private int id;
	private String discountname;
	private String descript;
	private List<Image> images;
	public int getId() {
		return id;
	}
	public String getDiscountname() {
		return discountname;
	}
	public String getDescript() {
		return descript;
	}
	public List<Image> getImages() {
		return images;
	}
}
