/*
 * Shows one report: its adopted status, bracketed id, title, images with captions, text and the
 * comments fetched with a limit of 3. It also lets a logged-in user post a comment. onCreate runs
 * initView first, which also opens the loading dialog, then creates the handler, then calls
 * initData. initData's background thread fetches the detail and comments and sends one message
 * back. The handler is the route from background threads to the UI: it cancels the dialog and
 * switches on the bundle's "state" value to render through resetNewUI, toast errors, open login or
 * start PostCommentThread. moreBtn opens the full comment list for the same id.
 */
package com.garlevel.tsbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.domain.Image;
import com.garlevel.domain.Member;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报料详细
 * 
 * 
 */
public class BaoLiaoDetialActivity extends Activity {
	/**
	 * Text from the write dialog, set just before state 6 is sent and read by PostCommentThread.
	 */
	String commentStr;
	/**
	 * Read from the "newID" extra in initData and handed to the comment list screen as its
	 * "newsID" extra.
	 */
	int newID;
	Button backBtn;
	Button moreBtn;
	// 发送按钮
	ImageView sendBtn;
	ImageView sendCommentBtn;

	TextView date;
	TextView id;
	TextView title;
	TextView content;
	TextView flag;
	TextView aboutComment;

	RelativeLayout writeComment;
	ImageView writeCommentView;
	// 显示图片布局
	LinearLayout imageLayout;
	LayoutInflater layoutInflater;
	// 评论布局
	LinearLayout commentLayout;

	// 设置字体
	Typeface typeface;

	// 获取网络图片
	ImageLoader imageLoader = null;
	DisplayImageOptions options;

	// 加载等待框
	Dialog dialog = null;

	// 消息机制对应的引擎
	Handler handler = null;

	// 获取详细数据
	BaoLiaoDetailBean baoliao;

	// 获取评论数据
	List<BaoLiaoComment> baoLiaoComment = new ArrayList<BaoLiaoComment>();

	// 记录图片描述的
	List<TextView> imgStates = new ArrayList<TextView>();
	/**
	 * One listener instance serves every image on this screen, so its record of displayed URIs
	 * covers all of them.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// 获取其他的传值
	String dateStr = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoliao_detail);
		// 初始化控件变量
		initView();
		// Created before initData starts the fetch thread, which sends its single message here.
		// Every message cancels the loading dialog opened in initView, including the posting ones.
		// States: 0 no response, 1 bad or unparsable detail, 2 success, 5 login needed, 6 start
		// posting, 7 and 8 post success or failure.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.cancel();
				// 获取状态
				int state = msg.getData().getInt("state");
				switch (state) {
				// 网络异常
				case 0:
					Toast.makeText(BaoLiaoDetialActivity.this.getApplicationContext(),
							"网络异常", Toast.LENGTH_SHORT).show();
					break;
				// 获取报料失败
				case 1:
					Toast.makeText(BaoLiaoDetialActivity.this.getApplicationContext(),
							"获取报料失败", Toast.LENGTH_SHORT).show();
					break;
				// 成功
				case 2:
					resetNewUI();
					break;
				case 5:
					Intent intent = new Intent(BaoLiaoDetialActivity.this,
							LoginActivity.class);
					BaoLiaoDetialActivity.this.startActivity(intent);
					break;
				case 6:
					PostCommentThread comment = new PostCommentThread();
					comment.start();
					break;
				case 7:
					Toast.makeText(BaoLiaoDetialActivity.this, "跟帖成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(BaoLiaoDetialActivity.this, "跟帖失败",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}

			}
		};
		// 初始化界面内容
		initData();
		// 初始化监听事件
		initListener();

	}

	/**
	 * 设置监听事件
	 * 
	 */
	public void initListener() {
		backBtn.setOnClickListener(new OnClick());
		moreBtn.setOnClickListener(new OnClick());
		writeCommentView.setOnClickListener(new OnClick());

	}

