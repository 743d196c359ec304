/*
 * Turns a list of NewsPub items into list rows of four kinds: an image carousel, a grid of service
 * buttons, a three-image ad, and a plain news item. getItemViewType maps each item's stype to one
 * of these view types. getView then inflates a new row, or reuses a recycled one through the
 * holder kept in its tag, and binds the item's data to it. Images load through the shared
 * ImageLoader with one set of options, and a listener crops each loaded bitmap to 4:3 and fades it
 * in the first time its URI is shown. Service buttons open a web page or a dedicated screen, and
 * ad images open a URL or a news detail screen chosen by id and type.
 */
package com.garlevel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.domain.Dict;
import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.DisplayTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;
import com.garlevel.ydhb.detail.WNGZDetailActivity;
import com.garlevel.ydhb.other.BrowserActivity;
import com.garlevel.ydhb.proxy.ADImageButtonProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页推荐新闻列表适配器：
 * 
 * 包括轮播图片
 * 便民服务
 * 广告3联图
 * 普通新闻
 *
 */
@SuppressLint("NewApi")
public class NewsListAdapter extends BaseAdapter{
	
	/**
	 * View types returned by getItemViewType. They run from 0 to 3, so they stay below TYPENUMBER,
	 * which the list uses as the number of distinct recyclable row kinds.
	 */
	public static final int RUNIMG = 0;
	public static final int NEWSWORD = 1;
	public static final int PINGMING = 2;
	public static final int AD = 3;//广告3联图
	/**
	 * An stype value, not a view type: items with this stype are shown as NEWSWORD rows with the
	 * tag label made visible.
	 */
	public static final int SPECIAL = 7;
	public static final int TYPENUMBER = 4;
	
	Typeface typeface;//字体样式
	
	ImageLoader imageLoader = null;
	DisplayImageOptions options;
	/**
	 * One listener instance serves every image load in this adapter; its record of already shown
	 * URIs is static, so it is shared by all adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	
	Context context;//上下文环境
	LayoutInflater layoutInflater;//布局加载安排器
	
	//新闻列表数据源
	List<NewsPub> list;
	
	//轮播图片数据源
	List<Image> images;
	List<ImageView> pointers;//轮播图片指示点
	/**
	 * Index of the highlighted dot; onPageSelected uses it to dim the previous dot before it moves
	 * to the new page.
	 */
	int currentPoint;//记录轮播图片当前页码
	/**
	 * Title view of the most recently bound carousel row, updated by the page-change listener.
	 */
	TextView imageState;
	
	ADImageButtonProxy proxy;
	
