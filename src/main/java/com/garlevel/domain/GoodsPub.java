/*
 * A goods listing with name, price, stock count, contact phone, location and description. images
 * holds a list of pictures, while faceimage is a single Image. price is a double and num an int,
 * read through getters only.
 */
package com.garlevel.domain;

import java.util.List;

public class GoodsPub {
	private int id;
	private String goodsname;
	private double price;
	private int num;
	private String phone;
	private String location;
	private String goodsdescript;
	private List<Image> images;
	private Image faceimage;
	public int getId() {
		return id;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public double getPrice() {
		return price;
	}
	public int getNum() {
		return num;
	}
	public String getPhone() {
		return phone;
	}
	public String getLocation() {
		return location;
	}
	public String getGoodsdescript() {
		return goodsdescript;
	}
	public List<Image> getImages() {
		return images;
	}
	public Image getFaceimage() {
		return faceimage;
	}
}
