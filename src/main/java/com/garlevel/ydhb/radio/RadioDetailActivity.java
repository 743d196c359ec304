/*
 * Shows one radio news item and plays its audio through a bound RadioService. onStart starts a
 * GetNewsInfo thread, which fetches the NewsPub in the background and posts message 1 to
 * MyHandler. The handler then calls init, which binds the service, fills the title, body, logo and
 * comments, and wires every click listener. GetNewsInfo, SendComment and the one-second timer task
 * each finish by sending a message code to MyHandler, so their view changes run on the UI thread.
 * Play taps, the RadioRecevier broadcasts and finish all drive the service through play(url),
 * which acts as a toggle.
 */
package com.garlevel.ydhb.radio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.Comment;
import com.garlevel.domain.Image;
import com.garlevel.domain.Member;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsCommentServer;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.ShareTools;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.SqlHleper;
import com.garlevel.tools.StringTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.NewsCommentListActivity;
import com.garlevel.ydhb.proxy.RadioPrxy;
import com.garlevel.ydhb.service.RadioService;
import com.garlevel.ydhb.user.LoginActivity;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the RadioPrxy the service calls back, and as the gesture listener whose only active
 * gesture is a rightward fling that closes the screen.
 */
public class RadioDetailActivity extends Activity implements RadioPrxy,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	ImageLoader loader;
	DisplayImageOptions options;
	TextView titleTxt;
	TextView playTimeTxt;
	TextView content;
	LinearLayout ysdwLayout;
	LayoutInflater layoutInflater;
	ImageButton menuBtn;
	ImageButton playerBtn;
	LinearLayout menuLayout;
	Button backBtn;
	Button commentCountBtn;
	TextView aboutComment;
	Button moreComment;
	RelativeLayout writerComment;
	ImageView sendCommentButton;
	LinearLayout commentLayout;
	/**
	 * Null until GetNewsInfo finishes. Click listeners are attached only in init, which runs only
	 * when news is non-null, so the click handlers can dereference it freely.
	 */
	NewsPub news;
	Handler handler;
	RadioRecevier recevier;
	/**
	 * Written by the comment dialog's positive button, then read by MyHandler case 2 and by the
	 * SendComment thread.
	 */
	String commentContent;
	/**
	 * Taken from the launching intent's "newsID" extra, with 0 as the default, and written to the
	 * saved state in onSaveInstanceState.
	 */
	int newsID;
	ImageView faceImg;
	RelativeLayout xwkqLayout;
	/**
	 * Holds the button that OnRadiButtonClick last highlighted, so the previous highlight can be
	 * reset.
	 */
	Button currentBtn;

	Button shareButton;
	Button fontSetButton;
	Button collectButton;
	Button seeHtmlButton;
	ImageLoadingListener listener = new AnimateFirstDisplayListener();
	/**
	 * Cleared only after a fetch has started. If the first onStart finds no network, the flag
	 * stays true and a later onStart tries again.
	 */
	boolean isFrist = true;
	/**
	 * Stays empty until init builds it from the first image's picsrc. The same string is passed to
	 * every radioService.play call.
	 */
	String url = "";
	ProgressBar pBar;

	@Override
	@SuppressWarnings("ResourceType")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xwkd_detail);

		// 设备旋转后恢复状态
		if (savedInstanceState != null) {
			newsID = savedInstanceState.getInt("newsID", 0);
			// Reloads the member into the static PublicValue.USER, which GetNewsInfo and
			// writeComment read.
			PublicValue.USER = Tools.getUserInfo(this);
		}

		// Registered here and unregistered in onDestroy. Only the two actions below reach
		// RadioRecevier.
		recevier = new RadioRecevier();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ydhb_start_playing");
		filter.addAction("ydhb_stop_playing");
		registerReceiver(recevier, filter);

		newsID = getIntent().getIntExtra("newsID", 0);

		// Created on the main thread, so handleMessage runs on the UI thread whichever thread
		// sends the message.
		handler = new MyHandler();
		layoutInflater = LayoutInflater.from(getApplicationContext());

		pBar = (ProgressBar) findViewById(R.id.pbar);

		menuBtn = (ImageButton) findViewById(R.id.menu);
		playerBtn = (ImageButton) findViewById(R.id.play);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

		backBtn = (Button) findViewById(R.id.back);
		commentCountBtn = (Button) findViewById(R.id.commentCount);

		titleTxt = (TextView) findViewById(com.viewpagerindicator.R.id.title);
		commentLayout = (LinearLayout) findViewById(R.id.commentList);
		aboutComment = (TextView) findViewById(R.id.aboutComment);

		moreComment = (Button) findViewById(R.id.moreComment);

		writerComment = (RelativeLayout) findViewById(R.id.writerComment);
		sendCommentButton = (ImageView) findViewById(R.id.sendCommentButton);
		ysdwLayout = (LinearLayout) findViewById(R.id.ysdw_layout);
		xwkqLayout = (RelativeLayout) findViewById(R.id.xwqk_layout);
		content = (TextView) findViewById(R.id.content);
		faceImg = (ImageView) findViewById(R.id.face_img);

		shareButton = (Button) findViewById(R.id.share);
		fontSetButton = (Button) findViewById(R.id.font);
		collectButton = (Button) findViewById(R.id.collect);
		seeHtmlButton = (Button) findViewById(R.id.seeHtml);
		playTimeTxt = (TextView) findViewById(R.id.palyTime);

		loader = ImageLoader.getInstance();
		initGesture();
		// Uses one placeholder for loading, empty URI and failure. RoundedBitmapDisplayer(0) means
		// a zero corner radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Tools.checkNetWork(this)) {
			if (isFrist) {
				new GetNewsInfo().start();
				isFrist = false;
			}
		} else {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 means the fetch is done, 2 means the dialog was submitted, 3
			// carries the post result, and 5 is a timer tick.
			switch (msg.what) {
			case 1:
				// news stays null when getNewsDetailBean returned null. The screen then only shows
				// a toast and never gets its listeners.
				if (news == null) {
					Toast.makeText(getApplication(), "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					init();
				}
				break;
			case 2:
				// The text is checked here on the UI thread, and SendComment starts only for
				// non-empty text.
				if (commentContent == null || "".equals(commentContent)) {
					Toast.makeText(getApplicationContext(), "请填写跟帖内容",
							Toast.LENGTH_SHORT).show();
				} else {
					new SendComment().start();
				}
				break;
			case 3:
				Bundle b = msg.getData();
				// SendComment sets state to 1 on success and 0 on failure.
				if (b.getInt("state") == 0) {
					Toast.makeText(getApplicationContext(), "跟帖失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "跟帖成功",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// currentPosition was written by the timer task just before it sent message 5.
				playTimeTxt.setText(StringTools
						.getTimeStr4Number(currentPosition));
				break;
			}
		}
	}

	private RadioService radioService;
	/**
	 * Binding completes asynchronously after init. Until onServiceConnected sets radioService,
	 * play taps do nothing because of the null check. setPrxy lets the service call mediaComplete
	 * on this activity.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			radioService = ((RadioService.RadioBinder) binder).getService();
			radioService.setPrxy(RadioDetailActivity.this);
			Tools.debugLog("Service 已连接");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			radioService = null;
			Tools.debugLog("Service 已断开");
		}
	};

	boolean isPlaying = false;

	Timer timer = null;

	@SuppressLint("HandlerLeak")
	public void init() {
		// 绑定播放服务并显示新闻信息
		Intent intent = new Intent();
		intent.setClass(this, RadioService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);

		titleTxt.setText(news.getTitle());
		commentCountBtn.setText(news.getCommentcount() + "跟帖");

		// Each button gets its own OnClick, but they all dispatch by comparing the view with the
		// fields.
		commentCountBtn.setOnClickListener(new OnClick());
		menuBtn.setOnClickListener(new OnClick());

		backBtn.setOnClickListener(new OnClick());
		playerBtn.setOnClickListener(new OnClick());
		moreComment.setOnClickListener(new OnClick());
		sendCommentButton.setOnClickListener(new OnClick());
		shareButton.setOnClickListener(new OnClick());
		fontSetButton.setOnClickListener(new OnClick());
		collectButton.setOnClickListener(new OnClick());
		seeHtmlButton.setOnClickListener(new OnClick());
		// 设置新闻内容
		xwkqLayout.setVisibility(View.VISIBLE);
		faceImg.setImageResource(R.drawable.quick_read_logo);

		// The audio url comes from the first entry of getImages. A null or empty list lands in the
		// catch, shows the toast and leaves url empty.
		try {
			url = PublicValue.IMAGESERVERPATH
					+ news.getImages().get(0).getPicsrc();
			Tools.debugLog(url);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.unable_radio),
					Toast.LENGTH_SHORT).show();
		}

		// Category ids 100000 and 100004 get fixed logos. Every other category loads the first
		// face image through the loader with the shared options.
		if (news.getCategoryid() == 100000) {
			faceImg.setImageResource(R.drawable.quick_read_logo);
		} else if (news.getCategoryid() == 100004) {
			faceImg.setImageResource(R.drawable.tzdbd_logo);
		} else {
			try {
				String faceUrl = "";
				if (news.getFaceimage() != null && news.getFaceimage().size() > 0) {
					faceUrl = PublicValue.IMAGESERVERPATH
							+ news.getFaceimage().get(0).getPicsrc();
				}
				loader.displayImage(faceUrl, faceImg, options, listener);
			} catch (Exception e) {
				Tools.debugLog(e.getMessage());
			}
		}

		try {
			content.setText(news.getBody());
		} catch (Exception e) {
			Tools.debugLog("未取到新闻内容");
		}

		// Each comment is inflated from comment_item and appended. With no comments, the heading
		// and the "more" button are hidden instead.
		List<Comment> comments = news.getComments();
		if (comments != null && comments.size() > 0) {
			View v;
			TextView commentPerson;
			TextView ptime;
			TextView commentContent;
			for (Comment com : comments) {
				v = layoutInflater.inflate(R.layout.comment_item, null);
				commentPerson = (TextView) v.findViewById(R.id.commentPreson);
				ptime = (TextView) v.findViewById(R.id.ptime);
				commentContent = (TextView) v.findViewById(R.id.commentContent);
				commentPerson.setText(com.getCommentperson());
				ptime.setText(com.getPtime());
				commentContent.setText(com.getContent());
				commentLayout.addView(v);
			}

		} else {
			aboutComment.setVisibility(View.GONE);
			moreComment.setVisibility(View.GONE);
		}

		// With flag 0 the write box is hidden. The same flag is passed to NewsCommentListActivity.
		if (news.getFlag() == 0) {
			writerComment.setVisibility(View.GONE);
		}

		String netWork = Tools.getCurrentNetWorkState(this);
		if (!"wifi".equals(netWork)) {
			Toast.makeText(getApplicationContext(), "正在使用移动网络，建议使用wifi收听",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 获取新闻内容
	 * 
	 */
	class GetNewsInfo extends Thread {
		@Override
		@SuppressWarnings("unchecked")
		public void run() {
			// Runs off the UI thread. It assigns news directly and leaves every view update to
			// MyHandler case 1.
			NewsServer server = new NewsServer();
			int memberid = 0;
			// An anonymous user is sent as member id 0. The stored "uid" preference is passed as
			// well.
			if (PublicValue.USER == null) {
				memberid = 0;
			} else {
				memberid = PublicValue.USER.getUid();
			}
			Map<String, String> map = new HashMap<String, String>();
			map = (Map<String, String>) SharedPreferencesTools.getValue(
					RadioDetailActivity.this, "uid");
			news = server.getNewsDetailBean(newsID, memberid, map.get("uid"));
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	// 提交跟帖
	class SendComment extends Thread {
		@Override
		public void run() {
			// Relies on PublicValue.USER being set. writeComment shows the dialog only when it is.
			NewsCommentServer server = new NewsCommentServer();
			Member u = PublicValue.USER;
			boolean flag = server.postComment(commentContent, newsID,
					u.getUid(), u.getNickname());

			Message msg = new Message();
			msg.what = 3;
			Bundle b = new Bundle();
			if (flag) {
				b.putInt("state", 1);
			} else {
				b.putInt("state", 0);
			}
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Branches on the identity of the clicked view against the button fields.
			if (v == backBtn) {
				finish();
			} else if (v == commentCountBtn || v == moreComment) {
				Intent intent = new Intent(getApplicationContext(),
						NewsCommentListActivity.class);
				intent.putExtra("newsID", newsID);
				intent.putExtra("flag", news.getFlag());
				startActivity(intent);
			} else if (v == menuBtn) {
				if(menuLayout.getVisibility() == View.GONE){
					menuLayout.setVisibility(View.VISIBLE);
				}else{
					menuLayout.setVisibility(View.GONE);
				}
			}else if(v == playerBtn){
				if(radioService != null){
					// Only one timer is ever created, and it ticks from now on at 1000 ms
					// intervals. finish() and onDestroy() cancel it. A TimerTask can only be
					// scheduled once, which is why this guard matters.
					if(timer == null){
						timer = new Timer(); 
						timer.schedule(timerTask, 0 ,1000);
					}
					// The same call starts or stops playback, depending on the service state. The
					// first tap switches the icon to the stop image.
					radioService.play(url);
					if(!isPlaying){
						playerBtn.setImageResource(R.drawable.img_radio_stop_littel);
					}else{
						playerBtn.setImageResource(R.drawable.img_radio_paly_littel);
					}
					// This flag is local bookkeeping and changes only on taps. The receiver and
					// finish() go by the service state to toggle playback off again.
					isPlaying = !isPlaying;
				}
			}else if(v == sendCommentButton){
				writeComment();
			}
			else if (v == shareButton) {
				// Each menu action first calls setMenu, which toggles the menu and so closes it if
				// it was open.
				setMenu();
				ShareTools share = new ShareTools();
				share.showShare(false, null, RadioDetailActivity.this, news);
			} else if (v == collectButton) {
				setMenu();
				SqlHleper hleper = new SqlHleper();
				hleper.addCollect(news, RadioDetailActivity.this);
				Toast.makeText(getApplicationContext(), "收藏成功",
						Toast.LENGTH_SHORT).show();
			} else if (v == fontSetButton) {
				setMenu();
			} else if (v == seeHtmlButton) {
				setMenu();
				// This local url is the web page address for newsID. It shadows the audio url
				// field.
				String url = Tools.getNewsHtmlUrl(newsID);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} 
		}
	}

	/**
	 * Sends an anonymous user to LoginActivity. Otherwise it opens a dialog whose submit button
	 * stores the text and posts message 2, so the check for empty text happens in MyHandler.
	 */
	public void writeComment() {
		if (PublicValue.USER == null) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
		} else {
			final EditText inputServer = new EditText(getApplicationContext());
			inputServer.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("写跟帖").setIcon(R.drawable.img_write)
					.setView(inputServer).setNegativeButton("取消", null);
			builder.setPositiveButton("提交",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							commentContent = inputServer.getText().toString();
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
			builder.show();
		}
	}

	/**
	 * Flips menuLayout between VISIBLE and GONE.
	 */
	public void setMenu() {
		if (menuLayout.getVisibility() == View.GONE) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The timer ends with the screen, also when the system destroys it without finish().
		if(timer != null){
			timer.cancel();
		}
		// unbindService throws IllegalArgumentException when the service was never bound, for
		// example when the fetch failed and init never ran. The catch covers that case.
		try {
			Tools.debugLog("onDestroy");
			unregisterReceiver(recevier);
			unbindService(conn);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads R.anim.rotating with a linear interpolator, so the view turns at constant speed.
	 */
	public void startRotating(View v) {
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotating);
		// 匀速转动
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			v.startAnimation(operatingAnim);
		}
	}

	public void stopRotating(View v) {
		v.clearAnimation();
	}

	@Override
	public void mediaComplete() {
		stopRotating(playerBtn);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("newsID", newsID);
	}

	/**
	 * Each button's tag is an Integer index into news.getImages(). Choosing a new button turns it
	 * red, resets the previous one to rgb(239, 239, 239) and marks playing. Tapping the same
	 * button again flips both its colour and isPlaying. In every case it then calls play with that
	 * image's url. Any exception, such as a bad tag, a bad index or a null service, is only
	 * logged.
	 */
	protected class OnRadiButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			try {
				Image img = news.getImages().get((Integer) view.getTag());
				String url = PublicValue.IMAGESERVERPATH + img.getPicsrc();
				if (view != currentBtn) {
					view.setBackgroundColor(Color.RED);
					if (currentBtn != null) {
						currentBtn.setBackgroundColor(Color.rgb(239, 239, 239));
					}
					currentBtn = (Button) view;
					isPlaying = true;
				} else {
					if (isPlaying) {
						view.setBackgroundColor(Color.rgb(239, 239, 239));
					} else {
						view.setBackgroundColor(Color.RED);
					}
					isPlaying = !isPlaying;
				}
				radioService.play(url);
			} catch (Exception e) {
				Tools.debugLog(e.getMessage());
			}

		}

	}

	/**
	 * Sizes each loaded image to the screen width minus 20 dp through Tools.getLayoutParams. It
	 * fades an image in over 500 ms only the first time its URI appears in displayedImages.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				LinearLayout.LayoutParams params = Tools.getLayoutParams(loadedImage,
						PublicValue.WIDTH - Tools.dip2px(RadioDetailActivity.this, 20));
				ImageView iv = (ImageView) view;
				iv.setLayoutParams(params);
				iv.setImageBitmap(loadedImage);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Set only by a stop broadcast that paused active playback, and cleared by the start broadcast
	 * that resumes it.
	 */
	boolean pausedByCall = false;

	class RadioRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Stop pauses the service only while it plays and remembers that a call paused it;
				// start resumes only that pause, so the second stop of an answered call and a pause
				// the user made are left alone. Any failure, such as radioService being null, is
				// ignored.
				if (intent.getAction().equals("ydhb_start_playing")) {
					if (pausedByCall) {
						pausedByCall = false;
						radioService.play(url);
					}
				} else {
					if (radioService.isPlaying()) {
						pausedByCall = true;
						radioService.play(url);
					}
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void finish() {
		// super.finish runs first. Then the timer is cancelled and playback is toggled off if the
		// service still plays, so audio ends when the screen closes.
		super.finish();
		if(timer != null){
			timer.cancel();
		}
		if (radioService != null && radioService.isPlaying()) {
			radioService.play(url);
		}
	}

	
	private GestureDetectorCompat mGestureDetector;

	private void initGesture() {
		// The activity serves as both the Context and the OnGestureListener.
		mGestureDetector = new GestureDetectorCompat(this, this);// 创建手势识别器,参一上下文,参二手势事件监听
	}

	// 滑动时竖直方向会有偏移，允许的滑动角度为15度
	private int verticalMinDistance = 180;
	private int minVelocity = 0; // 最小滑动速度

	// 左右的移动距离，移动多少为过渡状态 ,也就是说，你只要滑动超过这个值，这个手势就可以算是切换图片了
	// 只要滑动速度和滑动方向正确，就无所谓有没有切换效果了

	/**
	 * MotionEvent e1 起始点 MotionEvent e2 终点
	 */
	// 手指离开屏幕开始时执行
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling needs dx > 180, |dy| < dx·tan(flingAngle) and a nonzero speed. For
		// example, dx = 200 gives tan ≈ 0.268, so dy must stay under about 53.6. Returning false
		// leaves the event unconsumed.
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			// 向左移动 next

		} else if (e2.getX() - e1.getX() > verticalMinDistance // 手指结束点的X-手指开始点的X>移动的距离
				&& Math.abs(e2.getY() - e1.getY()) < Math.abs((e2.getX() - e1
						.getX()) * Math.tan(flingAngle))
				&& Math.abs(velocityX) > minVelocity) {// 手势滑动的Y轴不能太大
			// 向右移动 pre
			finish();
		}
		return false;
	}

	/**
	 * An angle in radians, used only through Math.tan in onFling to cap the vertical drift.
	 */
	private static final double flingAngle = 0.2617993877991494;

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch event to the same detector that dispatchTouchEvent uses.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector before normal dispatch, so a fling is seen even over
		// child views that consume touches. The super result is still returned, so the children
		// keep working.
		this.mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Written by the timer thread and read by MyHandler case 5 to show the play time.
	 */
	int currentPosition = 0;
	
	/**
	 * Runs on the Timer's own thread once a second and does nothing while the service is not
	 * playing. It resets the progress bar's max to the current duration on each tick, then sends
	 * message 5 for the text update.
	 */
	TimerTask timerTask = new TimerTask(){

		@Override
		public void run() {
			if(radioService.isPlaying()){
				currentPosition = radioService.getMediaPlayerCurrentPostion();
				pBar.setMax(radioService.getMediaPlayerDuration());
				pBar.setProgress(currentPosition);
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		}
	};
}
