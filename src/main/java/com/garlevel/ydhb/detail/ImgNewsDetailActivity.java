/*
 * Shows one picture news item in a swipeable pager. onCreate reads the news id and extras, wires
 * the buttons, shows a progress dialog and starts GetData, which fetches and parses the detail
 * into the shared news field. Worker threads never touch views: they post Messages to handler,
 * whose what codes (0 load failure, 1 loaded, 2 comment submitted, 7 comment result) drive every
 * UI change on the main thread. A comment travels dialog, handler case 2, PostComment thread,
 * handler case 7, and a GestureDetector fed from dispatchTouchEvent closes the screen on a right
 * swipe from the first page.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.adapter.ImgNewsDetailAdapter;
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
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文新闻详情
 * 
 *
 */
public class ImgNewsDetailActivity extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener{
	ViewPager viewPage;
	NewsPub news;
	/**
	 * newsID survives recreation through the saved bundle, while commentCount and stype are always
	 * read again from the launching intent.
	 */
	int newsID,commentCount,stype;
	Button commentButton,backButton,shareButton,collectButton,writeCommentButton,seeHtmlButton;
	ImageButton menuButton;
	Handler handler;
	LinearLayout menuLyaout;
	/**
	 * commentContent is set by the comment dialog on the main thread and read later by the
	 * PostComment thread.
	 */
	String title,digest,commentContent;
	ProgressDialog dialog;
	Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface=Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.img_news_detail);
		
		// On recreation the static user may have been lost along with the process, so it is
		// reloaded from storage before GetData reads it.
		if(savedInstanceState!=null)
		{
			newsID=savedInstanceState.getInt("newsID",0);
			PublicValue.USER=Tools.getUserInfo(this);
		}else{
			
			newsID=this.getIntent().getIntExtra("newsID",0);
		}
		commentCount=this.getIntent().getIntExtra("commentCount",0);
		title=this.getIntent().getStringExtra("title");
		digest=this.getIntent().getStringExtra("digest");
		stype=this.getIntent().getIntExtra("stype", 0);
		Tools.getScreenWidth(this);
		
		viewPage=(ViewPager)findViewById(R.id.pager);
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(new OnClick());
		menuButton=(ImageButton)findViewById(R.id.menu);
		menuButton.setOnClickListener(new OnClick());
		menuLyaout=(LinearLayout)findViewById(R.id.menuLayout);
		commentButton=(Button)findViewById(R.id.commentCount);
		commentButton.setOnClickListener(new OnClick());
		shareButton=(Button)findViewById(R.id.share);
		shareButton.setOnClickListener(new OnClick());
		collectButton=(Button)findViewById(R.id.collect);
		collectButton.setOnClickListener(new OnClick());
		writeCommentButton=(Button)findViewById(R.id.writeComment);
		writeCommentButton.setOnClickListener(new OnClick());
		seeHtmlButton=(Button)findViewById(R.id.seeHtml);
		seeHtmlButton.setOnClickListener(new OnClick());
		commentButton.setTypeface(typeface);
		collectButton.setTypeface(typeface);
		writeCommentButton.setTypeface(typeface);
		seeHtmlButton.setTypeface(typeface);
		// Menu and comment count stay hidden until case 1, because share, collect and comment
		// posting dereference news, which is null until the load succeeds.
		menuButton.setVisibility(View.GONE);
		commentButton.setVisibility(View.GONE);
		initGesture();
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Every message cancels the dialog, including comment messages that arrive after
				// it has already been closed.
				if(dialog!=null)
					dialog.cancel();
				switch(msg.what)
				{
					case 0:
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
						break;
					case 1:
						menuButton.setVisibility(View.VISIBLE);
						commentButton.setVisibility(View.VISIBLE);
						commentButton.setText(news.getCommentcount()+"跟帖");
						// The pager only gets an adapter when the item has files; otherwise it
						// stays empty.
						if(news.getFiles()!=null&&news.getFiles().size()>0)
						{
							ImgNewsDetailAdapter adapter=new ImgNewsDetailAdapter(news,ImgNewsDetailActivity.this);
							viewPage.setAdapter(adapter);
							viewPage.setCurrentItem(0);
						}
						break;
					case 2:
						Bundle bd=msg.getData();
						// State 5 means the user was logged out between opening the dialog and
						// pressing submit; state 6 starts the upload.
						if(bd.getInt("state")==5)
							Toast.makeText(getApplicationContext(), "用户未登录", Toast.LENGTH_LONG).show();
						else if(bd.getInt("state")==6)
							new PostComment().start();
						break;
					case 7:
						boolean flag=msg.getData().getBoolean("state");
						if(flag)
						{
							Toast.makeText(ImgNewsDetailActivity.this, "跟帖成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ImgNewsDetailActivity.this, "跟帖失败", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
			
		};
		
		// The dialog is shown before the thread starts so that the handler's cancel always finds
		// it.
		dialog=ProgressDialog.show(this, "", "数据加载中...");
		new GetData().start();

		
	}
	
	/**
	 * 获取新闻详情
	 * 
	 *
	 */
	class GetData extends Thread
	{

		@Override
		public void run() {
			NewsServer server=new NewsServer();
			int memberid;
			// Anonymous readers are sent as member id 0.
			if(PublicValue.USER==null)
				memberid=0;
			else
				memberid=PublicValue.USER.getUid();
			String uid=SharedPreferencesTools.getValue(ImgNewsDetailActivity.this, "uid", "uid");
			Message msg=new Message();
			String result=server.getNewsDetail(newsID,memberid,uid);
			if(result!=null)
			{
				try {
					JSONObject json=new JSONObject(result);
					Gson jsonTools=new Gson();
					// When ret is not 1, news keeps its old value (null on a first load), so the
					// message becomes 0.
					if(json.getInt("ret")==1)
						news=jsonTools.fromJson(json.getString("data"), NewsPub.class);
					if(news==null)
						msg.what=0;
					else
						msg.what=1;
				} catch (JSONException e) {
					// On a parse error msg.what keeps its default of 0, so the user still sees the
					// network error toast.
					e.printStackTrace();
				}
			}else
				msg.what=0;
			handler.sendMessage(msg);
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * 按钮点击处理
	 * 
	 *
	 */
	class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Every menu action except back and comment count first calls showMenu, which toggles
			// the menu layout's visibility.
			if(v==backButton){
				finish();
			}else if(v==menuButton)
			{
				showMenu();
			}else if(v==commentButton)
			{
				// The comment list is opened by id only; the count shown on the button is not
				// passed along.
				Intent intent=new Intent(ImgNewsDetailActivity.this,NewsCommentListActivity.class);
				intent.putExtra("newsID", newsID);
				startActivity(intent);
			}else if(v==shareButton)
			{
				showMenu();
				ShareTools share=new ShareTools();
				share.showShare(false, null, ImgNewsDetailActivity.this, news);
			}else if(v==collectButton){
				showMenu();
				SqlHleper hleper=new SqlHleper();
				Map<String, Object> map=new HashMap<String, Object>();
				// Title and stype come from the loaded news, while digest and commentCount come
				// from the launching intent.
				map.put("newID",newsID);
				map.put("title", news.getTitle());
				map.put("digest", digest);
				map.put("commentCount", commentCount);
				map.put("stype", news.getStype());
				hleper.addPicCollect(map, ImgNewsDetailActivity.this);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
			}else if(v==writeCommentButton){
				showMenu();
				//发表跟帖时，若用户未登录，则需要进行登录操作
				if(PublicValue.USER==null)
				{
					// A user who is not logged in is sent to the login screen and no dialog is
					// built.
					Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}else
				{
					final EditText inputServer = new EditText(getApplicationContext());
					inputServer.setFocusable(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(ImgNewsDetailActivity.this);
					builder.setTitle("写跟帖").setIcon(R.drawable.img_write).setView(inputServer)
							.setNegativeButton("取消", null);
					builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Message msg=new Message();
							msg.what=2;
							Bundle b=new Bundle();
							// The user is checked again at submit time, since a logout can happen
							// while the dialog is open.
							if(PublicValue.USER==null)
								b.putInt("state", 5);
							else{
								b.putInt("state", 6);
								commentContent=inputServer.getText().toString();
							}
							msg.setData(b);
							handler.sendMessage(msg);
						}
					});
				
					builder.show();
				}
			}else if(v==seeHtmlButton){
				showMenu();
				// The web version of the item is handed to whatever app handles ACTION_VIEW for
				// that URL.
				String url=Tools.getNewsHtmlUrl(newsID);
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");   
				Uri content_url = Uri.parse(url);   
				intent.setData(content_url);  
				startActivity(intent);
			}
		}
		
	}
	
	
	/**
	 * 显示菜单
	 */
	private void showMenu()
	{
		// Toggles the menu: GONE becomes VISIBLE and any other state becomes GONE.
		if(menuLyaout.getVisibility()==View.GONE)
		{
			menuLyaout.setVisibility(View.VISIBLE);
		}else{
			menuLyaout.setVisibility(View.GONE);
		}
		
	}
	

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the id lets a recreated screen load the same item.
		outState.putInt("newsID", newsID);
	}
	/**
	 * Pixel threshold for horizontal travel; with minVelocity 0, any nonzero fling speed passes.
	 */
	private int verticalMinDistance = 180;// 最小距离
	private int minVelocity = 0;// 最小速度
	private GestureDetector mGestureDetector;// 用户手指动作监听器


	/** 初始化 */
	private void initGesture() {
		mGestureDetector = new GestureDetector(this, this);
	}
	/**
	 * 动作监听器，监听手指动作
	 */


	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}


	/**
	 * A swipe counts as rightward when it travels more than 180 px right and its vertical drift is
	 * under tan(15°)≈0.268 of that, so a 200 px swipe allows about 53 px of drift. It closes the
	 * screen only on page 0, so on later pages the pager handles the swipe. Returning false leaves
	 * the event unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // velocityX：X轴上的移动速度，像素/秒
        // velocityY：Y轴上的移动速度，像素/秒
        // 触发条件 ：
        // X轴的坐标位移大于verticalMinDistance，且移动速度大于minVelocity个像素/秒才能触发
        
 
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			// 向左滑动不处理
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX()-e1.getX())
			               * Math.tan(Math.PI/12)   // 角度小于15度算有效
				&& Math.abs(velocityX) > minVelocity) {
			if(viewPage.getCurrentItem()==0)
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
	
	@Override
	   public boolean onTouch(View v, MotionEvent event) {
	      return mGestureDetector.onTouchEvent(event);
	   }
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the pager can consume it; its result is ignored, so
		// normal dispatch always continues.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	class PostComment extends Thread
	{

		@Override
		public void run() {
			NewsCommentServer server=new NewsCommentServer();
			Member u=PublicValue.USER;
			SharedPreferencesTools.getValue(ImgNewsDetailActivity.this, "uid", "uid");
			// The comment is sent with the user captured at submit time and the media id of the
			// loaded news.
			boolean flag=server.postComment(commentContent, newsID, u.getUid(), u.getNickname().toString(),news.getMediaid());
			Message msg=new Message();
			msg.what=7;
			Bundle b=new Bundle();
			b.putBoolean("state", flag);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
	}
}
