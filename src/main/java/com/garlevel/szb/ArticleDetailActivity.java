/*
 * Shows one e-paper article. onCreate reads the article id from saved state or the launching
 * intent, shows a loading dialog, and fetches the detail on a background thread with PaperServer.
 * That thread parses the JSON reply, stores the Article in a field, and posts a numbered state to
 * a handler on the UI thread. The handler then either fills the views through reSetNewsUI or shows
 * a toast. The same handler drives commenting: the comment dialog posts state 6 to start
 * PostCommentThread, which reports 7 or 8 back. Clicks on the header, menu and comment views all
 * go through the OnClick listener.
 */
package com.garlevel.szb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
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
import com.garlevel.domain.Member;
import com.garlevel.server.NewsCommentServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.LoginTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.ShareTools;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.SqlHleper;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.NewsCommentListActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ArticleDetailActivity extends BaseActivity {
	ImageView backButton;
	ImageButton menuButton;

	Button commentButton, moreComment;
	TextView newsTitle;

	TextView newsContent;
	LinearLayout imageLayout, commentLayout;
	RelativeLayout writeCommentLayout;
	ImageView writeComment;// 写跟帖
	TextView authorAndTime;
	LayoutInflater layoutInflater;
	LinearLayout menuLayout;
	Button fontSetButton, collectButton, seeHtmlButton, shareButton;
	TextView aboutComment;
	DisplayImageOptions options;

	/**
	 * Id of the article to load. It is restored from saved state first, so recreating the activity
	 * reloads the same article.
	 */
	int newsID;
	/**
	 * Sent with each posted comment and passed to the comment list screen; it is always read from
	 * the intent, never from saved state.
	 */
	int mediaid;
	/**
	 * Null until the background fetch succeeds. It is written on the worker thread before state 1
	 * is posted and read on the UI thread after that.
	 */
	Article news;

	ScrollView scrollView;
	String commentContent;
	Typeface typeface;

	private WebView web_content;

	Handler handler = null;
	ImageLoader imageLoader = null;
	Dialog dialog = null;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	List<TextView> imgStates = new ArrayList<TextView>();
	
	// 左右滑动
	private int verticalMinDistance = 180;
	/**
	 * Minimum horizontal fling speed, in pixels per second, for the close gesture.
	 */
	private int minVelocity = 100;
	

	// 向右滑动时关闭页面
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling closes the page when it travels more than 180 px, moves faster than
		// 100 px/s, and stays within 15 degrees of horizontal. Since tan(PI/12) ≈ 0.268, a 300 px
		// swipe may drift at most about 80 px vertically. The method always returns false.
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX()
						- e1.getX())
						* Math.tan(180 / 180.0 * Math.PI / 12)
				&& Math.abs(velocityX) > minVelocity) {
			finish();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the stored user into the global PublicValue.USER, so later comment and login
		// checks see the current account.
		PublicValue.USER = Tools.getUserInfo(this);
		if (PublicValue.USER != null) {
			LoginTools.CyanLoad(this, PublicValue.USER);
		}
		// Saved state takes priority so the id survives recreation; 0 is used when no id was
		// supplied.
		if (savedInstanceState != null) {
			newsID = savedInstanceState.getInt("newsID",0);
		} else {
			newsID = getIntent().getIntExtra("newsID",0);
		}
		mediaid = getIntent().getIntExtra("mediaid",0);
		Tools.getScreenWidth(this);
		setContentView(R.layout.activity_news_detail);
		backButton = (ImageView) findViewById(R.id.back);
		menuButton = (ImageButton) findViewById(R.id.menu);
		commentButton = (Button) findViewById(R.id.commentCount);

		newsTitle = (TextView) findViewById(com.viewpagerindicator.R.id.title);
		newsContent = (TextView) findViewById(R.id.content);
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		commentLayout = (LinearLayout) findViewById(R.id.commentList);
		writeCommentLayout = (RelativeLayout) findViewById(R.id.writerComment);
		writeComment = (ImageView) findViewById(R.id.sendCommentButton);
		authorAndTime = (TextView) findViewById(R.id.authorAndTime);
		layoutInflater = LayoutInflater.from(getApplicationContext());
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

		aboutComment = (TextView) findViewById(R.id.aboutComment);
		moreComment = (Button) findViewById(R.id.moreComment);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		shareButton = (Button) findViewById(R.id.share);
		fontSetButton = (Button) findViewById(R.id.font);
		collectButton = (Button) findViewById(R.id.collect);
		seeHtmlButton = (Button) findViewById(R.id.seeHtml);
		
		
		// One asset font is applied to every text control in the page, including the menu buttons.
		typeface = Typeface.createFromAsset(getAssets(),
				SystemDataForApp.FONT_STYLE);
		commentButton.setTypeface(typeface);
		newsTitle.setTypeface(typeface);
		newsContent.setTypeface(typeface);
		authorAndTime.setTypeface(typeface);
		aboutComment.setTypeface(typeface);
		moreComment.setTypeface(typeface);
		shareButton.setTypeface(typeface);
		
		fontSetButton.setTypeface(typeface);
		collectButton.setTypeface(typeface);
		seeHtmlButton.setTypeface(typeface);

		web_content = (WebView) findViewById(R.id.web_content);

		// The handler is created on the UI thread, so messages from the worker threads are handled
		// there. Each message carries its result as an int "state" in its data bundle.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every state dismisses the loading dialog before acting, whichever thread posted
				// it.
				dialog.cancel();
				Bundle data = msg.getData();
				System.out.println(data);
				// State 0 means no reply. 1 means the article was parsed. 2 means the server
				// refused or the JSON was bad. 5 means no user is logged in. 6 starts posting the
				// comment. 7 and 8 mean the post succeeded or failed. Other values are ignored.
				switch (data.getInt("state")) {
				case 0:
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					reSetNewsUI();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "获取新闻失败", Toast.LENGTH_SHORT)
							.show();
					break;
				case 5:
					Intent intent = new Intent(ArticleDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					break;
				case 6:
					// Posting runs on a new thread so the network call stays off the UI thread.
					// commentContent was set before state 6 was sent.
					PostCommentThread postThread = new PostCommentThread();
					postThread.start();
					break;
				case 7:
					Toast.makeText(ArticleDetailActivity.this, "跟帖成功", Toast.LENGTH_SHORT)
							.show();
					break;
				case 8:
					Toast.makeText(ArticleDetailActivity.this, "跟帖失败", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};

		// Loading, empty-URI and failure cases all show the same placeholder drawable. Images are
		// cached in memory and on disk, and a corner radius of 0 keeps square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		imageLoader = ImageLoader.getInstance();
		// The dialog must exist before the worker starts, because the handler cancels it when the
		// result arrives.
		dialog = MyDialog.createLoadingDialog(this, "数据加载中...");
		dialog.show();
		new Thread() {
			public void run() {
				PaperServer newsServer = new PaperServer();
				int uid = 0;
				if (PublicValue.USER != null) {
					uid = PublicValue.USER.getUid();
				}
				SharedPreferencesTools.getValue(ArticleDetailActivity.this, "uid");
				
				// Blocking network call; a null result means no response and maps to state 0.
				String result = newsServer.getDetail(newsID);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if (result == null) {
					bundle.putInt("state", 0);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Only a ret of 1 counts as success. The article is then mapped from the
						// "data" field onto Article with Gson.
						if (json.getInt("ret") == 1) {
							Gson gson = new Gson();
							news = gson.fromJson(json.getString("data"),
									Article.class);

							bundle.putInt("state", 1);
						} else {
							bundle.putInt("state", 2);
						}
					} catch (JSONException e) {
						bundle.putInt("state", 2);
					}
				}
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();

		setNeedBackGesture(true);
	}

	/**
	 * Shows the article HTML in the WebView with JavaScript enabled and hides the plain-text view,
	 * but only when the HTML is non-empty. Otherwise the text set in reSetNewsUI stays visible.
	 * Any exception, for example from a null HTML string, is swallowed and leaves the text view in
	 * place.
	 */
	private void initWebView() {
		try {
			web_content.getSettings().setJavaScriptEnabled(true);
			String str = news.getHtmlContent();
			// The overridden onShowCustomView does nothing, so requests to show a custom
			// full-screen view are ignored.
			web_content.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onShowCustomView(View view,
						WebChromeClient.CustomViewCallback callback) {
				}
			});
			// 普通模式
			if (!str.equals("")) {
				// The HTML string is passed both as the page data and as the history URL.
				web_content.loadDataWithBaseURL("null", str, "text/html",
						"utf-8", str);
				web_content.setVisibility(View.VISIBLE);
				newsContent.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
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
	 * Must run only after news is set, which means from handler state 1. It fills the title and
	 * byline, and adds one image row per non-empty entry of the comma-separated image list. For
	 * example, "a.jpg,,b.jpg" adds two images. The comment controls are hidden.
	 */
	public void reSetNewsUI() {
		writeCommentLayout.setVisibility(View.GONE);
		newsTitle.setText(news.getTitle());
		// A null, empty or "null" author leaves only the publish date in the byline.
		if (news.getAuthor() == null || news.getAuthor().equals("")
				|| news.getAuthor().equals("null")) {
			authorAndTime.setText(news.getPublishDate());
		} else {
			authorAndTime.setText("作者：" + news.getAuthor() + "　　"
					+ news.getPublishDate());
		}

		commentButton.setVisibility(View.GONE);
		moreComment.setOnClickListener(new OnClick());
		commentButton.setOnClickListener(new OnClick());

		String[] images = news.getImages().split(",");
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null || images[i].equals("")) {
				continue;
			}
			View v = layoutInflater.inflate(R.layout.image_item, null);
			ImageView pic = (ImageView) v.findViewById(R.id.image_item);
			pic.setMaxHeight(500);
			imageLoader.displayImage(Tools.getPaperPicSrc(images[i]), pic,
					options, animateFirstListener);
			imageLayout.addView(v);
		}

		newsContent.setText(news.getContent());
		initWebView();

		aboutComment.setVisibility(View.GONE);
		moreComment.setVisibility(View.GONE);
		writeCommentLayout.setVisibility(View.GONE);
		newsTitle.setFocusable(true);
		newsTitle.setFocusableInTouchMode(true);
		newsTitle.requestFocus();
	}

	/**
	 * Toggles the drop-down menu. Every menu action calls it first, so picking an action also
	 * closes the menu.
	 */
	public void setMenu() {
		if (menuLayout.getVisibility() == View.GONE) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies one size to every text view held in imgStates.
	 */
	public void setImageStateSize(float size) {
		for (TextView t : imgStates) {
			t.setTextSize(size);
		}
	}

	/**
	 * Dialog entries map by index, from 0 for the largest size down to 3 for the smallest. Each
	 * choice is applied to both the body text and the imgStates views. Any other index changes
	 * nothing.
	 */
	public void setFontSize() {

		final String[] items = getResources().getStringArray(R.array.font_size);
		new AlertDialog.Builder(this).setTitle("正文字体").setItems(items, new DialogInterface.OnClickListener() {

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
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Views are matched by reference, and one new instance is attached per view. Share and
	 * collect need the loaded article and do nothing before it arrives.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == writeComment) {
				// Without a logged-in user, the comment dialog is skipped and the login screen
				// opens.
				if (PublicValue.USER == null) {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					final EditText inputServer = new EditText(
							getApplicationContext());
					inputServer.setFocusable(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ArticleDetailActivity.this);
					builder.setTitle("写跟帖").setIcon(R.drawable.img_write)
							.setView(inputServer).setNegativeButton("取消", null);
					builder.setPositiveButton("提交",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Message msg = new Message();
									Bundle bundle = new Bundle();
									// The user is checked again when the comment is submitted.
									// State 5 routes to login instead of posting.
									if (PublicValue.USER == null) {
										bundle.putInt("state", 5);
									} else {
										bundle.putInt("state", 6);
										commentContent = inputServer.getText()
												.toString();
									}
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							});
					builder.show();
				}

			} else if (v == menuButton) {
				setMenu();
			} else if (v == backButton) {
				finish();
			} else if (v == commentButton || v == moreComment) {
				// Passes the article id and mediaid on to the comment list screen.
				Intent i = new Intent();
				i.setClass(ArticleDetailActivity.this,
						NewsCommentListActivity.class);
				i.putExtra("newsID", newsID);
				i.putExtra("mediaid", mediaid);
				ArticleDetailActivity.this.startActivity(i);
			} else if (v == shareButton && news != null) {
				setMenu();
				ShareTools shareTools = new ShareTools();
				shareTools.showShareArticle(ArticleDetailActivity.this, news);
			} else if (v == collectButton && news != null) {
				setMenu();
				SqlHleper sqlHleper = new SqlHleper();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("newID", newsID);
				map.put("title", news.getTitle());
				// stype 8, a type no news item has, marks a saved e-paper article.
				map.put("stype", 8);
				sqlHleper.addPicCollect(map, ArticleDetailActivity.this);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT)
						.show();
			} else if (v == fontSetButton) {
				setMenu();
				setFontSize();
			} else if (v == seeHtmlButton) {
				setMenu();
				// Opens the article's web page in whichever app handles ACTION_VIEW for that URL.
				String url = Tools.getNewsHtmlUrl(newsID);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri
						.parse(url);
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}

	/**
	 * Posts commentContent for newsID with the user's uid, nickname and mediaid. It reports state
	 * 7 on success, and 8 on failure or when no user is logged in.
	 */
	class PostCommentThread extends Thread {
		public void run() {
			NewsCommentServer server = new NewsCommentServer();

			Member user = PublicValue.USER;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (user != null) {
				SharedPreferencesTools.getValue(ArticleDetailActivity.this, "uid", "uid");
				boolean result = server.postComment(commentContent, newsID,
						user.getUid(), user.getNickname(), mediaid);
				if (result) {

					bundle.putInt("state", 7);

				} else {

					bundle.putInt("state", 8);
				}
			} else {
				bundle.putInt("state", 8);
			}

			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only the article id is saved; after recreation, onCreate fetches the article again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("newsID", newsID);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Resizes each loaded image using Tools.getLayoutParams with the bitmap and PublicValue.WIDTH
	 * minus 20dp. It fades an image in only the first time its URI is seen.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load leaves the view as it is.
			if (loadedImage != null) {
				LinearLayout.LayoutParams layoutParams = Tools
						.getLayoutParams(loadedImage, PublicValue.WIDTH
								- Tools.dip2px(ArticleDetailActivity.this, 20));
				ImageView imageView = (ImageView) view;
				imageView.setLayoutParams(layoutParams);

				// Because URIs are remembered in a synchronized list, an image shown again is
				// displayed without a second fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
