/*
 * Shows a full-screen ad image, taken from the drawable in PublicValue.IMAGE or, failing that,
 * from a URL saved in shared preferences and loaded through Universal Image Loader. The "flag"
 * extra picks how the screen ends. When false, a background thread waits three seconds and then
 * messages the handler, which closes this activity and opens MainFragment with the newsID and type
 * extras. When true, tapping the image only closes the activity. The image is set in onStart, so
 * it is set again each time the activity returns to the foreground.
 */
package com.garlevel.ydhb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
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

@SuppressLint("HandlerLeak")
public class AdActivity extends Activity {
	int newsID;
	int type;
	ImageView adImage;
	DisplayImageOptions options;
	ImageLoader loader;
	boolean flag;
	Handler handler  = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		Tools.getScreenWidth(this);
		adImage = (ImageView) this.findViewById(R.id.adImageView);
		flag = this.getIntent().getBooleanExtra("flag",false);
		// Without the extras, newsID stays -1 and type stays -10, and these values are still
		// passed on to MainFragment.
		newsID = this.getIntent().getIntExtra("newsID", -1);
		type = this.getIntent().getIntExtra("type", -10);
		loader = ImageLoader.getInstance();
		// The one placeholder drawable covers loading, an empty URI and a failed load; results are
		// cached in memory and on disc, and a corner radius of 0 gives square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_img_start_error)
				.showImageForEmptyUri(R.drawable.ad_img_start_error)
				.showImageOnFail(R.drawable.ad_img_start_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		if (!flag) {
			// 展示3秒后跳转主界面
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The message content is ignored, because handleMessage reacts to any message
					// the same way.
					handler.sendEmptyMessage(-1);
				};
			}.start();
		}else {
			adImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AdActivity.this.finish();
				}
			});
		}
		
		 // Runs on the UI thread; it finishes this activity before starting MainFragment, so going
		 // back from MainFragment does not return to the ad.
		 handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
					AdActivity.this.finish();
					Intent intent = new Intent();
					intent.putExtra("newsID", newsID);
					intent.putExtra("type", type);
					intent.setClass(AdActivity.this, MainFragment.class);
					startActivity(intent);

			}
			
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (PublicValue.IMAGE != null) {
			
			adImage.setImageDrawable(PublicValue.IMAGE);
		}else {
			try {
				// Any exception in this block, for example from reading the preference, is
				// swallowed, and the view keeps the drawable it already had.
				String url = (String) SharedPreferencesTools.getValue(this, "ad_img_path").get("ad_img_path");
				Log.e("debug", url);
				loader.displayImage(url, adImage, options,displayListenter);
			} catch (Exception e) {};
			

		}
	}
	AnimateFirstDisplayListener displayListenter = new AnimateFirstDisplayListener();
	/**
	 * The URI list is static and synchronized, so it is shared by every instance in the process;
	 * each URI fades in over 500 ms only on its first successful load, and later loads show it
	 * without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
