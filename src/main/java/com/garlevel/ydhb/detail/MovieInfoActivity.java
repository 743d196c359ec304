/*
 * Shows a movie item. onCreate restores the id, finds the views and configures the shared image
 * loader, and the first onStart starts LoadData. LoadData fetches the detail bean into news on a
 * worker thread and posts a what 0 message whose ret flag makes MyHandler either toast an error or
 * call initUI on the main thread. initUI fills the title, the cover, a horizontal strip of 80dp
 * thumbnails and the body, and MoviePicDisplayListener resizes the cover to the screen width once
 * its bitmap arrives.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.DisplayTools;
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

/**
 * 视界-电影详情
 * 
 *
 */
public class MovieInfoActivity extends Activity{
	private int newsID;
	private Button backBtn;
	private TextView title,content;
	private ImageView moivePic;
	private LinearLayout moivePics;
	private HorizontalScrollView moivePicsBox;
	private NewsPub news;
	private MyHandler mHandler;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	/**
	 * One listener instance is kept for the activity's lifetime, so its record of shown URIs
	 * persists across displays.
	 */
	private MoviePicDisplayListener mpLister=new MoviePicDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			newsID=savedInstanceState.getInt("newsID");
		}else{
			newsID=getIntent().getIntExtra("newsID", 0);
		}
		
		setContentView(R.layout.activity_movie_info_detail_layout);
		backBtn=(Button)findViewById(R.id.back);
		title=(TextView)findViewById(com.viewpagerindicator.R.id.title);
		moivePic=(ImageView)findViewById(R.id.moviePic);
		moivePicsBox=(HorizontalScrollView)findViewById(R.id.moivePicsBox);
		moivePics=(LinearLayout)findViewById(R.id.moviePics);
		content=(TextView)findViewById(R.id.content);
		
		mHandler=new MyHandler(this);
		
		// The user is loaded here, before LoadData reads it to pick the member id.
		PublicValue.USER=Tools.getUserInfo(this);
		mImageLoader=ImageLoader.getInstance();
		// The same placeholder is used while loading, for an empty URI and on failure; the 0
		// radius leaves corners square.
		mOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_start_error1)
				  .showImageForEmptyUri(R.drawable.image_start_error1)
				  .showImageOnFail(R.drawable.image_start_error1)
				  .cacheInMemory(true)
				  .cacheOnDisc(true)
				  .considerExifParams(true)
				  .displayer(new RoundedBitmapDisplayer(0))
				  .build();
		initEvent();
		
	}
	private void initEvent(){
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag limits loading to the first start of this instance, so returning from the
		// background does not reload; a recreated activity gets a fresh flag and loads again.
		if(isFrist){
			new LoadData().start();
		}
		isFrist=false;
	}
	private boolean isFrist=true;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("newsID", newsID);
	}
	
	public void initUI(){
		// Any failure while filling views, such as a null news, is only logged and leaves the
		// screen partly filled.
		try {
			title.setText(news.getTitle());
			List<Image> faceImages=news.getFaceimage();
			List<Image> images=news.getImages();
			if(faceImages!=null&&faceImages.size()>0){
				StringBuilder imgUrl=new StringBuilder(100);
				// The cover uses the large-image server path with the first face image; thumbnails
				// below use the normal path.
				imgUrl.append(PublicValue.IMAGESERVERPATH_BIG).append(faceImages.get(0).getPicsrc());
				mImageLoader.displayImage(imgUrl.toString(), moivePic, mOptions,mpLister);
			}
			if(images!=null&&images.size()>0){
				for(Image pic:images){
					ImageView iv=new ImageView(this);
					// Each thumbnail is an 80dp square with a 10 px right margin that separates it
					// from the next one.
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, 0);
					params.height=DisplayTools.dip2px(this, 80);
					params.width=DisplayTools.dip2px(this, 80);
					params.setMargins(0, 0, 10, 0);
					iv.setLayoutParams(params);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					StringBuilder imgUrl=new StringBuilder(100);
					imgUrl.append(PublicValue.IMAGESERVERPATH).append(pic.getPicsrc());
					mImageLoader.displayImage(imgUrl.toString(), iv,mOptions);
					moivePics.addView(iv);
				}
			}else{
				// With no images, the whole strip is hidden rather than left empty.
				moivePicsBox.setVisibility(View.GONE);
			}
			content.setText(news.getBody());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A static class holds the activity explicitly so that it can call initUI.
	 */
	private static class MyHandler extends Handler{
		private MovieInfoActivity act;
		public MyHandler(MovieInfoActivity act) {
			this.act=act;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			switch(msg.what){
				case 0:
					// ret 0 covers both a null bean and any exception in LoadData.
					int ret=data.getInt("ret");
					if(ret==0){
						Toast.makeText(act, R.string.getDataFial, Toast.LENGTH_SHORT).show();
					}else{
						act.initUI();
					}
					break;
			}
		}
		
	}
	
	private class LoadData extends Thread{
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=0;
			Bundle data=new Bundle();
			msg.setData(data);
			try {
				
				NewsServer server=new NewsServer();
				int mid;
				if(PublicValue.USER==null)
					mid=0;
				else
					mid=PublicValue.USER.getUid();
				String uid=SharedPreferencesTools.getValue(MovieInfoActivity.this, "uid", "uid");
				news=server.getNewsDetailBean(newsID, mid, uid);
				if(news==null){
					data.putInt("ret", 0);
				}else{
					data.putInt("ret", 1);
				}
			} catch (Exception e) {
				data.putInt("ret", 0);
			}
			mHandler.sendMessage(msg);
		}
		
	}
	
	
	private class MoviePicDisplayListener extends SimpleImageLoadingListener{

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// The cover is resized from the loaded bitmap against the screen width minus 10dp.
				LinearLayout.LayoutParams layoutParams = Tools.getLayoutParams(loadedImage,PublicValue.WIDTH-Tools.dip2px(MovieInfoActivity.this, 10));
				ImageView imageView = (ImageView) view;
				view.setLayoutParams(layoutParams);
				// Fade-in runs only the first time a URI is shown, so redisplaying a cached image
				// skips the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		
	}
}
