/*
 * A category node read through getters; GoodsTypeAdapter shows its title and uses its id as the
 * spinner item id.
 */
package com.garlevel.domain;

import java.util.List;

/**
 * 商品分类（与新闻分类同样的 id、title），categories 为二级分类
 */
public class GoodsCategory {
	private int id;
	private String title;
	private List<GoodsCategory> categories;
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public List<GoodsCategory> getCategories() {
		return categories;
	}
}
