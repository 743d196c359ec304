/*
 * Shows one complaint's detail. onCreate shows a loading dialog, builds a Handler, then starts a
 * background thread that fetches the complaint and its comments through TouSuServer. The thread
 * parses both replies with Gson, stores them in the tousu and touSuComment fields, and posts one
 * Message whose "state" value picks the outcome. On the main thread the Handler closes the dialog
 * and either shows an error toast or calls resetNewUI, which fills the title, number, pictures,
 * HTML body and comment rows. The back button finishes the screen, and the more button opens
 * BaoLiaoCommentActivity for the same id.
 */
package com.garlevel.tsbl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouSuDetailActivity extends Activity {

	// 新闻Id
	int newID;
	// 字体
	Typeface typeface;

	// 返回按钮
	Button backBtn;
	// 查看更多评论
	Button moreBtn;
	// 发送
	ImageView sendBtn;
	// 发送评论
	ImageView sendCommentBtn;

	// 新闻标题
	TextView title;
	// 新闻编号
	TextView id;
	// 是否投诉
	TextView flag;
	TextView date;
	TextView type;

	// 相关评论
	TextView aboutComment;
	// 图片父布局
	LinearLayout imageLayout;
	// 评论父布局
	LinearLayout commentLayout;
	// 发表评论布局
	RelativeLayout writeComment;

	LayoutInflater layoutInflater;

	// 网页
	WebView web_content;

	ImageLoader imageLoader = null;
	DisplayImageOptions options;
	/**
	 * One listener serves every picture load, so its record of URIs already shown lasts for the
	 * whole activity.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	Dialog dialog = null;
	Handler handler = null;
	// 新闻内容
	TouSuDetailBean tousu;
	// 新闻评论
	List<TouSuComment> touSuComment = new ArrayList<TouSuComment>();

	List<TextView> imgStates = new ArrayList<TextView>();
	/**
	 * Holds the "type" extra, shown in brackets above the title when present.
	 */
	String typeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(getAssets(),
				SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.baoliao_detail);
		initView();
		// Must be assigned before initData starts the worker thread, because that thread calls
		// handler.sendMessage. The Handler is created on the main thread, so handleMessage runs
		// there and can touch views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The dialog was created and shown in initView, so it is closed on every outcome,
				// including the toast cases.
				dialog.cancel();
				int state = msg.getData().getInt("state");
				switch (state) {
				case 0:
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "获取投诉失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// State 2 is set only after "ret" was 1 and tousu was parsed, so resetNewUI
					// can read tousu.
					resetNewUI();
					break;
				}
			}

		};
		initData();

		initListener();
	}

	public void initView() {
		backBtn = (Button) findViewById(R.id.back);
		moreBtn = (Button) findViewById(R.id.moreComment);
		sendBtn = (ImageView) findViewById(R.id.sendComment);
		sendCommentBtn = (ImageView) findViewById(R.id.sendCommentButton);

		date = (TextView) findViewById(R.id.baoliao_date);
		id = (TextView) findViewById(R.id.baoliao_id);
		title = (TextView) findViewById(R.id.baoliao_title);
		flag = (TextView) findViewById(R.id.baoliao_flag);
		type = (TextView) findViewById(R.id.type);

		aboutComment = (TextView) findViewById(R.id.aboutComment);

		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		commentLayout = (LinearLayout) findViewById(R.id.commentList);
		writeComment = (RelativeLayout) findViewById(R.id.writerComment);

		layoutInflater = LayoutInflater.from(getApplicationContext());
		web_content = (WebView) findViewById(R.id.web_content);

		date.setTypeface(typeface);
		id.setTypeface(typeface);
		title.setTypeface(typeface);
		flag.setTypeface(typeface);
		aboutComment.setTypeface(typeface);
		type.setTypeface(typeface);

		// The same placeholder shows while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, and RoundedBitmapDisplayer(0) uses a corner radius of
		// zero.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		imageLoader = ImageLoader.getInstance();
		dialog = MyDialog.createLoadingDialog(this, "数据加载中...");
		dialog.show();
	}

	public void initData() {
		Intent intent = getIntent();
		// A missing extra gives id 0, which is still sent to the server.
		newID = intent.getIntExtra("newID", 0);
		typeStr = intent.getStringExtra("type");
		if (typeStr != null) {
			type.setText("["+typeStr+"]");
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				TouSuServer server = new TouSuServer();
				// Both requests run one after the other on this thread. Comments are parsed
				// whatever happens to the detail request, but the bundle state reflects only the
				// detail reply.
				String result = server.getTouSuDetail(newID);
				String comment = server.getComment(newID);
				Message message = new Message();
				Bundle bundle = new Bundle();
				// No reply: state 0 shows the network error toast.
				if (result == null) {
					bundle.putInt("state", 0);

				} else {
					JSONObject json = null;
					try {
						json = new JSONObject(result);
						// Only "ret" equal to 1 counts as success; any other value, or malformed
						// JSON, gives state 1 and the "获取投诉失败" toast.
						if (json.getInt("ret") == 1) {
							Gson gson = new Gson();
							tousu = gson.fromJson(json.getString("data"), TouSuDetailBean.class);
							bundle.putInt("state", 2);
						} else {
							bundle.putInt("state", 1);
						}
					} catch (JSONException e) {
						bundle.putInt("state", 1);
					}
				}
				// Comment failures are only logged and leave the state unchanged. An empty
				// touSuComment later makes resetNewUI hide the comment section.
				if (comment != null) {
					JSONObject json = null;
					try {
						json = new JSONObject(comment);
						if (json.getInt("ret") == 1) {
							Gson gson = new Gson();
							JSONArray array = json.getJSONArray("data");
							TouSuComment tscomment = null;
							if (array != null && !array.equals("")) {
								tscomment = new TouSuComment();
								for (int i = 0; i < array.length(); i++) {
									tscomment = gson.fromJson(array.getString(i), TouSuComment.class);
									touSuComment.add(tscomment);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				message.setData(bundle);
				// Sent only after both tousu and touSuComment have been written, so the main
				// thread reads them once this thread is done filling them.
				handler.sendMessage(message);
			}
		}).start();
	}

	public void resetNewUI() {
		// Hides the write-comment area on this screen.
		writeComment.setVisibility(View.GONE);
		title.setText(tousu.getTitle());
		id.setText("[" + tousu.getNum().toString() + "]");

		String[] picUrl = null;
		// Pictures come as one comma-separated string. For example, "a.jpg,,b.jpg" yields three
		// entries; the middle entry still adds an image_item view, but with its image hidden.
		picUrl = tousu.getPic().toString().split(",");
		// One image_item view is inflated and added per picture.
		if (picUrl != null && picUrl.length > 0) {
			for (int i = 0; i < picUrl.length; i++) {
				View v = layoutInflater.inflate(R.layout.image_item, null);
				TextView state = (TextView) v.findViewById(R.id.image_state);
				state.setVisibility(View.GONE);
				ImageView pic = (ImageView) v.findViewById(R.id.image_item);
				if (!picUrl[i].equals("")) {
					pic.setMaxHeight(500);
					// The URL is IMAGESERVERPATH followed by Tools.getPicSrc of the entry. The
					// view is capped at 500 px high until the listener resizes it on load.
					imageLoader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(picUrl[i]), pic, options, animateFirstListener);
				} else {
					pic.setVisibility(View.GONE);
				}
				imageLayout.addView(v);
			}
		}

		// The HTML body is rendered through Tools.initWebView using the shared WebView.
		Tools.initWebView(web_content, tousu.getContent().toString());

		// Adds one comment_item per comment, showing department, time and content. With no
		// comments, the heading and the more button are hidden.
		if (touSuComment != null && touSuComment.size() > 0) {
			for (TouSuComment com : touSuComment) {
				View view = layoutInflater.inflate(R.layout.comment_item, null);
				TextView commentPerson = (TextView) view
						.findViewById(R.id.commentPreson);
				TextView ptime = (TextView) view.findViewById(R.id.ptime);
				TextView commentContent = (TextView) view
						.findViewById(R.id.commentContent);

				commentPerson.setText(com.getDepart());
				ptime.setText(com.getTime());
				commentContent.setText(com.getContent());

				commentLayout.addView(view);
			}
		} else {
			aboutComment.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);
		}
	}

	// 加载网页
	private void initWebView() {
		try {
			WebSettings settings = web_content.getSettings();
			settings.setJavaScriptEnabled(true);
			String str = tousu.getContent().toString();
			web_content.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onShowCustomView(View view,
						WebChromeClient.CustomViewCallback callback) {
				}
			});

			if (!str.equals("")) {
				web_content.loadDataWithBaseURL("null", str, "text/html",
						"utf-8", str);
				web_content.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	// 相关图片的监听器
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Remembers URIs already faded in, so showing the same image again skips the 500 ms fade.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// The available width is the screen width constant minus 20 dp. For example, a
				// width of 720 with a density of 2 gives 720 − 40 = 680 px. Tools.getLayoutParams
				// then sizes the view from the bitmap and this width.
				LinearLayout.LayoutParams layoutParams = Tools
						.getLayoutParams(loadedImage, PublicValue.WIDTH
								- Tools.dip2px(TouSuDetailActivity.this, 20));
				ImageView imageView = (ImageView) view;
				view.setLayoutParams(layoutParams);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}

		}
	}

	public void initListener() {
		backBtn.setOnClickListener(new OnClick());
		moreBtn.setOnClickListener(new OnClick());
	}

	/**
	 * A single listener class serves both buttons and tells them apart by comparing view identity.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
			}
			if (v == moreBtn) {
				Intent intent = new Intent();
				intent.setClass(TouSuDetailActivity.this,
						BaoLiaoCommentActivity.class);
				// The id is passed under the key "newsID".
				intent.putExtra("newsID", newID);
				startActivity(intent);
			}

		}

	}
}
