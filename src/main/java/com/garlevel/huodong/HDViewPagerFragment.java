/*
 * Fragment that shows a single local image whose file path comes from its "uri" argument. It loads
 * the path through the Universal Image Loader singleton, with an error drawable for empty or
 * failed loads and with memory and disc caching. When a bitmap arrives, the listener sets the
 * view's layout params from the bitmap and the screen width minus 20dp, then fades the image in
 * the first time its URI appears in this process.
 */
package com.garlevel.huodong;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HDViewPagerFragment extends Fragment{

	DisplayImageOptions options;
	ImageLoader loader;
	AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).build();
		
		// Inflated without a parent, so the layout's root layout params are not applied.
		View view = inflater.inflate(R.layout.hd_viewpager_fragment, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.hd_pager_image);
		// The fragment must be created with an arguments bundle holding "uri", because
		// getArguments() returns null otherwise.
		String uri = getArguments().getString("uri");
		loader.displayImage("file://" + uri, imageView, options, listener);
		return view;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A separate static list from the one in HDJoinViewPagerActivity, so each of the two
		 * tracks its own first displays.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// 20dp is converted to pixels for the current density and taken off the screen
				// width before the params are built.
				LinearLayout.LayoutParams parm = Tools.getLinearLayoutParams(loadedImage,
						PublicValue.WIDTH - Tools.dip2px(MyApplication.getInstance(), 20));
				ImageView imageView = (ImageView) view;
				imageView.setLayoutParams(parm);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
