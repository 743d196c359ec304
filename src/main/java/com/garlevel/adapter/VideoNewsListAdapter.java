/*
 * Shows video news items as rows with a title, a comment count and a preview image. The image URL
 * is the first file's path with "mp4" changed to "jpg", loaded through the shared ImageLoader.
 * Items without files show the fallback drawable directly. Rows are recycled with a Holder in the
 * view's tag. The font is loaded once in the constructor and applied on every bind.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.domain.NewsPub;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VideoNewsListAdapter extends BaseAdapter {

	List<NewsPub> newsList;
	LayoutInflater layoutInflater;
	ImageLoader picLoader;
	AnimateFirstDisplayListener displayListenter;
	/**
	 * Static so that the static listener class can reach a Context for dip2px; each new adapter
	 * overwrites it.
	 */
	static Context context_;
	DisplayImageOptions options;
	Typeface typeface;

	public VideoNewsListAdapter(Context context, List<NewsPub> newsList) {
		this.displayListenter = new AnimateFirstDisplayListener();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_start_error1)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_start_error1)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(0))
				// 设置成圆角图片
				.build();
		context_=context;
		this.newsList = newsList;
		this.layoutInflater = LayoutInflater.from(context);
		this.picLoader = ImageLoader.getInstance();
		// Loaded from assets once per adapter, and every bind reuses it.
		this.typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		NewsPub currentNews = newsList.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.video_news_list_item,
					null);
			holder = new Holder();
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.imgState = (TextView) convertView
					.findViewById(R.id.image_state);
			holder.pic = (ImageView) convertView.findViewById(R.id.image_item);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.commentCount.setTypeface(typeface);
		holder.imgState.setTypeface(typeface);	
		// A count of 5 shows "5跟帖".
		holder.commentCount.setText(currentNews.getCommentcount() + "跟帖");
		//设置标题
		holder.imgState.setText(currentNews.getTitle());
		// A null or empty file list skips the loader and sets the fallback image directly, so a
		// recycled row does not keep the previous item's picture.
		if (currentNews.getFiles()!=null&&currentNews.getFiles().size()>0) {
			// String.replace changes every "mp4" in the path, so "v/a.mp4" becomes "v/a.jpg".
			picLoader.displayImage(PublicValue.IMAGESERVERPATH
					+ currentNews.getFiles().get(0).getPicsrc().replace("mp4", "jpg"),
					holder.pic, options);
		} else {
			holder.pic.setImageResource(R.drawable.image_start_error1);
		}
		convertView.setTag(holder);
		return convertView;
	}

	class Holder {
		TextView commentCount;
		TextView imgState;
		ImageView pic;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so a URI that has faded in once is never faded again by any instance.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// Sizes the view from the bitmap for a width of PublicValue.WIDTH minus 20 dip in
				// pixels, using the static context for the conversion.
				LinearLayout.LayoutParams layoutparams = Tools.getLayoutParams(loadedImage,
						PublicValue.WIDTH - Tools.dip2px(context_, 20));
				ImageView imageView = (ImageView) view;
				view.setLayoutParams(layoutparams);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
