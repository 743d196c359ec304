/*
 * Shows one local image chosen for an event sign-up and reports back to the launching screen with
 * result code 3 and an int extra "num". The image path and a position arrive in the launching
 * intent. The path is loaded through the Universal Image Loader singleton, and a listener resizes
 * the view from the bitmap and fades it in the first time each URI is shown. Back, the system back
 * key and delete all finish the screen. Back and the system back key return 0, and delete returns
 * the position that was passed in.
 */
package com.garlevel.huodong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 活动报名图片显示activity
 *
 */
public class HDJoinViewPagerActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Shows the error drawable for an empty URI or a failed load, and caches decoded images in
	 * memory and on disc.
	 */
	DisplayImageOptions options;
	ImageLoader loader;
	AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
	
	LinearLayout back;
	Button delete;
	ViewPager viewPager;
	ImageView imageView;
	
	int position;
	String url;
	ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_image_viewpage);
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).build();
		
		back = (LinearLayout) findViewById(R.id.back);
		delete = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.hd_pager_image);
		back.setOnClickListener(this);
		
		// Falls back to 0 when the extra is missing.
		position = getIntent().getIntExtra("position", 0);
		url = getIntent().getStringExtra("url");
		loader.displayImage("file://" + url, imageView, options, listener);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			Intent intent = new Intent();
			intent.putExtra("num", 0);
			setResult(3, intent);
			finish();
		}
		if(v == delete){
			Intent intent = new Intent();
			// Delete returns the position received in onCreate instead of 0.
			intent.putExtra("num", position);
			setResult(3, intent);
			finish();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("num", 0);
		setResult(3, intent);
		finish();
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener of this class for the life of the process; it
		 * only grows, so each URI fades in once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the resize and the fade.
			if (loadedImage != null) {
				LinearLayout.LayoutParams params=Tools.getLinearLayoutParams(loadedImage,PublicValue.WIDTH);
				ImageView imageView =(ImageView)view;
				imageView.setLayoutParams(params);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
