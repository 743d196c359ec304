/*
 * Shows one news article for the newsID extra: title, time, attached images and an HTML body.
 * GetData fetches and parses the article on a plain thread, stores it in `news` and sends a state
 * code to `handler`. The handler runs on the main thread and either fills the views or shows a
 * toast. Share and collect read the same `news` field, so they work only after a successful load.
 * Each image is sized to the screen width once its bitmap arrives, and fades in the first time its
 * URL is shown.
 */
package com.garlevel.person;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.domain.Image;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.ShareTools;
import com.garlevel.tools.SqlHleper;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleNewsDetail extends Activity{
	LinearLayout back,share,collect;
	TextView title,authorAndTime,content;
	int id;
	Typeface typeface;
	LinearLayout image_layout;
	LayoutInflater layoutInflater;
	PeopleNews news;
	DisplayImageOptions options;
	ImageLoader imageLoader=null;
	Handler handler;
	/**
	 * One listener serves every image in this activity, so its record of already shown URLs lasts
	 * as long as the activity does.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        typeface=Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.people_new_detail);
		id=getIntent().getExtras().getInt("newsID");
		initView();
		
		initListener();
		
		// The Handler is built on the main thread, so handleMessage may touch views. It reads the
		// "state" int that GetData always puts in the message bundle.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.getData().getInt("state")) {
				// State 0 means the request returned no response.
				case 0:
					Toast.makeText(getApplicationContext(),"网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					reSetNewsUI();
					break;
				// State 2 covers a ret other than 1, an empty data string and malformed JSON.
				case 2:
					Toast.makeText(getApplicationContext(),"获取新闻失败", Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			};
		};
		
		// the loader thread posts to handler, so it starts once handler exists
		new GetData().start();
	}
	
	public void initView() {
		title=(TextView) findViewById(com.viewpagerindicator.R.id.title);
		authorAndTime=(TextView) findViewById(R.id.authorAndTime);
		content=(TextView) findViewById(R.id.content);
		image_layout=(LinearLayout) findViewById(R.id.image_layout);
		back=(LinearLayout) findViewById(R.id.back);
		share=(LinearLayout) findViewById(R.id.share);
		collect=(LinearLayout) findViewById(R.id.collect);
		options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.image_start_error1).
                showImageForEmptyUri(R.drawable.image_start_error1).
                showImageOnFail(R.drawable.image_start_error1).
                cacheInMemory(true).
                cacheOnDisc(true).
                considerExifParams(true).
                displayer(new RoundedBitmapDisplayer(0)).
                build();
		imageLoader=ImageLoader.getInstance();
		layoutInflater=LayoutInflater.from(getApplicationContext());
        title.setTypeface(typeface);
        authorAndTime.setTypeface(typeface);
        content.setTypeface(typeface);
	}
	public void initListener() {
		back.setOnClickListener(new OnClick());
		share.setOnClickListener(new OnClick());
		collect.setOnClickListener(new OnClick());
	}
	
	/**
	 * Reached only from state 1, when `news` has just been set. One inflated row per attachment is
	 * appended to image_layout, which is not cleared first.
	 */
	public void reSetNewsUI() {
		title.setText(news.getTitle());
		authorAndTime.setText(news.getCreatedatetime());
		View view;
		ImageView imageView;
		List<Image> images=news.getPubedNewsFile();
		if (images!=null&&images.size()>0) {
        
        for (Image img : images) {
	        view = layoutInflater.inflate(R.layout.image_item, null);
			imageView = (ImageView) view.findViewById(R.id.image_item);
			imageView.setMaxHeight(500);
			imageLoader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(img.getPicsrc()), 
			imageView, options, animateFirstListener);
			
			image_layout.addView(view);
		}
		
		}
		// No image getter is passed to Html.fromHtml, so pictures shown on this page come only
		// from the attachment list above.
		content.setText(Html.fromHtml(news.getBody()));
	}
	
	/**
	 * 加载图片
	 * 
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Synchronized so that adding and checking URLs from the loader's callbacks does not
	     * corrupt the list.
	     */
	    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	     	     // The target width is PublicValue.WIDTH minus 20dp converted to pixels. It is
	     	     // passed along with the loaded bitmap, so Tools.getLayoutParams can size the view
	     	     // from both.
	     	     LinearLayout.LayoutParams layoutParams=Tools.getLayoutParams
	         			(loadedImage, PublicValue.WIDTH-Tools.dip2px(PeopleNewsDetail.this, 20));
	     		ImageView imageView = (ImageView) view;
	     		imageView.setLayoutParams(layoutParams);
	     		// A URL seen before shows at once without animation; the first time it fades in
	     		// over 500 ms and is recorded.
	     		boolean firstDisplay = !displayedImages.contains(imageUri);
	     		if (firstDisplay) {
	     			FadeInBitmapDisplayer.animate(imageView, 500);
	     			displayedImages.add(imageUri);
	     		}
	        }
	    }
	}
	

	/**
	 * Does the network call off the main thread. It assigns `news` before sending the message, so
	 * the handler reads the parsed article.
	 */
	class GetData extends Thread{

		@Override
		public void run() {
			PeopleServer server=new PeopleServer();
			String json=server.getNewsDetail(id);
			Message m=new Message();
			Bundle bundle=new Bundle();
			if(json==null){
			bundle.putInt("state", 0);}
			else {
				try {
					JSONObject jsonObject=new JSONObject(json);
					if (jsonObject.getInt("ret")==1) {
						Gson gson=new Gson();
						// If the "data" key is missing, getString throws, and the catch below
						// reports state 2.
						if (jsonObject.getString("data")!=null&&!"".equals(jsonObject.getString("data"))) {
						news=gson.fromJson(jsonObject.getString("data"),
								PeopleNews.class);
						bundle.putInt("state", 1);
						}else {
							bundle.putInt("state", 2);
						}
					}else {
						bundle.putInt("state", 2);
					}
				} catch (JSONException e) {
					bundle.putInt("state", 2);
				}
			}
			m.setData(bundle);
			// A message is sent for every outcome, so the handler always gets a state.
			handler.sendMessage(m);
		}
		
	}

	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v == back) {
				finish();
			}  
			// news stays null until the load succeeds; share and collect do nothing before that.
			if (v==share && news != null) {
			ShareTools shareTools=new ShareTools();
			shareTools.showSharePoepleNews(true,null,PeopleNewsDetail.this,news );
			}
			if (v==collect && news != null) {
				SqlHleper sqlHleper=new SqlHleper();
				Map<String, Object> map=new HashMap<String, Object>();
				// The record is stored with stype 6 and an empty commentCount. The success toast
				// does not depend on what addPeosonCollect does.
				map.put("newID", news.getId());
				map.put("title", news.getTitle());
				map.put("digest", news.getDigest());
				map.put("commentCount","");
				map.put("stype", 6);
				sqlHleper.addPeosonCollect(map, PeopleNewsDetail.this);
				Toast.makeText(PeopleNewsDetail.this, "收藏成功",  Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
