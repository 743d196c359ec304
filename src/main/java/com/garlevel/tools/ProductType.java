package com.garlevel.tools;

/**
 * 商品类型，作为 producttype 发送
 */
public class ProductType {

	/** 普通商品（订单中商品类型固定为 "2"） */
	public static final int GOODSPUB = 2;
}
