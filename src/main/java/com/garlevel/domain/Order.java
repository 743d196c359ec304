package com.garlevel.domain;

import java.util.List;

public class Order {
	private int id;
	private List<OrderItem> orderItemSet;
	private int paymentstatus;
	private double producttotalprice;
	private String createdate;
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
}
