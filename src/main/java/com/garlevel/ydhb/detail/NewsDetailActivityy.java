/*
 * Shows one news article by loading a local HTML template into a WebView and injecting the article
 * JSON through the page's initHtml function. onCreate configures the WebView and starts LoadHtml.
 * LoadHtml fetches the article from NewsServer in the background, keeps the raw JSON in newsJson
 * and parses its data part into a NewsPub used for collecting and sharing. Only after a successful
 * load are the toolbar listeners attached and the page filled. JSInterface exposes callbacks to
 * the page as jsObj, and MHandler turns posted messages into toasts while holding the activity
 * weakly.
 */
package com.garlevel.ydhb.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.base.BaseActivity;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.ShareTools;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.SqlHleper;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新闻正文页面
 */
@SuppressLint("HandlerLeak")
public class NewsDetailActivityy extends BaseActivity {

	/**
	 * Full server response as JSON text, spliced directly into the initHtml call; it is set by
	 * LoadHtml and reused by onActivityResult to redraw the page.
	 */
	private String newsJson = null;
	private int newsId = 0;
	/**
	 * Set by the page through comment(); null means the comment targets the article itself, which
	 * is what tapping reply restores.
	 */
	private Integer clickedReplyId = null; // 当前点击的评论

	ImageView backButton;

	NewsPub news;
	ImageView menuButton;
	ImageView shareButton;
	ImageView commentButton;
	TextView commentNumber;
	private WebView web_content;

