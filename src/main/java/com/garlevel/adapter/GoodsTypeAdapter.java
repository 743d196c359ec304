/*
 * A spinner adapter over GoodsCategory items that shows each title in the platform's dropdown item
 * layout and uses the category id as the item id.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevel.domain.GoodsCategory;

import java.util.List;

/**
 * 商品分类下拉框适配器，显示分类名称
 */
public class GoodsTypeAdapter extends BaseAdapter {
	List<GoodsCategory> list;
	LayoutInflater inflater;

	public GoodsTypeAdapter(Context context, List<GoodsCategory> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the category ids, so selection callbacks receive the chosen category's id
		// directly.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// This layout's root is a CheckedTextView, which makes the TextView cast below valid;
			// BaseAdapter's getDropDownView falls back to getView, so one layout serves both.
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getTitle());
		return convertView;
	}
}
