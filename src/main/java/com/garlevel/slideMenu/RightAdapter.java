/*
 * Supplies rows for a right-hand slide menu list. Each row pairs an optional icon resource with a
 * label drawn in the asset font named by SystemDataForApp.FONT_STYLE. The row count follows the
 * name list, and the icon list may be shorter. Rows past the last icon hide their image and get a
 * left text indent instead. The first row falls back to the city saved in shared preferences when
 * its name is missing.
 */
package com.garlevel.slideMenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

@SuppressLint("NewApi")
public class RightAdapter extends BaseAdapter {
	List<String> nameList;// 栏目名称
	List<Integer> imgList; // 图片
	LayoutInflater inflater;
	Context context;
	Typeface typeface;
	String address = "";

	/**
	 * The context must be an Activity, because getView casts it to read the saved city.
	 */
	public RightAdapter(Context context, List<Integer> imgList,
			List<String> nameList) {
		this.context = context;
		this.imgList = imgList;
		this.nameList = nameList;
		inflater = LayoutInflater.from(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		// A null name list gives an empty menu rather than an exception.
		return nameList == null ? 0 : nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no row view is reused.
		convertView = inflater.inflate(R.layout.right_slide_menu_item, parent,
				false);
		ImageView image = (ImageView) convertView
				.findViewById(com.viewpagerindicator.R.id.image);
		TextView title = (TextView) convertView
				.findViewById(com.viewpagerindicator.R.id.title);
		title.setTypeface(typeface);
		if (position < imgList.size()) {
			image.setBackground(convertView.getResources().getDrawable(
					imgList.get(position)));
			// For the first row, null, the empty string and the literal text "null" all count as a
			// missing name.
			if (position == 0) {
				// 第一项无名称时显示保存的城市
				if (nameList.get(0) == null) {
					String city = SharedPreferencesTools.getValue(
							(Activity) context, "city", "configInfo");
					title.setText(city);
				} else if (nameList.get(0).equals("")) {
					String city = SharedPreferencesTools.getValue(
							(Activity) context, "city", "configInfo");
					title.setText(city);
				} else if (nameList.get(0).equals("null")) {
					String city = SharedPreferencesTools.getValue(
							(Activity) context, "city", "configInfo");
					title.setText(city);
				} else {
					title.setText(nameList.get(0));
				}
			} else {
				title.setText(nameList.get(position));
			}

		} else {
			image.setVisibility(View.GONE);
			// Converts 10dp to pixels so that text-only rows keep a left margin once the icon is
			// gone.
			title.setPadding(Tools.dip2px(context, 10), 0, 0, 0);
			title.setText(nameList.get(position));
		}
		return convertView;
	}

	class Holder {
		ImageView image;
		TextView title;
	}

}