	/**
	 * Passed as the second argument of initHtml on every page fill.
	 */
	private int fontSize = 1;
	Dialog replyDailog;
	private LinearLayout reply;
	/**
	 * Kept only in memory, so it starts false for each new instance of the activity.
	 */
	boolean collected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refreshed here and in onStart so the member id sent with the detail request matches the
		// current login.
		PublicValue.USER = Tools.getUserInfo(NewsDetailActivityy.this);
		if (savedInstanceState != null) {
			newsId = savedInstanceState.getInt("newsId");
		} else {
			newsId = getIntent().getIntExtra("newsId", 0);
		}
		setContentView(R.layout.activity_news_detetail_bak);
		web_content = (WebView) findViewById(R.id.web_content);
		menuButton = (ImageView) findViewById(R.id.menu);
		shareButton = (ImageView) findViewById(R.id.share);
		commentButton = (ImageView) findViewById(R.id.commentCount);
		reply = (LinearLayout) findViewById(R.id.writerComment);
		// Created before initWebView, because the page's JavaScript callbacks post to it.
		mHandler = new MHandler(this);
		setNeedBackGesture(true);
		initWebView();
		new LoadHtml().execute();
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void initWebView(){
		try {
			WebSettings setting = web_content.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setAppCacheEnabled(true);
			String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			setting.setAppCachePath(appCacheDir);
			web_content.loadUrl("file:///android_asset/detail/index.html");
			web_content.addJavascriptInterface(new JSInterface(), "jsObj");
			web_content.setWebViewClient(new xWebViewClientent());
		}catch(Exception e){
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		PublicValue.USER = Tools.getUserInfo(NewsDetailActivityy.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("newsId", newsId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-injects the stored JSON whenever another activity returns a result; if loading has
		// not finished, newsJson is still null and the page receives initHtml(null, 1).
		web_content.loadUrl("javascript:initHtml("+newsJson+", "+fontSize+")");
	}

	//用于网页端与java交互的接口
	private class JSInterface{

		@JavascriptInterface
		public void showBigPic(String imgSrc){
			// JavaScript interface methods run on a WebView background thread, so the request is
			// passed to mHandler as a message.
			Message msg = new Message();
			msg.what = mHandler.ACTION_SHOW_BIG_PIC;
			Bundle bundle = new Bundle();
			bundle.putString("imgSrc", imgSrc);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void playVideo(String url){
			// Hands the URL to whichever installed app handles mp4 video.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/mp4");
			startActivity(intent);
		}

		@JavascriptInterface
		public void comment(String replyId){
			// replyId must be a decimal integer string; any other text makes parseInt throw.
			clickedReplyId = Integer.parseInt(replyId);
		}

		@JavascriptInterface
		public void userSurvey(String ids){
			if(PublicValue.USER != null){
				if(ids != null && ids.length() > 0){
					// Converts "##"-separated option ids to comma-separated ones, for example
					// "3##7" to "3,7"; this happens only for a logged-in user, and an empty
					// selection shows a prompt instead.
					ids = ids.replace("##", ",");
				}else{
					Toast.makeText(getApplicationContext(), "请选择选项", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private class LoadHtml extends AsyncTask<Object, Object, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer result;
			try {
				NewsServer newsServer = new NewsServer();
				// Member id 0 is sent when no user is logged in.
				int memberid = 0;
				if (PublicValue.USER != null) {
					memberid = PublicValue.USER.getUid();
				}
				Map<String, String> para = new HashMap<String, String>();
				// Reads the stored "uid" map; its "uid" entry is sent along with the detail
				// request.
				para = (Map<String, String>) SharedPreferencesTools.getValue(
						NewsDetailActivityy.this, "uid");
				String body = newsServer.getNewsDetail(newsId, memberid,
						para.get("uid"));

				JSONObject jsonRet = new JSONObject(body);
				// Stored before the ret check, so newsJson holds the response even when the server
				// reports failure.
				newsJson = jsonRet.toString();
				result = 0;
				// ret equal to 1 means success; otherwise result stays 0, and any exception
				// (network, bad JSON, missing fields) also yields 0.
				if (1 == jsonRet.getInt("ret")) { //成功
					news = new Gson().fromJson(jsonRet.getString("data"), NewsPub.class);
					// The pause gives the WebView time to load the template before onPostExecute
					// calls initHtml.
					Thread.sleep(500); //等待WebView加载html
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Listeners are attached only on success, so collect and share run only after news has
			// been parsed.
			if (1 == result) {
				menuButton.setOnClickListener(new OnClick());
				shareButton.setOnClickListener(new OnClick());
				reply.setOnClickListener(new OnClick());
				commentButton.setOnClickListener(new OnClick());
				web_content.loadUrl("javascript:initHtml("+newsJson+", "+fontSize+")");
			} else {
				Toast.makeText(getApplicationContext(), "新闻获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 消息
	 */
	private static class MHandler extends Handler{
		private final int ACTION_POST_COMMENT = 1;
		private final int ACTION_POST_VOTE = 2;
		private final int ACTION_SHOW_BIG_PIC = 3;
		/**
		 * A weak reference, so pending messages do not keep a finished activity alive; get()
		 * returns null once the activity has been collected.
		 */
		WeakReference<NewsDetailActivityy> mActivity;

		MHandler(NewsDetailActivityy activity) {
			mActivity = new WeakReference<NewsDetailActivityy>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case ACTION_POST_COMMENT:
					// Reads the "flag" boolean from the bundle; a missing key reads as false and
					// shows the failure toast.
					boolean flag = msg.getData().getBoolean("flag");
					if(flag){
						Toast.makeText(mActivity.get(), "评论成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mActivity.get(), "评论失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case ACTION_POST_VOTE:
					Toast.makeText(mActivity.get(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
	private MHandler mHandler;

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view == reply) {
				// Clears the reply target so the next comment addresses the article rather than a
				// clicked comment.
				clickedReplyId = null;
			} else if (view == backButton) {
				finish();
			} else if (view == menuButton) {
				// The first tap stores the article through SqlHleper and marks it collected; later
				// taps only show a notice.
				if(collected == false){
					SqlHleper hleper = new SqlHleper();
					hleper.addCollect(news, NewsDetailActivityy.this);
					Toast.makeText(NewsDetailActivityy.this.getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					collected = true;
				}else{
					Toast.makeText(NewsDetailActivityy.this.getApplicationContext(), "已经收藏", Toast.LENGTH_SHORT).show();
				}

			} else if (view == shareButton) {
				ShareTools share = new ShareTools();
				share.showShare(false, null, NewsDetailActivityy.this, news);
			}
		}
	}

	Dialog menuDialog = null;

	public class xWebViewClientent extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Logs every navigation; returning false lets the WebView load the URL itself.
			Log.i("webviewtest","shouldOverrideUrlLoading: "+url);
			return false;
		}
	}

}
