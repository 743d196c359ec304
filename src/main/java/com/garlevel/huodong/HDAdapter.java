/*
 * Binds each HDBean in the shared list to an hd_item row showing its head picture, title, start
 * time and end time. The constructor sets up the image options and the font once. getView reuses
 * recycled rows through a Holder kept in the view tag. It sets every field on each bind, because a
 * recycled row still shows an earlier item's data.
 */
package com.garlevel.huodong;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

public class HDAdapter extends BaseAdapter {

	Context context;
	List<HDBean> list;
	LayoutInflater inflater;
	ImageLoader loader;
	DisplayImageOptions options;
	Typeface typeface;
	
	public HDAdapter(Context context, List<HDBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
		
		// The same placeholder drawable is used while loading, for an empty address and on
		// failure; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_start_error1)
		.showImageForEmptyUri(R.drawable.image_start_error1)
		.showImageOnFail(R.drawable.image_start_error1)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		// Reads the size at call time, so changes the activity makes to the shared list show after
		// notifyDataSetChanged.
		return list == null?0:list.size();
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
		Holder holder = null;
		// Only a new row is inflated and has its views looked up; a recycled row gets its Holder
		// back from the tag set below.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.hd_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.headpic);
			holder.title = (TextView) convertView.findViewById(com.viewpagerindicator.R.id.title);
			holder.startTime = (TextView) convertView.findViewById(R.id.startTime);
			holder.endTime = (TextView) convertView.findViewById(R.id.endTime);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setTypeface(typeface);
		holder.startTime.setTypeface(typeface);
		holder.endTime.setTypeface(typeface);
		// The image address is the image server path, a slash, then the item's headpic value.
		loader.displayImage(PublicValue.IMAGESERVERPATH+"/"+list.get(position).getHeadpic(),
				holder.imageView , options);
		
		holder.title.setText(list.get(position).getTitle());
		holder.startTime.setText(list.get(position).getStarttime());
		holder.endTime.setText(list.get(position).getEndttime());
		// Stores the holder so the next reuse of this view can skip the lookups.
		convertView.setTag(holder);
		return convertView;
	}
	class Holder{
		ImageView imageView;
		TextView title;
		TextView startTime;
		TextView endTime;
	}
}
