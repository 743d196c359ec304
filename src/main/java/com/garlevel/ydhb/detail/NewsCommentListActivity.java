/*
 * Shows a paged list of comments for one news item and lets a logged-in user post a new comment.
 * LoadDataTask fetches pages of count comments from NewsCommentServer after the cursor startid and
 * appends them to cList, which the adapter displays. Pull-to-refresh resets startid to -1 so the
 * next page replaces the list. Posting runs from the click listener's dialog to the handler (what
 * 6), which starts a PostComment thread; its result comes back to the same handler as what 7 and
 * is shown as a toast.
 */
package com.garlevel.ydhb.detail;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.adapter.NewsCommentListAdapter;
import com.garlevel.domain.Comment;
import com.garlevel.domain.Member;
import com.garlevel.server.NewsCommentServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.user.LoginActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表页面
 */
public class NewsCommentListActivity extends Activity implements
		XListView.IXListViewListener {
	Button backButton;
	XListView listView;
	NewsCommentListAdapter adapter;
	List<Comment> cList = new ArrayList<Comment>();
	/**
	 * Paging cursor: -1 means start from the beginning; after each successful load it holds the id
	 * of the last comment in cList, which the next request starts after.
	 */
	int startid = -1;
	/**
	 * Page size sent with every list request.
	 */
	int count = 10;
	int newsid;
	Handler handler;
	ProgressDialog dialog;

	int accessComment;

	ImageButton writeComment;
	RelativeLayout writerCommentLayout;
	ImageView sendCommentButton;
	String commentContent;
	int mediaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore, newsid comes from the key written in onSaveInstanceState, and the logged-in
		// user is reloaded into the static PublicValue.USER.
		if (savedInstanceState != null) {
			newsid = savedInstanceState.getInt("newsID", 0);
			PublicValue.USER = Tools.getUserInfo(this);
		} else {
			newsid = getIntent().getIntExtra("newsID", 0);
		}
		// flag and mediaid are read from the intent in both cases, since only newsID is saved in
		// the bundle.
		accessComment = getIntent().getIntExtra("flag", 1);
		mediaid = getIntent().getIntExtra("mediaid", 0);
		setContentView(R.layout.news_comment_list);
		listView = (XListView) findViewById(R.id.news_comment_list_view);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		adapter = new NewsCommentListAdapter(this, cList);
		listView.setAdapter(adapter);
		backButton = (Button) findViewById(R.id.back);
		writeComment = (ImageButton) findViewById(R.id.writeComment);
		writeComment.setOnClickListener(new OnClickView());
		writerCommentLayout = (RelativeLayout) findViewById(R.id.writerCommentLayout);
		sendCommentButton = (ImageView) findViewById(R.id.sendCommentButton);
		sendCommentButton.setOnClickListener(new OnClickView());
		backButton.setOnClickListener(new OnClickView());

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, whatever its code, first stops the list's refresh and load-more
				// indicators.
				stopGetData();
				switch (msg.what) {
				case 5: // 未登錄
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					break;
				case 6: // 发送评论
					new PostComment().start();
					break;
				case 7: // 发送评论返回bool
					boolean flag = msg.getData().getBoolean("state");
					if (flag) {
						// 成功
						Toast.makeText(NewsCommentListActivity.this, "跟帖成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 失败
						Toast.makeText(NewsCommentListActivity.this, "跟帖失败", Toast.LENGTH_SHORT)
								.show();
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
		// The first page is loaded only while the list is empty, so coming back to this activity
		// (for example from LoginActivity) keeps the comments already shown.
		if (cList == null || cList.size() <= 0) {
			new LoadDataTask().execute(100);
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting the cursor makes onPostExecute clear cList before adding, so a refresh
		// replaces the list instead of appending to it.
		startid = -1;
		// 重新加载评论列表
		new LoadDataTask().execute(100);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// 加载更多评论
		new LoadDataTask().execute(100);
	}

	public void stopGetData() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Holds the page fetched in doInBackground for onPostExecute to read, because the task only
	 * returns an Integer code.
	 */
	List<Comment> temp;

	/**
	 * 获取数据的异步线程 返回打包的结果
	 */
	private class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// Disabled while loading and re-enabled in onPostExecute for every result code.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Result codes: -1 when the fetch returned null or threw, 0 for an empty page, 1 when
			// comments arrived.
			int ret = -1;
			try {
				temp = new NewsCommentServer().getCommentList(newsid, startid,
						count);
				if (temp == null) {
					ret = -1;// 获取失败
				} else if (temp.size() <= 0) {
					ret = 0;// 未获取到更多数据
				} else {
					ret = 1;// 成功
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:
				Toast.makeText(NewsCommentListActivity.this.getApplicationContext(),
						R.string.getDataFial, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(NewsCommentListActivity.this.getApplicationContext(),
						R.string.noMoreData, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// startid <= 0 marks a first load or a refresh; for example, after onRefresh
				// startid is -1, so the old comments are cleared before the new page is added.
				if (startid <= 0) {
					cList.clear();
					adapter.notifyDataSetChanged();
				}
				cList.addAll(temp);
				adapter.notifyDataSetChanged();
				// The last comment's id becomes the next cursor; for example, if the last loaded
				// comment has id 57, the next onLoadMore asks for comments after 57.
				startid = cList.get(cList.size() - 1).getId();
				break;
			}

			listView.setEnabled(true);
			stopGetData();

		}
	}

	class OnClickView implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The write icon and the send button share one flow: open login when no user is set,
			// otherwise show an input dialog.
			if (v == writeComment | v == sendCommentButton) {
				if (PublicValue.USER == null) {
					// 未登陆
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					// 弹出评论框

					final EditText inputServer = new EditText(
							getApplicationContext());
					inputServer.setFocusable(true);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							NewsCommentListActivity.this);
					builder.setTitle("写跟帖").setIcon(R.drawable.img_write)
							.setView(inputServer)
							.setNegativeButton("取消", null);
					builder.setPositiveButton("提交",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Message msg = new Message();
									// Login is checked again at submit time: with no user, what 5
									// opens LoginActivity; otherwise the text is stored in
									// commentContent for PostComment to read, and what 6 is sent.
									if (PublicValue.USER == null) {
										msg.what = 5;
									} else {
										msg.what = 6;
										commentContent = inputServer.getText()
												.toString();
									}
									handler.sendMessage(msg);
								}
							});
					builder.show();

				}
			} else if (v == backButton) {
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only newsid survives recreation; onCreate reads it back under the same key.
		outState.putInt("newsID", newsid);
	}

	class PostComment extends Thread {
		@Override
		public void run() {
			NewsCommentServer server = new NewsCommentServer();
			// Runs off the UI thread and needs PublicValue.USER with a uid and a nickname, which
			// the dialog checked before sending what 6.
			Member user = PublicValue.USER;
			SharedPreferencesTools.getValue(
					NewsCommentListActivity.this, "uid", "uid");
			boolean flag = server.postComment(commentContent, newsid, user
					.getUid().intValue(), user.getNickname().toString(), mediaid);
			// 发送消息通知完成发送跟帖信息
			Message msg = new Message();
			// The outcome goes back as what 7, with "state" in the bundle, so the toast is shown
			// on the handler's thread.
			msg.what = 7;
			Bundle bundle = new Bundle();
			bundle.putBoolean("state", flag);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
