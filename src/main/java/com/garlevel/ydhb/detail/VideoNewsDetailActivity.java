/*
 * Shows one video news item. onCreate reads the news ID from saved state or from the launching
 * intent, and binds the views. onStart then fetches the item on a background thread. The fetch
 * parses the JSON reply with Gson and sends message 1 to the handler, which runs init on the main
 * thread to fill the text and comments and start the video. Comment posting works the same way:
 * the dialog sends message 2, the handler checks the text and starts SendComment, and that thread
 * reports back with message 3. The fields news, commentContent, newsID and mediaid are shared
 * between the main thread and these worker threads.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.garlevel.domain.Comment;
import com.garlevel.domain.Member;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsCommentServer;
import com.garlevel.server.NewsServer;
import com.garlevel.systemdata.SystemDataForApp;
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNewsDetailActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener{
	NewsPub news;
	Typeface typeface;
	VideoView videoView;
	TextView titleTxt;
	TextView contentTxt;
	TextView authorAndTimeTxt;
	LinearLayout commentLayout;
	
	/** 关于跟帖 */
	TextView aboutComment;
	/** 查看更多跟帖 */
	Button moreComment;
	/** 写跟帖按写 */
	RelativeLayout writerComment;
	/** 提交跟帖按钮 */
	ImageView sendCommentButton;

	
	/** 左侧菜单按钮 */
	ImageButton menuBtn;
	LinearLayout menuLayout;
	Button shareButton;
	/** 设置字体按钮 */
	Button fontSetButton;
	Button collectButton;
	Button seeHtmlButton;
	
	
	ImageLoader loader;
	DisplayImageOptions options;
	LayoutInflater layoutInflater;
	Handler handler;
	ImageLoadingListener listener = new AnimateFirstDisplayListener();

	Button backBtn;
	Button commentCountBtn;
	int newsID;
	int commentCount;
	String url;
	String title;
	String body;
	String author;
	String digest;
	String pubdatetime;
	int stype;
	int flag;
	int mediaid ;
	
	/** 跟帖内容 */
	String commentContent;
	
	
	private GestureDetectorCompat mGestureDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(this.getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.activity_video_news_detail);
		initGesture();
		// On restore only the ID comes back, and the user is reloaded into PublicValue.USER. A
		// recreated activity starts with news null, so onStart fetches the item again. A missing
		// ID defaults to 0.
		if(savedInstanceState != null){
			newsID=savedInstanceState.getInt("newsID", 0);
			PublicValue.USER=Tools.getUserInfo(this);
		}
		else{
			Intent intent=this.getIntent();
			newsID=intent.getIntExtra("newsID", 0);
		}
		Tools.getScreenWidth(this);
		// Created on the main thread, so the handler runs on the main looper. Worker threads send
		// to it whenever they need view updates.
		handler=new MyHandler();
		layoutInflater=LayoutInflater.from(this.getApplicationContext());
		
		menuBtn = (ImageButton) findViewById(R.id.menu);
		videoView = (VideoView) findViewById(R.id.videoView);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		backBtn = (Button) findViewById(R.id.back);
		commentCountBtn = (Button) findViewById(R.id.commentCount);
		titleTxt = (TextView) findViewById(com.viewpagerindicator.R.id.title);
		contentTxt = (TextView) findViewById(R.id.content);
		authorAndTimeTxt = (TextView) findViewById(R.id.authorAndTime);
		commentLayout=(LinearLayout)findViewById(R.id.commentList);
		aboutComment=(TextView)findViewById(R.id.aboutComment);
		moreComment=(Button) findViewById(R.id.moreComment);
		writerComment=(RelativeLayout)findViewById(R.id.writerComment);
		sendCommentButton=(ImageView)findViewById(R.id.sendCommentButton);
		shareButton=(Button)findViewById(R.id.share);
		fontSetButton=(Button)findViewById(R.id.font);
		collectButton=(Button)findViewById(R.id.collter);
		seeHtmlButton=(Button)findViewById(R.id.seeHtml);

		this.commentCountBtn.setTypeface(typeface);
		this.titleTxt.setTypeface(typeface);
		this.contentTxt.setTypeface(typeface);
		this.authorAndTimeTxt.setTypeface(typeface);
		this.aboutComment.setTypeface(typeface);
		this.moreComment.setTypeface(typeface);
		this.shareButton.setTypeface(typeface);
		this.fontSetButton.setTypeface(typeface);
		this.collectButton.setTypeface(typeface);
		this.seeHtmlButton.setTypeface(typeface);
		
		loader=ImageLoader.getInstance();
		backBtn.setOnClickListener(new OnClick());

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_start_error1)
		.showImageForEmptyUri(R.drawable.image_start_error1)
		.showImageOnFail(R.drawable.image_start_error1)
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(Tools.checkNetWork(this)){
			// onStart runs each time the activity becomes visible again. The null check keeps init
			// from running twice, which would append every comment row to commentLayout a second
			// time.
			if(news==null)
				new GetNewsInfo().start();
		}else{
			Toast.makeText(this.getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Must run on the main thread after news is set, which the handler's case 1 ensures. flag and
	 * mediaid are cached here because the comment list intent and SendComment read them later.
	 */
	public void init(){
		flag = news.getFlag();
		mediaid = news.getMediaid();
		titleTxt.setText(news.getTitle());
		contentTxt.setText(news.getBody());

		authorAndTimeTxt.setText("作者："+news.getAuthor()+"　　"+news.getPubdatetime());
	
		commentCountBtn.setText(news.getCommentcount()+"跟帖");
		commentCountBtn.setOnClickListener(new OnClick());
		menuBtn.setOnClickListener(new OnClick());
		moreComment.setOnClickListener(new OnClick());
		sendCommentButton.setOnClickListener(new OnClick());
		shareButton.setOnClickListener(new OnClick());
		fontSetButton.setOnClickListener(new OnClick());
		collectButton.setOnClickListener(new OnClick());
		seeHtmlButton.setOnClickListener(new OnClick());

		
		//初始化视频
		setVideoView();
		
		//显示跟帖
		List<Comment> comments=news.getComments();
		
		// One comment_item row is inflated per comment, in list order. A null or empty list hides
		// the comment header and the more button instead.
		if(comments!=null&&comments.size()>0){
			for (Comment com : comments) {
				View v=layoutInflater.inflate(R.layout.comment_item, null);
				TextView commentPerson=(TextView)v.findViewById(R.id.commentPreson);
				TextView ptime=(TextView)v.findViewById(R.id.ptime);
				TextView commentContent=(TextView)v.findViewById(R.id.commentContent);
				commentPerson.setText(com.getCommentperson());
				ptime.setText(com.getPtime());
				commentContent.setText(com.getContent());
				commentLayout.addView(v);
			}
		}else{
			aboutComment.setVisibility(View.GONE);
			moreComment.setVisibility(View.GONE);
		}
		// flag 0 hides the write-comment bar. The same flag is passed on to
		// NewsCommentListActivity.
		if(flag == 0)
			writerComment.setVisibility(View.GONE);
		
		//这里判断网络
		String netWork=Tools.getCurrentNetWorkState(this);
		// Any state other than the exact string "wifi", including null, triggers the mobile-data
		// warning.
		if(!"wifi".equals(netWork)){
			Toast.makeText(this.getApplicationContext(), "正在使用移动网络，建议使用wifi观看视频", Toast.LENGTH_LONG).show();
		}
		titleTxt.setFocusable(true);
		titleTxt.setFocusableInTouchMode(true);
		titleTxt.requestFocus();
	}
	
	/**
	 * With no logged-in user this only opens LoginActivity and shows no dialog. Otherwise the
	 * dialog stores the text in commentContent and sends message 2, so the empty check and the
	 * network thread both start from the handler.
	 */
	public void writeComment(){
		
		if(PublicValue.USER==null){
			Intent intent=new Intent(this.getApplicationContext(),LoginActivity.class);
			startActivity(intent);
		}else{
			
			final EditText inputServer = new EditText(this.getApplicationContext());
			inputServer.setFocusable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("写跟帖").setIcon(R.drawable.img_write)
						.setView(inputServer).setNegativeButton("取消", null);
				builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						commentContent=inputServer.getText().toString();
						Message msg=new Message();
						msg.what=2;
						handler.sendMessage(msg);
							
					}
				});
				builder.show();
		}
	}

	/**
	 * Toggles the pop-up menu: GONE becomes VISIBLE, and any other visibility becomes GONE. The
	 * menu actions call this first so the menu closes once an item is chosen.
	 */
	public void setMenu(){
		if(menuLayout.getVisibility()==View.GONE){
			menuLayout.setVisibility(View.VISIBLE);
		}else{
			menuLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 保存当前页面状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("newsID", newsID);
	}
	/**
	 * One listener class serves every button. It dispatches by comparing the clicked view against
	 * the view fields, so a new button needs both a field and a branch here.
	 */
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==backBtn)
				VideoNewsDetailActivity.this.finish();
			else if(v==commentCountBtn||v==moreComment){
				Intent intent=new Intent(VideoNewsDetailActivity.this.getApplicationContext(),NewsCommentListActivity.class);
				intent.putExtra("newsID", newsID);
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
			else if(v == menuBtn){
				if(menuLayout.getVisibility()==View.GONE){
					menuLayout.setVisibility(View.VISIBLE);
				}else{
					menuLayout.setVisibility(View.GONE);
				}				
			}else if(v==sendCommentButton){
				writeComment();
			}else if(v==shareButton){
				setMenu();
				ShareTools share = new ShareTools();
				share.showShare(false, null, VideoNewsDetailActivity.this,news);
				
			}else if(v==collectButton){
				setMenu();
				SqlHleper hleper=new SqlHleper();
				hleper.addCollect(news, VideoNewsDetailActivity.this);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
			}else if(v==fontSetButton){
				setMenu();
			}else if(v==seeHtmlButton){
				setMenu();
				// This local url hides the field of the same name. The page opens in whatever app
				// handles ACTION_VIEW for it.
				String url=Tools.getNewsHtmlUrl(newsID);
				Intent intent=new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			
		}
	}

	
	/**
	 * 设置视频播放
	 */
	private void setVideoView() {
		try {
			// Builds the stream address from the server prefix and the first file's picsrc. A null
			// or empty file list throws here, and the catch only logs it, so the video stays
			// unset.
			String url = PublicValue.IMAGESERVERPATH + news.getFiles().get(0).getPicsrc();
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
			videoView.requestFocus();
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}

	}

	/**
	 * Resizes each loaded image's view through Tools using PublicValue.WIDTH, and fades it in over
	 * 500 ms the first time its URI is shown. The list is static and synchronized, so the fade
	 * happens once per URI across all instances in the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				
				FrameLayout.LayoutParams layoutParams= Tools.getFrameLayoutLayoutParams(loadedImage, PublicValue.WIDTH);
				
				view.setLayoutParams(layoutParams);
				
				boolean firstDisplay = !displayedImages.contains(imageUri);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Message codes: 1 means the detail is loaded, 2 means the dialog was submitted, and 3 carries
	 * the post result as "state" 1 or 0. GetNewsInfo sends what 0 on failure, which matches no
	 * case and is ignored.
	 */
	class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					init();
					break;
				case 2:
					// Null or empty text is rejected. Text made only of spaces still passes.
					if(commentContent==null||"".equals(commentContent))
						Toast.makeText(VideoNewsDetailActivity.this.getApplicationContext(), "请填写跟帖内容",  Toast.LENGTH_LONG).show();
					else{
						new SendComment().start();
					}
					break;
				case 3:
					if(msg.getData().getInt("state")==0)
						Toast.makeText(VideoNewsDetailActivity.this.getApplicationContext(), "跟帖失败", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(VideoNewsDetailActivity.this.getApplicationContext(), "跟帖成功", Toast.LENGTH_LONG).show();
					break;
			}
		}
		
	}
	/**
	 * 跟帖
	 */
	class SendComment extends Thread{
		@Override
		public void run() {
			// PublicValue.USER is read here without a null check. The dialog that leads here only
			// opens when it was non-null.
			NewsCommentServer server=new NewsCommentServer();
			//发送跟帖
			Member u=PublicValue.USER;
			SharedPreferencesTools.getValue(VideoNewsDetailActivity.this, "uid", "uid");
			// This local flag hides the field flag. It holds only the server's success result,
			// turned into state 1 or 0 below.
			boolean flag=server.postComment(commentContent, newsID, u.getUid(), u.getNickname(),mediaid);
			Message msg=new Message();
			msg.what=3;
			Bundle b=new Bundle();
			if(flag)
				b.putInt("state", 1);
			else
				b.putInt("state", 0);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Sends member ID 0 when nobody is logged in, along with the uid stored in shared preferences.
	 * msg.what stays 0 unless the reply parses and "ret" is 1, so a null reply, bad JSON or
	 * another ret value leaves the page empty without a message.
	 */
	class GetNewsInfo extends Thread{
		@Override
		public void run() {
			NewsServer newsServer=new NewsServer();
			int memberid;
			if(PublicValue.USER==null)
				memberid=0;
			else
				memberid=PublicValue.USER.getUid();
			
			Map<String, ?> uid=SharedPreferencesTools.getValue(VideoNewsDetailActivity.this,"uid");
			Message msg=new Message();
			String result=newsServer.getNewsDetail(newsID,memberid,uid.get("uid").toString());
			if(result!=null){
				try {
					
					JSONObject json=new JSONObject(result);
					Gson gson=new Gson();
					if(json.getInt("ret")==1){
						// news is assigned on this worker thread and read by init on the main
						// thread, which only runs after this message is handled.
						news=gson.fromJson(json.getString("data"), NewsPub.class);
						msg.what=1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Swipe thresholds, in pixels for distance and pixels per second for speed.
	 */
	private int verticalMinDistance = 180;
	private int minVelocity = 180;
	/**
	 * -1 means there is no saved playback position to restore.
	 */
	int mPositionWhenPaused = -1;

	private void initGesture() {
		mGestureDetector = new GestureDetectorCompat(this, this);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Left swipes are matched and deliberately ignored. A right swipe finishes the activity if
		// it moves more than 180 px right, faster than 180 px/s, within 15° of horizontal. tan 15°
		// is about 0.268, so with dx=300 a vertical drift of 60 passes (limit 80.4) but 100 fails.
		if (e1.getX() - e2.getX() > verticalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
			// 向左滑动不做处理
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) * Math.tan(Math.toRadians(15))
				&& Math.abs(velocityX) > minVelocity
				) {
			finish(); 
		}
		
	

		return false;

	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Every event reaches the detector before normal dispatch, so the swipe works over any child
	 * view. The detector's return value is ignored, so children still receive the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

	     //让当前的 Activity 监听屏幕触摸事件
	     mGestureDetector.onTouchEvent(ev);
	     return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onPause() {
		// The position has to be read before stopPlayback releases the player.
		mPositionWhenPaused = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// On the first resume after onCreate the position is still -1, so nothing happens here.
		// Playback instead begins in init once the data arrives.
		if (mPositionWhenPaused >= 0) {
			videoView.seekTo(mPositionWhenPaused);
			try {
				videoView.start();
			} catch (Exception e) {
				Tools.debugLog(e.getMessage());
			}
			// Reset so a later resume without a pause does not seek again.
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}

}
