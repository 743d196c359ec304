/*
 * Shows one news item, picked by id, either as native views or as a bundled HTML page, and lets
 * the user comment, share, collect, resize text or open the web page. onCreate reads the id and
 * starts a thread that fetches the news detail and posts a state code to the handler. At the same
 * time it loads a local page into web_html, and LoadHtml fetches the same news again to hand that
 * page its own JSON. On state 1 the handler chooses the HTML page or the native layout and shows
 * the menu. Posting a comment goes dialog, then state 6, then PostCommentThread, then state 7 or
 * 8, with commentContent and news shared between threads.
 */
package com.garlevel.ydhb.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.base.BaseActivity;
import com.garlevel.domain.Comment;
import com.garlevel.domain.Image;
import com.garlevel.domain.Member;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsCommentServer;
import com.garlevel.server.NewsServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.LoginTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.ShareTools;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.SqlHleper;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.user.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every background task reports to the UI thread through handler, with an int "state" in the
 * message bundle: 0 no reply, 1 news parsed, 2 failed or unparsable reply, 5 open login, 6 start
 * posting the comment, 7 and 8 the post succeeded or failed; any other value is ignored.
 */
@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends BaseActivity{
	LayoutInflater layoutInflater;
	RelativeLayout writeCommentLayout;
	TextView newsTitle; 
	/**
	 * Taken from the saved bundle when the activity is recreated, otherwise from the "newsID"
	 * intent extra; 0 when neither has it.
	 */
	int newsID;
	TextView newsContent;
	DisplayImageOptions options;
	TextView authorAndTime;
	Typeface typeface;
	LinearLayout imageLayout;
	Handler handler = null;
	LinearLayout commentLayout;
	TextView aboutComment;
	Button	moreComment;
	ImageLoader imageLoader = null;
	Dialog dialog=null;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Caption views of the inflated images, kept so a font choice can resize all of them at once.
	 */
	List<TextView>	imgStates = new ArrayList<TextView>();
	LinearLayout	menuLayout;
	/**
	 * Always read from the intent and passed on to the comment list and to the posted comment.
	 */
	int	mediaid;
		
	ScrollView scrollView;
	Button shareButton;
	Button fontSetButton;
	Button collectButton;
	Button seeHtmlButton;
	/**
	 * Written on the UI thread by the comment dialog just before the state 6 message is sent, then
	 * read by PostCommentThread.
	 */
	String commentContent;
	
	ImageView backButton;
	ImageButton menuButton;
	Button commentButton;
	ImageView writeComment;
	/**
	 * Filled from the "data" object of a server reply; both the onCreate loader thread and
	 * LoadHtml assign it, so the last one to finish wins, and every UI method below dereferences
	 * it.
	 */
	NewsPub news;
	
	/**
	 * Only passed to the page script by LoadHtml; the font dialog changes native text views, not
	 * this value.
	 */
	private int fontSize = 1;
	
	private WebView web_content;
	private WebView web_html;
	
	/**
	 * Raw reply of the onCreate loader thread, logged when the HTML view is chosen.
	 */
	private String newsJson = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicValue.USER=Tools.getUserInfo(this);
		if(PublicValue.USER!=null){
			LoginTools.CyanLoad(this, PublicValue.USER);
		}
		if(savedInstanceState != null){
			newsID=savedInstanceState.getInt("newsID",0);
		}else{
			newsID=getIntent().getIntExtra("newsID",0);
		}
		mediaid=getIntent().getIntExtra("mediaid",0);
		Tools.getScreenWidth(NewsDetailActivity.this);
		typeface=Typeface.createFromAsset(getAssets(),SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.activity_news_detail);
		backButton=(ImageView)findViewById(R.id.back);
		menuButton=(ImageButton)findViewById(R.id.menu);
		commentButton=(Button)findViewById(R.id.commentCount);
		newsTitle=(TextView)findViewById(com.viewpagerindicator.R.id.title);
		newsContent=(TextView)findViewById(R.id.content);
		imageLayout=(LinearLayout)findViewById(R.id.image_layout);
		commentLayout=(LinearLayout)findViewById(R.id.commentList);
		writeCommentLayout=(RelativeLayout)findViewById(R.id.writerComment);
		writeComment=(ImageView)findViewById(R.id.sendCommentButton);
		authorAndTime=(TextView)findViewById(R.id.authorAndTime);
		layoutInflater=LayoutInflater.from(getApplicationContext());
		menuLayout=(LinearLayout)findViewById(R.id.menuLayout);
		aboutComment=(TextView)findViewById(R.id.aboutComment);
		moreComment=(Button)findViewById(R.id.moreComment);
		scrollView=(ScrollView)findViewById(R.id.scrollView1);
		shareButton=(Button)findViewById(R.id.share);
		fontSetButton=(Button)findViewById(R.id.font);
		collectButton=(Button)findViewById(R.id.collect);
		seeHtmlButton=(Button)findViewById(R.id.seeHtml);
		shareButton.setTypeface(typeface);
		fontSetButton.setTypeface(typeface);
		collectButton.setTypeface(typeface);
		seeHtmlButton.setTypeface(typeface);
		web_content = (WebView) findViewById(R.id.web_content);
		web_html = (WebView) findViewById(R.id.web_html);
		// Assigned before the loader thread starts, because that thread posts to it.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog is created and shown before any thread can post, so it is
				// non-null here; every message, including the comment results, cancels it.
				dialog.cancel();
				Bundle bundle=msg.getData();
				System.out.println(bundle);
				int state=bundle.getInt("state");
				switch (state) {
				case 0:
					Toast.makeText(getApplicationContext(),"网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// The content view is chosen first, then initWebView fills web_content from
					// the news html field.
					reSetNewsUIContent();
					initWebView();
					break;
				case 2:
					Toast.makeText(getApplicationContext(),"获取新闻失败", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Intent intent=new Intent(NewsDetailActivity.this,LoginActivity.class);
					NewsDetailActivity.this.startActivity(intent);
					break;
				case 6:
					new PostCommentThread().start();
					break;
				case 7:
					Toast.makeText(NewsDetailActivity.this, "跟帖成功", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(NewsDetailActivity.this, "跟帖失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// The same placeholder covers loading, an empty URI and failure; a corner radius of 0
		// draws the pictures without rounding.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
		.showImageOnFail(R.drawable.image_start_error1)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(00))
		.build();
		imageLoader=ImageLoader.getInstance();
		dialog=MyDialog.createLoadingDialog(this, "数据加载中...");
		dialog.show();
		new Thread(){
			@Override
			public void run() {
				NewsServer server=new NewsServer();
				int memberid;

				// Anonymous users request the news as member 0.
				if (PublicValue.USER == null){
					memberid=0;
				}else{
					memberid=PublicValue.USER.getUid();
				}
				Map<String,String> map = new HashMap<String,String>();
				map = (Map<String,String>) SharedPreferencesTools.getValue(NewsDetailActivity.this, "uid");
				newsJson=server.getNewsDetail(newsID,memberid,map.get("uid"));
				Message msg=new Message();
				Bundle bundle=new Bundle();
				// With no reply the message gets no data, so getData yields an empty bundle,
				// "state" reads 0 and the network error toast shows.
				if(newsJson==null){
					bundle.putInt("state",0);
				}else{
					JSONObject json;
					try {
						json = new JSONObject(newsJson);
						// Only ret == 1 counts as success; any other ret, or a reply that is not
						// valid JSON, gives state 2.
						if(json.getInt("ret")==1){
							Gson gson=new Gson();
							news=gson.fromJson(json.getString("data"), NewsPub.class);
							bundle.putInt("state",1);
				         }else{
				        	 bundle.putInt("state", 2);
				         }
					} catch (JSONException e) {
						bundle.putInt("state", 2);
					}
					
					msg.setData(bundle);
				}
				handler.sendMessage(msg);
			}
		}.start();
		setNeedBackGesture(true);
		// Starts loading the bundled page before LoadHtml fetches the same news a second time;
		// that result goes to the page script, not to the handler.
		initWebVieww();
		new LoadHtml().execute();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebVieww() { 
		 try {
			WebSettings setting=web_html.getSettings();
			  
		    setting.setJavaScriptEnabled(true);
		    setting.setAppCacheEnabled(true);
		    String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		    setting.setAppCachePath(appCachePath);
		    
		    web_html.loadUrl("file:///android_asset/detail/index.html");
		    web_html.addJavascriptInterface(new JSInterface(), "jsObj");
		    web_html.setWebViewClient(new xWebViewClientent());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Used only when the news carries a non-empty html string, which then replaces the native text
	 * view; a null html throws inside the try and leaves the text view as it is.
	 */
	private void initWebView() { 
		try {
			web_content.getSettings().setJavaScriptEnabled(true);
			String html = news.getHtml();
			// onShowCustomView does nothing, so a page request for a full-screen custom view shows
			// nothing; alerts keep the default handling.
			web_content.setWebChromeClient(new WebChromeClient(){
						@Override  
						public void onShowCustomView(View view,CustomViewCallback callback) { 
					    }
						@Override
						public boolean onJsAlert(WebView view, String url,
								String message, JsResult result) {
							return super.onJsAlert(view, url, message, result);
						}
			});
			if(!html.equals("")){
				web_content.loadDataWithBaseURL("null",html, "text/html", "utf-8",html);
				web_content.setVisibility(View.VISIBLE);
				newsContent.setVisibility(View.GONE);
		} 
		} catch (Exception e) {
		}
	}
	@Override
	protected void onStart() {
		// Listeners are attached on every start; each is a new OnClick, which tells buttons apart
		// by view identity.
		super.onStart();
		writeComment.setOnClickListener(new OnClick());
		menuButton.setOnClickListener(new OnClick());
		shareButton.setOnClickListener(new OnClick());
		fontSetButton.setOnClickListener(new OnClick());
		collectButton.setOnClickListener(new OnClick());
		seeHtmlButton.setOnClickListener(new OnClick());
		backButton.setOnClickListener(new OnClick());
	}

	/**
	 * Native layout path, taken when htmlbody is empty.
	 */
	public void reSetNewsUI(){
		if(news.getFlag()==0){
			writeCommentLayout.setVisibility(View.GONE);
		}
		newsTitle.setText(news.getTitle());
		// A literal "null" author is treated like a missing one, so only the time is shown.
		if(news.getAuthor()==null||news.getAuthor().equals("")||news.getAuthor().equals("null")){
			authorAndTime.setText(news.getPubdatetime());
		}else{
			authorAndTime.setText("作者："+news.getAuthor()+"　　"+news.getPubdatetime());
		}
		// This makes the input visible for every flag; the check at the end hides it again when
		// flag is 0.
		writeCommentLayout.setVisibility(View.VISIBLE);
		newsTitle.setTypeface(typeface);
		authorAndTime.setTypeface(typeface);
		commentButton.setTypeface(typeface);
		moreComment.setTypeface(typeface);
		aboutComment.setTypeface(typeface);
		moreComment.setOnClickListener(new OnClick());
		List<Image> images=news.getFiles();
		if(images!=null&&images.size()>0){
			for (Image img:images) {
				View v=layoutInflater.inflate(R.layout.image_item,null);
				ImageView pic=(ImageView)v.findViewById(R.id.image_item);
				TextView picState=(TextView)v.findViewById(R.id.image_state);
				picState.setTextSize(PublicValue.MIDDEL);
				picState.setText(img.getDigest());
				picState.setTextColor(0xff555555);
				imgStates.add(picState);
				// Caps each picture at 500 px high until it loads; loaded pictures get new layout
				// params from animateFirstListener.
				pic.setMaxHeight(500);
				String picUrl=PublicValue.IMAGESERVERPATH+Tools.getPicSrc(img.getPicsrc());
				Tools.loadPicByWifi(imageLoader, options, picUrl, NewsDetailActivity.this,pic,(SimpleImageLoadingListener) animateFirstListener);  
				imageLayout.addView(v);
			}
		}
		newsContent.setText(news.getBody());
		newsContent.setTypeface(typeface);
		List<Comment> comments=news.getComments();
		// Without comments the comment header and the more button are hidden.
		if(comments!=null&&comments.size()>0){
			aboutComment.setVisibility(View.VISIBLE);
			moreComment.setVisibility(View.VISIBLE);
			for (Comment item:comments) {
				View v=layoutInflater.inflate(R.layout.comment_item,null);
				TextView commentPerson=(TextView)v.findViewById(R.id.commentPreson);
				TextView ptime=(TextView)v.findViewById(R.id.ptime);
				TextView commentContent=(TextView)v.findViewById(R.id.commentContent);
				commentPerson.setText(item.getCommentperson());
				ptime.setText(item.getPtime());
				commentContent.setText(item.getContent());
				commentPerson.setTypeface(typeface);
				ptime.setTypeface(typeface);
				commentContent.setTypeface(typeface);
				commentLayout.addView(v);
			}
		}else{
			aboutComment.setVisibility(View.GONE);
			moreComment.setVisibility(View.GONE);
		}
		if(news.getFlag()==0){
			writeCommentLayout.setVisibility(View.GONE);
		}
		newsTitle.setFocusable(true);
		newsTitle.setFocusableInTouchMode(true);
		newsTitle.requestFocus();
	}
	
	public void reSetNewsUIContent(){
		// A non-empty htmlbody that is not the literal "null" selects the web page; anything else
		// selects native views. The menu is shown in both cases.
		if(null!=news.getHtmlbody()&&!news.getHtmlbody().equals("")&&!news.getHtmlbody().equals("null")){
			reSetNewsUIHtml();
		}else{
			reSetNewsUI();
		}
		retSetMenu();
	}
	
	public void reSetNewsUIHtml(){
		// Hides the native content so only the page is visible.
		scrollView.setVisibility(View.GONE);
		web_html.setVisibility(View.VISIBLE);
		WebSettings setting=web_html.getSettings();
		  
	    setting.setJavaScriptEnabled(true);
	    setting.setAppCacheEnabled(true);
	    String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
	    setting.setAppCachePath(appCachePath);
	    
	    // The page initWebVieww loaded is not loaded again: LoadHtml may have put the news in it
	    // already, and a reload would show it blank.
	    if (web_html.getUrl() == null)
	    	web_html.loadUrl("file:///android_asset/detail/index.html");
	    // Registers jsObj and the navigation client the same way initWebVieww did.
	    web_html.addJavascriptInterface(new JSInterface(), "jsObj");
	    web_html.setWebViewClient(new xWebViewClientent());
		Log.i("newsJson",newsJson);
	}

	private boolean openOutsidePage(String url) {
		if (url != null && url.startsWith("file:///android_asset/") && !url.contains("..")) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Routes navigation exactly like xWebViewClientent, which is the client both setup paths
	 * install.
	 */
	public class xWebViewCliententt extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest","shouldOverrideUrlLoading: "+url);
			return openOutsidePage(url);
		}
	}
	public class xWebViewClientent extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest","shouldOverrideUrlLoading: "+url);
			return openOutsidePage(url);
		}
	}


	/**
	 * Reveals the menu and the comment button, whose text is the count followed by a fixed suffix,
	 * e.g. 12 gives "12跟帖".
	 */
	public void retSetMenu(){
		menuButton.setVisibility(View.VISIBLE);
		commentButton.setVisibility(View.VISIBLE);
		commentButton.setText(news.getCommentcount()+"跟帖");
		commentButton.setOnClickListener(new OnClick());
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * URIs that have already faded in; grows by one entry per distinct URI for the activity's
	     * life.
	     */
	    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	        	// Target width is the stored screen width minus 20 dp, e.g. 1080 with dip2px
	        	// giving 60 becomes 1020, and Tools.getLayoutParams sizes the view from the
	        	// bitmap.
	        	LinearLayout.LayoutParams lp=Tools.getLayoutParams(loadedImage, PublicValue.WIDTH-Tools.dip2px(NewsDetailActivity.this, 20.0F));
	        	ImageView imageView = (ImageView) view;
	        	view.setLayoutParams(lp);
	            // Fade in only the first time an image is shown
	            if (!displayedImages.contains(imageUri)) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
	
	public void setMenu(){
		// Any state other than GONE, INVISIBLE included, becomes GONE.
		if(menuLayout.getVisibility()==View.GONE){
			menuLayout.setVisibility(View.VISIBLE);
		}else{
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(view==writeComment){
				if(PublicValue.USER==null){
					Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
					NewsDetailActivity.this.startActivity(intent);
				}else{
					final EditText	inputServer = new EditText(getApplicationContext());
					inputServer.setFocusable(true);  
					AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
					builder.setTitle("写跟帖")
						.setIcon(R.drawable.img_write).setView(inputServer)
						.setNegativeButton("取消", null);
					builder.setPositiveButton("提交",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Message msg=new Message();
							Bundle bundle=new Bundle();
							// Login is checked again on submit; without a user, state 5 routes to
							// the login screen instead of posting.
							if(PublicValue.USER==null){
								bundle.putInt("state", 5);
							}else{
								bundle.putInt("state", 6);
								// Read here on the UI thread before the message is sent, so the
								// posting thread sees the typed text.
								commentContent=inputServer.getText().toString();
							}
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					});
					builder.show();
				}
			}else if(view==menuButton){
				setMenu();
			}else if(view==backButton){
				NewsDetailActivity.this.finish();
			}else if(view==commentButton||view==moreComment){
				Intent intent=new Intent();
				intent.setClass(NewsDetailActivity.this, NewsCommentListActivity.class);
				intent.putExtra("newsID", newsID);
				intent.putExtra("flag", news.getFlag());
				intent.putExtra("mediaid",mediaid);
				NewsDetailActivity.this.startActivity(intent);
			}else if(view==shareButton){
				// Each menu action first calls setMenu, toggling the menu panel before acting.
				setMenu();
				ShareTools share=new ShareTools();
				share.showShare(false, null,NewsDetailActivity.this,news);
			}else if(view==collectButton){
				setMenu();
				SqlHleper hleper=new SqlHleper();
				hleper.addCollect(news, NewsDetailActivity.this);
				// The success toast follows addCollect without checking any result.
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			}else if(view==fontSetButton){
				setMenu();
				setFontSize();
			}else if(view==seeHtmlButton){
				setMenu();
				// Opens the web address Tools builds for this newsID in an external viewer.
				String newsHtmlUrl = Tools.getNewsHtmlUrl(newsID);
				Intent intent = new Intent();          
				intent.setAction(Intent.ACTION_VIEW);    
				Uri content_url = Uri.parse(newsHtmlUrl);   
				intent.setData(content_url);  
				startActivity(intent);
			}
		}
	}
	
	/**
	 * The item index maps 0 to SUPERBIG, 1 to BIG, 2 to MIDDEL and 3 to SMALL. It applies to the
	 * body text and image captions only, not to comments or web views.
	 */
	public void setFontSize(){
		String[] items=getResources().getStringArray(R.array.font_size);
		new AlertDialog.Builder(this)
	      .setTitle("正文字体")
	      .setItems(items, new DialogInterface.OnClickListener() {
	    	  public void onClick(DialogInterface dialog, int which) {
	    		  switch (which) {
				case 0:
					newsContent.setTextSize(PublicValue.SUPERBIG);
					setImageStateSize(PublicValue.SUPERBIG);
					break;
				case 1:
					newsContent.setTextSize(PublicValue.BIG);
					setImageStateSize(PublicValue.BIG);
					break;
				case 2:
					newsContent.setTextSize(PublicValue.MIDDEL);
					setImageStateSize(PublicValue.MIDDEL);
					break;
				case 3:
					newsContent.setTextSize(PublicValue.SMALL);
					setImageStateSize(PublicValue.SMALL);
					break;
				}
			}
	    })
	     .show();
	}
	
	public void setImageStateSize(float fontSize){
		for (TextView tv:imgStates) {
			tv.setTextSize(fontSize);
		}
	}
	
	/**
	 * Runs off the UI thread and posts commentContent with the news id, user id, nickname and
	 * mediaid. It reports 7 on success and 8 on failure; a missing user also gives 8.
	 */
	class PostCommentThread extends Thread{
		@Override
		public void run() {
			NewsCommentServer server=new NewsCommentServer();
			Member user = PublicValue.USER;
			Message msg=new Message();
			Bundle bundle=new Bundle();
			boolean state = false;
			if(user!=null){
				SharedPreferencesTools.getValue(NewsDetailActivity.this, "uid","uid");
				state=server.postComment(commentContent, newsID, user.getUid(),user.getNickname(),mediaid);
				if(state){
					bundle.putInt("state", 7);
				}else{
					bundle.putInt("state", 8);
				}
			}else{
				bundle.putInt("state", 8);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving newsID lets onCreate prefer it over the intent extra after recreation.
		outState.putInt("newsID", newsID);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Methods callable from the page script as jsObj.*; the WebView calls them on its own
	 * background thread, not the UI thread.
	 */
	private class JSInterface {
		@JavascriptInterface
		public void comment(String replyId) {
		}

		@JavascriptInterface
		public void userSurvey(String ids) {
			// Only logged-in users get a response; null or empty ids show a toast asking to choose
			// an option.
			if (PublicValue.USER != null) {
				if (ids != null && ids.length() > 0) {
					ids.replace("##", ",");
				} else {
					Toast.makeText(getApplicationContext(), "请选择选项", Toast.LENGTH_SHORT)
							.show();
				}
			} 
		}

		@JavascriptInterface
		public void playVideo(String url) {
			// Hands the URL to any app that can view "video/mp4" data.
			Intent intent= new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, "video/mp4");
			NewsDetailActivity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void showBigPic(String str) {
			// Packs the image source under "imgSrc" in a message bundle.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("imgSrc", str);
			msg.setData(data);
		}
	}
	
	/**
	 * Second fetch of the same news, whose result feeds the bundled page rather than the handler.
	 */
	private class LoadHtml extends AsyncTask<Object, Object, Integer> {
		// The page gets this task's own reply; the loader thread writes the activity's newsJson.
		String newsJson;

		@Override
		protected void onPreExecute() {
			// Created once and reused by later executions.
			if(loadDialog == null)
				loadDialog = MyDialog.createLoadingDialog(NewsDetailActivity.this, "新闻加载中……");
			loadDialog.show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int result = 0;
			try {
				NewsServer server=new NewsServer();
				int memberid;

				if (PublicValue.USER == null){
					memberid=0;
				}else{
					memberid=PublicValue.USER.getUid();
				}
				Map<String,String> map = new HashMap<String,String>();
				map = (Map<String,String>) SharedPreferencesTools.getValue(NewsDetailActivity.this, "uid");
				newsJson=server.getNewsDetail(newsID,memberid,map.get("uid"));
				// Any exception while fetching or parsing lands in the catch below and yields 0.
				JSONObject json = new JSONObject(newsJson);
				if(json.getInt("ret")==1){
					Gson gson=new Gson();
					news=gson.fromJson(json.getString("data"), NewsPub.class);
					// Waits half a second before reporting success.
					Thread.sleep(500);
					result = 1;
				}else{
					result = 0;
				}
			} catch (Exception e) {
				result = 0;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			loadDialog.cancel();
			// With reply {"ret":1,"data":{…}} and fontSize 1, the page runs
			// initHtml({"ret":1,"data":{…}}, 1): the whole reply, not just data, becomes a script
			// literal.
			if (1 == result) {
				// Hand the news JSON and font size to the page script
				web_html.loadUrl("javascript:initHtml(" + newsJson + ", " + fontSize + ")");
			} else {
				Toast.makeText(getApplicationContext(), "新闻获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Fling thresholds in pixels and pixels per second.
	 */
	private int verticalMinDistance = 180;
	private int minVelocity = 100;
	// A mostly horizontal swipe to the right closes the page
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe matches the first branch and does nothing. A rightward one, e.g. x from
		// 100 to 400, moves 300 > 180; the tangent is about 0.268, so vertical drift must stay
		// under about 80 px, and with |velocityX| > 100 the page closes. The method returns false
		// either way.
		if (e1.getX() - e2.getX() > verticalMinDistance
                && Math.abs(velocityX) > minVelocity) {
        }else if (e2.getX() - e1.getX() > verticalMinDistance
        	&&Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) * Math.tan(0.2617993877991494)
            && Math.abs(velocityX) > minVelocity) {
        	NewsDetailActivity.this.finish();
        }
		return false;
	}

	/**
	 * Shared by LoadHtml runs and created lazily in onPreExecute.
	 */
	Dialog loadDialog = null;
}
