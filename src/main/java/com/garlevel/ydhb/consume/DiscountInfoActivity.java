/*
 * Shows one discount offer by id. onCreate reads the id from the intent and prepares views and
 * image options, and each onStart starts a background thread that fetches the offer. The thread
 * stores the result in the discount field and posts a message with what 1 and a ret flag to
 * MyHandler. MyHandler is created on the main thread in onCreate, so it runs there. ret 1 fills
 * the title, the text and one ImageView per picture, and ret 0 shows a failure toast. Loaded
 * pictures are resized and fade in only the first time their URL is shown.
 */
package com.garlevel.ydhb.consume;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.DiscountInfoPub;
import com.garlevel.domain.Image;
import com.garlevel.server.DiscountServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/*
 * 优惠信息页面
 * 
 */
public class DiscountInfoActivity extends Activity {
	/**
	 * Written by the GetData thread and read by initUI only after the handler message arrives, so
	 * initUI sees the value set before the message was sent.
	 */
	DiscountInfoPub discount;

	TextView title;
	TextView content;
	LinearLayout images;
	Button back;
	Handler handler;
	int id;// 优惠信息ID；

	ImageLoader loader;
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_info);
		id = this.getIntent().getExtras().getInt("id");
		loader = ImageLoader.getInstance();

		title = (TextView) findViewById(com.viewpagerindicator.R.id.title);
		content = (TextView) findViewById(R.id.content);
		back = (Button) findViewById(R.id.back);
		images = (LinearLayout) findViewById(R.id.images);
		// The same placeholder drawable covers loading, an empty URI and failure. Images are
		// cached in memory and on disc, and a corner radius of 0 keeps corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1) // 加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.image_start_error1)// 加载的图片为空时候显示的图片
				.showImageOnFail(R.drawable.image_start_error1)// 加载失败的时候显示的图片
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		handler = new MyHandler();
		back.setOnClickListener(new Click());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to the screen fetches the offer again.
		new Thread(new GetData()).start();
	}

	/**
	 * 加载数据完成后，更新UI
	 */
	public void initUI() {
		title.setText(discount.getDiscountname());
		content.setText(discount.getDescript());
		// Cleared first because initUI runs after every successful fetch; without this, each
		// return to the screen would append another copy of the pictures.
		images.removeAllViews();
		List<Image> pics = discount.getImages();
		// With no pictures, the text is shown and the image area stays empty.
		if (pics == null || pics.size() <= 0) {
			return;
		}
		Image img;
		ImageView iv;
		String path;
		for (Iterator<Image> iterator = pics.iterator(); iterator.hasNext();) {
			img = iterator.next();
			iv = new ImageView(this);
			// Each picture source is appended to PublicValue.IMAGESERVERPATH to form the URL.
			path = PublicValue.IMAGESERVERPATH + img.getPicsrc();
			loader.displayImage(path, iv, options, animateFirstListener);
			images.addView(iv);
		}
	}

	/**
	 * 图片加载完成后调整尺寸，首次显示时淡入
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the URLs already faded in are shared by all instances of
		 * this activity for the life of the process, and the list is guarded against concurrent
		 * callers.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				LinearLayout.LayoutParams layoutParams = Tools
						.getLayoutParams(loadedImage, PublicValue.WIDTH);
				ImageView imageView = (ImageView) view;
				imageView.setLayoutParams(layoutParams);
				// A second display of the same URL skips the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	class GetData implements Runnable {

		@Override
		public void run() {
			DiscountServer server = new DiscountServer();
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			msg.setData(b);
			try {
				discount = server.getInfoByID(id);
				// A null result and a JSONException both give ret 0.
				if (discount == null) {
					b.putInt("ret", 0);
				} else {
					b.putInt("ret", 1);
				}
			} catch (JSONException e) {
				b.putInt("ret", 0);
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			case 1:
				b = msg.getData();
				// ret values other than 0 and 1 are ignored.
				switch (b.getInt("ret")) {
				case 0:
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					initUI();
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 点击监听事件
	 * 
	 * 
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == back) {
				finish();
			}
		}

	}
}
