/*
 * A list adapter that fills one discount_item row per DiscountInfoPub with its name, description
 * and first image, loaded through Universal Image Loader. Rows are reused through convertView, and
 * their views are looked up on each bind.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.domain.DiscountInfoPub;
import com.garlevel.domain.Image;
import com.garlevel.tools.PublicValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * 优惠信息列表：名称、简介和第一张图片
 */
public class DiscountItemAdapter extends BaseAdapter {
	List<DiscountInfoPub> list;
	LayoutInflater inflater;
	/**
	 * One set of options for every row: the same placeholder while loading, for a missing URI and
	 * on failure, with memory and disk caching.
	 */
	DisplayImageOptions options;

	public DiscountItemAdapter(Context context, List<DiscountInfoPub> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			// A new row is inflated only when there is no recycled row to reuse.
			convertView = inflater.inflate(R.layout.discount_item, null);
		}
		DiscountInfoPub d = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(d.getDiscountname());
		((TextView) convertView.findViewById(R.id.content)).setText(d.getDescript());
		List<Image> images = d.getImages();
		// With no images the path is null, and the loader shows the empty-URI placeholder.
		// Otherwise the first image's picsrc is appended to the image server prefix.
		String path = images == null || images.size() <= 0 ? null : PublicValue.IMAGESERVERPATH + images.get(0).getPicsrc();
		// The recycled ImageView is handed a new URI on every bind, so rows show their own image.
		ImageLoader.getInstance().displayImage(path, (ImageView) convertView.findViewById(R.id.image), options);
		return convertView;
	}
}