	public NewsListAdapter(Context context,List<NewsPub> list,ADImageButtonProxy proxy){
		this.proxy = proxy;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// Loading, empty-URI and failure all show the same placeholder drawable, and results are
		// cached in memory and on disk; RoundedBitmapDisplayer(0) draws with a corner radius of
		// zero.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1) // resource or drawable
				.showImageForEmptyUri(R.drawable.image_start_error1)// resource or drawable
				.showImageOnFail(R.drawable.image_start_error1) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		imageLoader = ImageLoader.getInstance();
		// The font is read from assets once per adapter and applied to the text views of every row
		// kind when the row is first inflated.
		typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		// A null or empty source list gives a count of zero, so getView is never asked for a row.
		int size = 0;
		if (list != null && list.size() > 0) {
			size = list.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsPub news = list.get(position);
		NewsWordHolder holder = null;
		RunImageHolder imageHolder = null;
		BianMingHolder bmHolder = null;
		ADHolder adHolder = null;
		int type = this.getItemViewType(position);
		// A new row is inflated for its type and its holder is filled. The holder is stored as the
		// tag only after binding, so the else branch can read it back when the list hands in a
		// recycled view of the same type.
		if (convertView == null) {
			if(type == RUNIMG){
				convertView = layoutInflater.inflate(R.layout.run_img_itme, null);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						PublicValue.WIDTH, PublicValue.WIDTH / 2);
				imageHolder = new RunImageHolder();
				imageHolder.imageState = (TextView)convertView.findViewById(R.id.txt_gallerytitle);
				imageHolder.viewPage = (ViewPager)convertView.findViewById(R.id.image_wall_gallery);
				imageHolder.points = (LinearLayout)convertView.findViewById(R.id.gallery_point_linear);
				imageHolder.imageState.setTypeface(typeface);
			}else if(type == PINGMING){
				bmHolder = new BianMingHolder();
				convertView = layoutInflater.inflate(R.layout.bianming_item, null);
				bmHolder.cpcx = (Button)convertView.findViewById(R.id.cpcx);
				// bmBtns keeps the found buttons in this order; the binding loop below and the
				// click listener both work through this list.
				bmHolder.bmBtns.add(bmHolder.cpcx);
				bmHolder.cydh = (Button)convertView.findViewById(R.id.cydh);
				bmHolder.bmBtns.add(bmHolder.cydh);
				bmHolder.dhdt = (Button)convertView.findViewById(R.id.dhdt);
				bmHolder.bmBtns.add(bmHolder.dhdt);
				bmHolder.gjxl = (Button)convertView.findViewById(R.id.gjxl);
				bmHolder.bmBtns.add(bmHolder.gjxl);
				bmHolder.kdcx = (Button)convertView.findViewById(R.id.kdcx);
				bmHolder.bmBtns.add(bmHolder.kdcx);
				bmHolder.lcsk = (Button)convertView.findViewById(R.id.lcsk);
				bmHolder.bmBtns.add(bmHolder.lcsk);
				bmHolder.mhhb = (Button)convertView.findViewById(R.id.mhhb);
				bmHolder.bmBtns.add(bmHolder.mhhb);
				bmHolder.tqyb = (Button)convertView.findViewById(R.id.tqyb);
				bmHolder.bmBtns.add(bmHolder.tqyb);
				bmHolder.wzcx = (Button)convertView.findViewById(R.id.wzcx);
				bmHolder.bmBtns.add(bmHolder.wzcx);
				for(Button btn:bmHolder.bmBtns){
					btn.setOnClickListener(new PianMingClick());
				}
			}else if(type == NEWSWORD){
				convertView = layoutInflater.inflate(R.layout.news_list_special, null);
				holder = new NewsWordHolder();
				holder.comment = (TextView) convertView.findViewById(R.id.newsCommen);
				holder.title = (TextView) convertView.findViewById(R.id.newsTitle);
				holder.mark = (ImageView) convertView.findViewById(R.id.newsMark);
				holder.faceImg = (ImageView)convertView.findViewById(R.id.newsPic);
				holder.newsTag = (TextView)convertView.findViewById(R.id.news_tag);
			
				holder.comment.setTypeface(typeface);
				holder.title.setTypeface(typeface);
				holder.newsTag.setTypeface(typeface);

			}else if(type == AD){
				convertView = layoutInflater.inflate(R.layout.news_list_ad_item, null);
				adHolder = new ADHolder();
				adHolder.ad1 = (ImageView)convertView.findViewById(R.id.ad1);
				adHolder.ad2 = (ImageView)convertView.findViewById(R.id.ad2);
				adHolder.ad3 = (ImageView)convertView.findViewById(R.id.ad3);
				adHolder.adTitle = (TextView)convertView.findViewById(R.id.ad_title);
				adHolder.adTitle.setTypeface(typeface);
			}
		}else{
			if(type == RUNIMG)
				imageHolder = (RunImageHolder) convertView.getTag();
			else if(type == NEWSWORD)
				holder = (NewsWordHolder) convertView.getTag();
			else if(type == PINGMING)
				bmHolder = (BianMingHolder)convertView.getTag();
			else if(type == AD)
				adHolder = (ADHolder)convertView.getTag();
		}
		// The carousel row is bound and returned here, so it skips the shared return at the end.
		// The item's images must be non-empty, because both the title and the first dot read index
		// 0.
		if(type == RUNIMG){
			images = list.get(position).getImages();
			RunImageViewPageAdapter adapter = new RunImageViewPageAdapter(context, images);
			imageHolder.viewPage.setAdapter(adapter);
			imageHolder.imageState.setText(images.get(0).getDigest());
			// The dots are rebuilt on every bind, one 30×30 view per image. Because removeAllViews
			// runs first, a recycled carousel row does not keep its old dots.
			pointers = new ArrayList<ImageView>();
			imageHolder.points.removeAllViews();
			for(Image img : images){
				ImageView iv = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30);
				iv.setLayoutParams(params);
				iv.setPadding(6, 6, 6, 6);
				iv.setImageResource(R.drawable.point_5);
				imageHolder.points.addView(iv);
				pointers.add(iv);
			}
			pointers.get(0).setImageResource(R.drawable.point_3);
			currentPoint = 0;
			imageState = imageHolder.imageState;
			// The listener reads the adapter fields pointers, images, currentPoint and imageState,
			// which are replaced each time a carousel row is bound. It highlights the newly
			// selected dot, dims the previous one and shows that image's digest.
			imageHolder.viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				public void onPageScrollStateChanged(int arg0) {
					
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				public void onPageSelected(int arg0) {
					pointers.get(arg0).setImageResource(R.drawable.point_3);
					pointers.get(currentPoint).setImageResource(R.drawable.point_5);
					currentPoint = arg0;
					imageState.setText(images.get(arg0).getDigest());
				}
				
			});
			convertView.setTag(imageHolder);
			return convertView;
		}
		if(type == NEWSWORD){
			// Only stype SPECIAL shows the tag label; any other stype hides it, so a recycled row
			// never keeps a stale label.
			if(news.getStype() == SPECIAL){
				holder.newsTag.setVisibility(View.VISIBLE);
			}else{
				holder.newsTag.setVisibility(View.GONE);
			}
			holder.comment.setText(news.getCommentcount() + "跟帖");
			holder.title.setText(news.getTitle());
			// A face image that is null, empty or the literal text "null" hides the picture view;
			// otherwise the URL is the image server path plus the path that Tools extracts.
			if (news.getFaceImage() != null
					&& !news.getFaceImage().equals("")
					&& !news.getFaceImage().equals("null")) {
				holder.faceImg.setVisibility(View.VISIBLE);
				String picUrl = PublicValue.IMAGESERVERPATH + Tools.getPicSrc(news.getFaceImage());
				Tools.loadPicByWifi(imageLoader, options, picUrl, context, holder.faceImg, (SimpleImageLoadingListener)animateFirstListener);
			} else {
				holder.faceImg.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}else if(type == AD){
			try {
				// The three slots are filled only when there are at least three files; extra files
				// are ignored. With fewer than three, the row is cleared below, so a recycled row
				// keeps none of its previous images, title and click targets.
				if (news.getFiles() != null && news.getFiles().size() >= 3) {
					String picUrl1 = PublicValue.IMAGESERVERPATH
							+ Tools.getPicSrc(news.getFiles().get(0).getPicsrc());
					Tools.loadPicByWifi(imageLoader, options, picUrl1, context, adHolder.ad1, (SimpleImageLoadingListener)animateFirstListener);
					String picUrl2 = PublicValue.IMAGESERVERPATH
							+ Tools.getPicSrc(news.getFiles().get(1).getPicsrc());
					Tools.loadPicByWifi(imageLoader, options, picUrl2, context, adHolder.ad2, (SimpleImageLoadingListener)animateFirstListener);
					String picUrl3 = PublicValue.IMAGESERVERPATH
							+ Tools.getPicSrc(news.getFiles().get(2).getPicsrc());
					Tools.loadPicByWifi(imageLoader, options, picUrl3, context, adHolder.ad3, (SimpleImageLoadingListener)animateFirstListener);
					adHolder.adTitle.setText(news.getTitle());
					
					/**
					 * 对广告图片的大小重设
					 */
					reSize(adHolder.ad1);
					adHolder.ad1.setTag(news.getFiles().get(0));
					adHolder.ad1.setOnClickListener(new onClick());
					reSize(adHolder.ad2);
					adHolder.ad2.setTag(news.getFiles().get(1));
					adHolder.ad2.setOnClickListener(new onClick());
					reSize(adHolder.ad3);
					adHolder.ad3.setTag(news.getFiles().get(2));
					adHolder.ad3.setOnClickListener(new onClick());
				} else {
					throw new IndexOutOfBoundsException();
				}
				
		} catch (IndexOutOfBoundsException e) {
			imageLoader.displayImage("", adHolder.ad1, options,
					animateFirstListener);
			imageLoader.displayImage("", adHolder.ad2, options,
					animateFirstListener);
			imageLoader.displayImage("", adHolder.ad3, options,
					animateFirstListener);
			adHolder.adTitle.setText("");
			adHolder.ad1.setOnClickListener(null);
			adHolder.ad2.setOnClickListener(null);
			adHolder.ad3.setOnClickListener(null);
		}
		convertView.setTag(adHolder);
		}else if(type == PINGMING){
			// For each dict, the first matching button gets the dict's values as its tag. Because
			// && binds tighter than ||, a button matches when its text equals the dict name, or
			// when it is the wngz button and the dict is named cqcx. A later dict can overwrite a
			// tag set earlier.
			if(news.dicts != null){
				for(Dict dict : news.dicts){
					for(Button btn : bmHolder.bmBtns){
						String btn_name = btn.getText().toString();
						if(btn_name.equals(dict.getName())
								|| btn_name.equals(context.getResources().getString(R.string.wngz))
								&& dict.getName().equals(context.getResources().getString(R.string.cqcx))){
							btn.setTag(dict.getValues());
							break;
						}
					}
				}
			}
			convertView.setTag(bmHolder);
		}
		return convertView;
	}
	
	/**
	 * Must equal the number of distinct values getItemViewType can return, here 0 to 3.
	 */
	public int getViewTypeCount() {
		return TYPENUMBER;
	}
	
	
	/**
	 * Example mapping: stype -1 gives RUNIMG (0), -1000 gives PINGMING (2), 3 gives AD (3), and 7,
	 * 0 or any other value gives NEWSWORD (1).
	 */
	public int getItemViewType(int position) {
		NewsPub msg = list.get(position);
		int type = msg.getStype();
		if(type == -1){
			type = RUNIMG;
		}else if(type == -1000){
			type = PINGMING;
		}else if(msg.getStype() != 0){
			if(msg.getStype() == 3){
				type = AD;
			}else if(msg.getStype() == SPECIAL){
				type = NEWSWORD;
			}else{
				type = NEWSWORD;
			}
		}else {
			type = NEWSWORD;
		}
		return type;
	}
	
	class RunImageHolder {
		ViewPager viewPage;//轮播图
		LinearLayout points;//轮播 点布局
		TextView imageState;//轮播图标题
		LinearLayout runImageLayout;
	}

	class NewsWordHolder {
		TextView title;// 新闻标题
		TextView comment;// 评论数
		TextView newsTag;
		TextView digest;//新闻简介
		ImageView faceImg;// 新闻图片
		ImageView mark;// 标志
	}
	
	class BianMingHolder{
		Button wzcx;
		Button jzfw;
		Button tqyb;
		Button cydh;
		Button mhhb;
		Button kdcx;
		Button gjxl;
		Button zzjf;
		Button wxks;
		Button dhdt;
		Button lcsk;
		Button cpcx;
		List<Button> bmBtns = new ArrayList<Button>();
	}
	
	class ADHolder{
		ImageView ad1;
		ImageView ad2;
		ImageView ad3;
		TextView adTitle;
	}
	
	/**
	 * After each successful load, crops the bitmap around its centre to a 4:3 width-to-height
	 * ratio. It then shows the cropped bitmap and fades it in over 500 ms only on the first
	 * display of that URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every instance shares one record of shown URIs, and loader
		 * threads may add to it at the same time.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
					int sh = loadedImage.getHeight();
				    int sw = loadedImage.getWidth();
				    
				    int w = 0;
				    int h = 0;
				    
				    // s is the height/width ratio. A ratio above 0.75 means the image is too tall
				    // for 4:3, so its height is cut; otherwise its width is cut.
				    float s = 1f * sh / sw;
				    float target = 0.75f;
				    
				    int x = 0;
				    int y = 0;
				    
				    // Example: an 800×800 image has s=1, so h=600, w=800, x=0, y=100. A 1200×600
				    // image has s=0.5, so h=600, w=800, x=200, y=0.
				    if (s > target) {    
			            h = sw * 3 / 4;
			            w = sw;
				    } else {
				    	 h = sh;
				         w = sh * 4 / 3;
				    }
				    x = (sw - w) / 2;
				    y = (sh - h) / 2;
					Matrix matrix = new Matrix();
					// A scale of 1.0 leaves the size unchanged, so createBitmap only cuts out the
					// centred region.
					matrix.postScale((float)1.0, (float)1.0);
					Bitmap bitmap = Bitmap.createBitmap(loadedImage, x, y, w, h,matrix, true);
					
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(bitmap);
					
					// Cached images come back on later binds of the same URI, and then they appear
					// without the fade.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				
				/**
				 * 根据原图进行裁切，
				 * 使图片大小按例4:3
				 */
			}
		}
	}
	
	/**
	 * 便民服务按钮点击
	 *
	 */
    private class PianMingClick implements View.OnClickListener{

		/**
		 * The tag holds the dict values set in getView. If no dict matched the button, the tag is
		 * null, so toString throws; the catch logs it and nothing opens. The wngz button always
		 * opens its own detail screen, and any other button opens the browser with its tag as the
		 * URL and its text as the title.
		 */
		public void onClick(View v) {
			try{
				String path = v.getTag().toString();
				String name = ((Button)v).getText().toString();
				if(name.equals(context.getResources().getString(R.string.wngz))){
					Intent it = new Intent(context, WNGZDetailActivity.class);
					context.startActivity(it);
				}else{
					Intent intent = new Intent();
					intent.setClass(context, BrowserActivity.class);
					intent.putExtra("url", path);
					intent.putExtra("wbName", name);
					context.startActivity(intent);
				}
			}catch(Exception e){
				e.printStackTrace();
				Tools.debugLog("have exception");
			}
		}
    	
    }

	/**
	 * 广告点击
	 *
	 */
	 class onClick implements View.OnClickListener{
		 
		/**
		 * The tag is the Image set in getView. It is stored in PublicValue.faceImage before the
		 * null check. A picurl starting with "http" opens the browser with an empty title.
		 */
		public void onClick(View v){
			PublicValue.faceImage = (Image) v.getTag();
			if(PublicValue.faceImage != null){
				String url = PublicValue.faceImage.getPicurl();
				if(url != null && url.startsWith("http")){
					Intent it = new Intent(context, BrowserActivity.class);
					it.putExtra("url", url);
					it.putExtra("wbName", "");
					context.startActivity(it);
				}else if(url != null && !"".equals(url)){
					try{
						// Any other non-empty picurl is read as "newsID;stype". For example,
						// "123;1" opens ImgNewsDetailActivity with newsID 123. An stype of 0 opens
						// the plain detail screen and 2 opens the video screen; any other stype
						// opens nothing. A missing part or a non-number is caught and logged.
						String[] temps = url.split(";");
						int newsID = Integer.parseInt(temps[0].trim());
						int stype = Integer.parseInt(temps[1].trim());
						Intent it = new Intent();
						switch(stype){
						case 0:
							it.setClass(context, NewsDetailActivity.class);
							it.putExtra("newsID", newsID);
							context.startActivity(it);
							break;
						case 1:
							it.setClass(context, ImgNewsDetailActivity.class);
							it.putExtra("newsID", newsID);
							context.startActivity(it);
							break;
						case 2:
							it.setClass(context, VideoNewsDetailActivity.class);
							it.putExtra("newsID", newsID);
							context.startActivity(it);
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		 
	}
	 
	 /**
	  * 根据手机大小重设广告图片大小
	  * @param button
	  */
	 private void reSize(ImageView button){
		//重设布局
		int btnW = PublicValue.WIDTH;  
		// Three square images share the screen width minus 12dp. For example, a width of 1080 px
		// where 12dp is 36 px gives (1080−36)/3 = 348 px per side.
		btnW = (btnW - DisplayTools.dip2px(context, 12))/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnW,btnW);     
		button.setLayoutParams(params);
	 }
	 
}
