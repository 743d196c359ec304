/*
 * Loads vote images through the shared ImageLoader singleton. forVoteImageLoader has to run before
 * loadPicByUtils, because options stays null until it is called. The context passed to the
 * constructor is not stored.
 */
package com.garlevel.tools;

import android.content.Context;
import android.widget.ImageView;

import com.caldemex.tiennews.hebei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 投票图片加载（Universal Image Loader，由 MyApplication 初始化）
 */
public class FinalBitmapTools {

	private DisplayImageOptions options;

	public FinalBitmapTools(Context context) {
	}

	/** 投票图片的占位图和失败图 */
	public void forVoteImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** image 为完整地址、以 "/" 开头的路径或单纯的文件名 */
	public void loadPicByUtils(ImageView imageView, String image) {
		String url = image;
		// Null, empty and absolute http(s) URLs pass through unchanged. Anything else is joined to
		// IMAGESERVERPATH with exactly one slash, so a.jpg and /a.jpg both become IMAGESERVERPATH
		// + /a.jpg.
		if (image != null && !image.equals("") && !image.startsWith("http://") && !image.startsWith("https://")) {
			url = PublicValue.IMAGESERVERPATH + (image.startsWith("/") ? image : "/" + image);
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
