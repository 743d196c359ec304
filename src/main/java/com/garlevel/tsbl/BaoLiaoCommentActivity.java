/*
 * Shows a paged, pull-to-refresh list of comments for one item (newID) and lets a logged-in user
 * add a comment. LoadDataTask fetches the page after startid and passes it to the UI thread
 * through the shared temp field. It then appends the page to cList, the same list the adapter
 * displays. Posting goes from a dialog click to a handler message, then to a PostComment thread,
 * then to a second handler message whose toast reports the outcome. The handler is built on the
 * main thread in onCreate, so every message it handles runs there, including the one sent from
 * PostComment.
 */
package com.garlevel.tsbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.XListView;
import com.garlevel.domain.Member;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.user.LoginActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaoLiaoCommentActivity extends Activity implements XListView.IXListViewListener {
	// 上一个页面传递过来的新闻ID
	int newID;
	// 是否可以跟帖的标志位
	int accessComment;
	XListView listView;
	BaoLiaoCommentAdapter adapter;
	ImageView backButton;// 后退按钮
	ImageButton writeComment;// 写跟帖
	RelativeLayout writerCommentLayout;// 写跟帖布局
	ImageView sendCommentButton;// 发表评论按钮
	Handler handler;
	ProgressDialog dialog;
	// 报料评论对象集合
	List<BaoLiaoComment> cList = new ArrayList<BaoLiaoComment>();
	// 从哪条记录开始，全部开始传递－1，第一次也是-1
	int startid = -1;
	// 数据limit长度
	int count = 10;
	/**
	 * Result of the latest page fetch: written by LoadDataTask.doInBackground and read by
	 * onPostExecute. Null means the fetch or parse failed.
	 */
	List<BaoLiaoComment> temp;

	/**
	 * Set by the dialog's submit button just before message 6 is sent, and read by PostComment, so
	 * it holds the latest submitted text.
	 */
	String commentContent;// 评论内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored, newID comes from onSaveInstanceState and PublicValue.USER is reloaded
		// through Tools.getUserInfo; a fresh start takes the ID from the launching intent,
		// defaulting to 0.
		if (savedInstanceState != null) {
			newID = savedInstanceState.getInt("newsID", 0);
			PublicValue.USER = Tools.getUserInfo(BaoLiaoCommentActivity.this);
		} else {
			newID = getIntent().getIntExtra("newsID", 0);
		}
		// 获取跟帖标志位
		accessComment = getIntent().getIntExtra("flag", 1);
		setContentView(R.layout.baoliao_comment_list);
		listView = (XListView) findViewById(R.id.news_comment_list_view);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		adapter = new BaoLiaoCommentAdapter(BaoLiaoCommentActivity.this, cList);
		listView.setAdapter(adapter);
		backButton = (ImageView) findViewById(R.id.back);
		writeComment = (ImageButton) findViewById(R.id.writeComment);
		writeComment.setOnClickListener(new OnClickView());
		writerCommentLayout = (RelativeLayout) findViewById(R.id.writerCommentLayout);
		sendCommentButton = (ImageView) findViewById(R.id.sendCommentButton);
		sendCommentButton.setOnClickListener(new OnClickView());
		backButton.setOnClickListener(new OnClickView());
		// Every message first ends any refresh or load-more animation. what 5 opens login, 6
		// starts the post thread, and 7 toasts the post result from its "state" boolean.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopGetData();
				Bundle b = msg.getData();
				switch (msg.what) {
				case 5:
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					BaoLiaoCommentActivity.this.startActivity(intent);
					break;
				case 6:
					PostComment comment = new PostComment();
					comment.start();
					break;
				case 7:
					boolean flag = b.getBoolean("state");
					if (flag) {
						Toast.makeText(BaoLiaoCommentActivity.this, "跟帖成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BaoLiaoCommentActivity.this, "跟帖失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads only while the list is still empty, so returning from login or another screen
		// keeps the pages already shown.
		if (cList == null || cList.size() <= 0) {
			new LoadDataTask().execute(100);
		}
	}

	@Override
	public void onRefresh() {// 刷新数据 以及下拉刷新的时候运行的代码
		// Resetting startid to -1 makes the next request a first page, and onPostExecute then
		// clears the old rows before adding it.
		startid = -1;
		new LoadDataTask().execute(100);

	}

	@Override
	public void onLoadMore() {// 上拉加载的时候运行的代码
		// Keeps the current startid, so the request asks for the page after the last loaded
		// comment.
		new LoadDataTask().execute(100);

	}

	/**
	 * @describe 数据加载库
	 * 
	 */
	private class LoadDataTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Stays -1 if anything throws, so a half-parsed page is reported as a failure, not as
			// data.
			int ret = -1;
			// 清除上次的结果，避免请求失败时重复添加旧数据
			temp = null;
			try {
				BaoLiaoServer server = new BaoLiaoServer();
				String result = server.getComment(newID, startid, count);
				if (result != null && !result.equals("")) {
					JSONObject json = new JSONObject(result);
					// Only a response whose "ret" is 1 creates temp; an empty body or any other
					// ret leaves temp null, giving -1.
					if (json.getInt("ret") == 1) {
						JSONArray array = json.getJSONArray("data");
						temp = new ArrayList<BaoLiaoComment>();
						Gson gson = new Gson();
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								BaoLiaoComment comment = gson.fromJson(
										array.getString(i), BaoLiaoComment.class);
								if (comment != null && !comment.equals(""))
									temp.add(comment);
							}
						}
					}
				}
				// -1 means failure, 0 means the server returned an empty page, and 1 means new
				// comments are in temp.
				if (temp == null) {
					ret = -1;
				} else if (temp.size() <= 0) {
					ret = 0;
				} else {
					ret = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				// A startid of -1 marks a first page or refresh, so existing rows are replaced
				// rather than appended to.
				if (startid <= 0) {
					cList.clear();
					adapter.notifyDataSetChanged();
				}
				cList.addAll(temp);
				adapter.notifyDataSetChanged();
				// The next request continues after the last comment; for example, a page ending
				// with id 57 sets startid to 57 for the following onLoadMore.
				startid = cList.get(cList.size() - 1).getId();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), R.string.noMoreData,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getApplicationContext(), R.string.getDataFial,
						Toast.LENGTH_SHORT).show();
				break;
			}
			listView.setEnabled(true);
			stopGetData();
		}
	}

	public void stopGetData() {
		listView.stopLoadMore();
		listView.stopRefresh();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("newsID", newID);

	}

	/**
	 * 控件点击事件
	 * 
	 * 
	 */
	class OnClickView implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 写跟帖
			if (v == writeComment || v == sendCommentButton) {
				if (PublicValue.USER == null) {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					BaoLiaoCommentActivity.this.startActivity(intent);
				} else {
					final EditText inputServer = new EditText(
							getApplicationContext());
					inputServer.setFocusable(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BaoLiaoCommentActivity.this);
					builder.setTitle("写跟帖").setIcon(R.drawable.img_write)
							.setView(inputServer)
							.setNegativeButton("取消", null);
					builder.setPositiveButton("提交",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Message message = new Message();
									// The user is checked again at submit time; if it is gone, the
									// handler opens login instead of posting.
									if (PublicValue.USER == null) {
										message.what = 5;
									} else {
										message.what = 6;
										commentContent = inputServer.getText()
												.toString();
									}
									handler.sendMessage(message);
								}
							});
					builder.show();
				}
			} else if (v == backButton) {// 返回
				finish();
			}
		}

	}

	class PostComment extends Thread {
		@Override
		public void run() {
			Member u = PublicValue.USER;
			Message msg = new Message();
			msg.what = 7;
			// Runs off the main thread. The && short-circuits, so no request is made without a
			// user, and either way message 7 carries the boolean back to the handler.
			msg.getData().putBoolean("state", u != null && new BaoLiaoServer().postComment(commentContent, newID,
					u.getNickname(), SharedPreferencesTools.getValue(BaoLiaoCommentActivity.this, "uid", "uid"), u.getUid()));
			handler.sendMessage(msg);
		}
	}
}
