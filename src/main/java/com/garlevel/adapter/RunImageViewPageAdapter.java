/*
 * A pager adapter for an image carousel. Each page is a new center-cropped ImageView whose picture
 * is loaded from the image server with shared placeholder and caching options. Views are created
 * on demand, removed when the pager destroys them, and each view serves as its own page key.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlevel.domain.Image;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * 轮播图片适配器：每页一张图片
 */
public class RunImageViewPageAdapter extends PagerAdapter {
	Context context;
	List<Image> images;
	DisplayImageOptions options;

	public RunImageViewPageAdapter(Context context, List<Image> images) {
		this.context = context;
		this.images = images;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		// CENTER_CROP fills the page while keeping the aspect ratio and trims whatever overflows.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Each picsrc passes through Tools.getPicSrc and is appended to
		// PublicValue.IMAGESERVERPATH.
		String url = PublicValue.IMAGESERVERPATH + Tools.getPicSrc(images.get(position).getPicsrc());
		ImageLoader.getInstance().displayImage(url, iv, options);
		// The adapter attaches the page itself; the returned view is also the key checked by
		// isViewFromObject.
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaches the page view when the pager discards that position.
		container.removeView((View) object);
	}
}
