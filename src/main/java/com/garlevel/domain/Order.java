/*
 * An order record with its line items in orderItemSet, an int payment status, the product total as
 * a double, the creation date text, and the shipping name, mobile and address.
 */
package com.garlevel.domain;

import java.util.List;

public class Order {
	private int id;
	private List<OrderItem> orderItemSet;
	private int paymentstatus;
	private double producttotalprice;
	private String createdate;
	private String shipName;
	private String shipMobile;
	private String shipAddress;
	public int getId() {
		return id;
	}
	public List<OrderItem> getOrderItemSet() {
		return orderItemSet;
	}
	public int getPaymentstatus() {
		return paymentstatus;
	}
	public double getProducttotalprice() {
		return producttotalprice;
	}
	public String getCreatedate() {
		return createdate;
	}
	public String getShipName() {
		return shipName;
	}
	public String getShipMobile() {
		return shipMobile;
	}
	public String getShipAddress() {
		return shipAddress;
	}
}