	/**
	 * 控件点击事件
	 * 
	 * 
	 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
			}
			if (v == moreBtn) {
				Intent intent = new Intent();
				intent.setClass(BaoLiaoDetialActivity.this,
						BaoLiaoCommentActivity.class);
				// The comment screen reads this as "newsID", while this screen was started with
				// the "newID" extra.
				intent.putExtra("newsID", newID);
				// The detail's flag goes to the comment list as its "flag" extra once the detail has
				// loaded; before that, or after it failed, the comment list takes its default.
				if (baoliao != null) {
					intent.putExtra("flag",baoliao.getFlag());
				}
				BaoLiaoDetialActivity.this.startActivity(intent);
			}
			if (v == writeCommentView) {
				// Without a user the click goes straight to login. Otherwise the submit button
				// re-checks the user and sends state 5 or 6, and the actual posting happens on
				// PostCommentThread.
				if (PublicValue.USER == null) {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					BaoLiaoDetialActivity.this.startActivity(intent);
				} else {
					final EditText inputServer = new EditText(
							getApplicationContext());
					inputServer.setFocusable(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BaoLiaoDetialActivity.this);
					builder.setTitle("写跟帖").setIcon(R.drawable.img_write)
							.setView(inputServer)
							.setNegativeButton("取消", null);
					builder.setPositiveButton("提交",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Message msg = new Message();
									Bundle b = new Bundle();
									if (PublicValue.USER == null) {
										b.putInt("state", 5);
									} else {
										b.putInt("state", 6);
										commentStr = inputServer.getText()
												.toString();
									}
									msg.setData(b);
									handler.sendMessage(msg);
								}
							});
					builder.show();
				}
			}
		}

	}

	/**
	 * 初始化控件
	 * 
	 */
	public void initView() {
		backBtn = (Button) findViewById(R.id.back);
		moreBtn = (Button) findViewById(R.id.moreComment);
		// 发送
		sendBtn = (ImageView) findViewById(R.id.sendComment);
		sendCommentBtn = (ImageView) findViewById(R.id.sendCommentButton);
		date = (TextView) findViewById(R.id.baoliao_date);
		id = (TextView) findViewById(R.id.baoliao_id);
		title = (TextView) findViewById(R.id.baoliao_title);
		content = (TextView) findViewById(R.id.content);
		flag = (TextView) findViewById(R.id.baoliao_flag);

		aboutComment = (TextView) findViewById(R.id.aboutComment);

		// 获取图片布局
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		// 获取评论布局
		commentLayout = (LinearLayout) findViewById(R.id.commentList);

		// 获取跟帖布局
		writeComment = (RelativeLayout) findViewById(R.id.writerComment);
		// Looks up the same id as sendCommentBtn, so both fields hold the view that opens the
		// write dialog.
		writeCommentView = (ImageView) findViewById(R.id.sendCommentButton);

		layoutInflater = LayoutInflater.from(this);

		// 加载字体
		typeface = Typeface.createFromAsset(this.getAssets(),
				SystemDataForApp.FONT_STYLE);

		moreBtn.setTypeface(typeface);

		date.setTypeface(typeface);
		id.setTypeface(typeface);
		title.setTypeface(typeface);
		content.setTypeface(typeface);
		flag.setTypeface(typeface);
		aboutComment.setTypeface(typeface);

		// 设置图片选项
		options = new DisplayImageOptions.Builder()
				// 加载中显示
				.showImageOnLoading(R.drawable.image_start_error1)
				// 地址为空显示
				.showImageForEmptyUri(R.drawable.image_start_error1)
				// 加载失败显示
				.showImageOnFail(R.drawable.image_start_error1).cacheInMemory(
						true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader = ImageLoader.getInstance();

		// 等待框
		dialog = MyDialog.createLoadingDialog(BaoLiaoDetialActivity.this, "数据加载中...");
		// Shown here and cancelled by the first handler message, which comes from the thread
		// initData starts.
		dialog.show();
	}

	/**
	 * 网络下载数据
	 * 
	 */
	public void initData() {

		Intent intent = getIntent();
		// 获取传递过来的新闻ID
		newID = intent.getIntExtra("newID", 0);
		// 获取传递过来的时间字符串
		dateStr = intent.getStringExtra("dateStr");
		// The date comes only from the launching intent; resetNewUI does not set it from the
		// detail response.
		if (dateStr != null) {
			date.setText(dateStr);
		}
		// Both requests run one after the other on this thread, so the single message is sent only
		// after the detail and the comments are both parsed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaoLiaoServer server = new BaoLiaoServer();
				// 获取报料详细跟评论一起过来
				String result = server.getBaoLiaoDetail(newID);
				String comment = server.getComment(newID, -1, 3);
				Message message = new Message();
				Bundle b = new Bundle();
				/**
				 * 获取报料
				 */
				if (result == null) {
					// With a null result the handler shows the network error.
					b.putInt("state", 0);
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						if (json.getInt("ret") == 1) {
							Gson gson = new Gson();
							baoliao = gson.fromJson(json.getString("data"),
									BaoLiaoDetailBean.class);
							b.putInt("state", 2);
						} else {
							b.putInt("state", 1);
						}
					} catch (JSONException e) {
						// A malformed body is reported as a failed fetch (state 1), not as a
						// network error.
						b.putInt("state", 1);
					}

				}
				/**
				 * 获取评论
				 */
				if (comment != null) {
					JSONObject json;
					try {
						json = new JSONObject(comment);
						if (json.getInt("ret") == 1) {
							Gson gson = new Gson();
							JSONArray array = json.getJSONArray("data");
							if (array != null && !array.equals("")) {
								BaoLiaoComment blcomment = new BaoLiaoComment();
								for (int i = 0; i < array.length(); i++) {
									blcomment = gson.fromJson(array
											.getString(i), BaoLiaoComment.class);
									baoLiaoComment.add(blcomment);
								}
							}
						}
					} catch (JSONException e) {
						// Comment failures are only logged and leave the detail's state as it is,
						// so the detail can still render with the comment section hidden.
						e.printStackTrace();
					}
				}

				message.setData(b);
				handler.sendMessage(message);

			}
		}).start();

	}

	/**
	 * 装载新数据
	 * 
	 */
	public void resetNewUI() {
		// Runs only for state 2, right after baoliao was parsed. Flag 0 shows the not-adopted
		// label, and any other value shows the adopted one.
		int bz = baoliao.getFlag();
		if (bz == 0) {
			flag.setText("未采用");
		} else {
			flag.setText("已采用");
		}
		title.setText(baoliao.getTitle());
		// For example, id 42 displays as [42].
		id.setText("[" + baoliao.getId().toString() + "]");
		// 获取图片list
		List<Image> images = baoliao.getNexposurefileList();
		// Each image gets its own inflated row with a caption from the image's digest, appended to
		// imageLayout in list order.
		if (images != null && images.size() > 0) {
			for (Image img : images) {
				View v = layoutInflater.inflate(R.layout.image_item, null);
				ImageView pic = (ImageView) v.findViewById(R.id.image_item);
				TextView picState = (TextView) v.findViewById(R.id.image_state);
				picState.setTextSize(PublicValue.MIDDEL);
				picState.setText(img.getDigest());
				picState.setTextColor(0xFF555555);
				imgStates.add(picState);

				pic.setMaxHeight(500);
				Tools.debugLog("#######"
						+ PublicValue.IMAGESERVERPATH
						+ img.getPicurl());
				// The request URL replaces every "//" in the picture path with "/M_"; for example,
				// "upload//a.jpg" becomes "upload/M_a.jpg". The debug log above prints the
				// unchanged path.
				imageLoader.displayImage(PublicValue.IMAGESERVERPATH
						+ (img.getPicurl()).replace("//", "/M_"), pic, options,
						animateFirstListener);
				imageLayout.addView(v);
			}
		}

		// 获取文字内容
		content.setText(baoliao.getDigest());
		// Comments are added as static rows inside commentLayout. With none, the comment header
		// and the more button are hidden.
		if (baoLiaoComment != null && baoLiaoComment.size() > 0) {
			for (BaoLiaoComment com : baoLiaoComment) {
				View v = layoutInflater.inflate(R.layout.comment_item, null);
				TextView commentPerson = (TextView) v
						.findViewById(R.id.commentPreson);
				TextView ptime = (TextView) v.findViewById(R.id.ptime);
				TextView commentContent = (TextView) v
						.findViewById(R.id.commentContent);
				commentPerson.setText(com.getUsername());
				ptime.setText(com.getDate());
				commentContent.setText(com.getContent());
				commentLayout.addView(v);
			}
		} else {
			// 隐藏掉布局，不显示出来
			aboutComment.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载图片
	 * 
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// Sizes the view from the bitmap for a target width of PublicValue.WIDTH minus 20
				// dp converted to pixels, via Tools.getLayoutParams.
				LinearLayout.LayoutParams layoutParams = Tools.getLayoutParams(loadedImage,
						PublicValue.WIDTH
								- Tools.dip2px(BaoLiaoDetialActivity.this, 20.0F));
				ImageView imageView = (ImageView) view;
				view.setLayoutParams(layoutParams);
				// Fades in for 500 ms only the first time a URI completes in this activity; later
				// loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class PostCommentThread extends Thread {
		@Override
		public void run() {
			BaoLiaoServer server = new BaoLiaoServer();
			/**
			 * 获取发表评论用户的ID
			 */
			Member u = PublicValue.USER;
			Message msg = new Message();
			Bundle b = new Bundle();
			// State 8 covers both a failed request and a missing user, so both show the same
			// failure toast. The stored "uid" preference is sent alongside the Member's own
			// getUid.
			if (u != null) {
				String uid = SharedPreferencesTools.getValue(
						BaoLiaoDetialActivity.this, "uid", "uid");
				boolean flag = server.postComment(commentStr, newID, u
						.getNickname().toString(), uid, u.getUid());
				if (flag) {
					b.putInt("state", 7);
				} else {
					b.putInt("state", 8);
				}
			} else {
				b.putInt("state", 8);
			}
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
