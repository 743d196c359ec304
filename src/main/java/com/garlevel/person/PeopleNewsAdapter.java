/*
 * ListView adapter that shows each PeopleNews as its title and creation time, with the title in a
 * custom font from assets. It keeps the caller's list reference rather than a copy, so changes to
 * that list appear after notifyDataSetChanged.
 */
package com.garlevel.person;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * 人物新闻列表：标题和时间
 */
public class PeopleNewsAdapter extends BaseAdapter {
	List<PeopleNews> list;
	LayoutInflater inflater;
	Typeface typeface;

	public PeopleNewsAdapter(Context context, List<PeopleNews> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The font is loaded once per adapter rather than once per row.
		// SystemDataForApp.FONT_STYLE must name a file in assets, or Typeface creation throws.
		typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. No view holder is kept, so both TextViews are
		// looked up again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.people_news_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.people_news_title);
		TextView time = (TextView) convertView.findViewById(R.id.people_news_time);
		title.setTypeface(typeface);
		title.setText(list.get(position).getTitle());
		time.setText(list.get(position).getCreatedatetime());
		return convertView;
	}
}
