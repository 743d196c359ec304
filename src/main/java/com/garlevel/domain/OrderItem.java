/*
 * Read-only order line holding a product name and its image.
 */
package com.garlevel.domain;

public class OrderItem {
	private String productName;
	private Image image;
	public String getProductName() {
		return productName;
	}
	public Image getImage() {
		return image;
	}
}
