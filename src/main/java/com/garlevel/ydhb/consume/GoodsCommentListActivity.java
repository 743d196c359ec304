/*
 * Shows the comments of one goods item as a paged list with pull-to-refresh and load-more. The
 * item id gid comes from the intent, or from saved state after recreation. startid is the paging
 * cursor: -1 asks from the start, and after each non-empty page it becomes the id of the last
 * comment held. Each LoadData task disables the list and fetches comments off the main thread with
 * a count of 10. It then reports failure or no more data by toast, or appends the page, and always
 * stops both loading indicators and re-enables the list.
 */
package com.garlevel.ydhb.consume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.adapter.GoodsCommentListAdapter;
import com.garlevel.domain.GoodsComment;
import com.garlevel.server.GoodsServer;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
 * 商品评论列表页面
 */
public class GoodsCommentListActivity extends Activity implements
		XListView.IXListViewListener {
	List<GoodsComment> list = new ArrayList<GoodsComment>();
	GoodsCommentListAdapter adapter;
	XListView listView;
	Button backBtn;
	Handler handler;
	int startid = -1;
	/**
	 * Lets onStart trigger only the first load; later restarts keep the current list.
	 */
	boolean isFristLoad = true;
	int gid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment_list);
		if (savedInstanceState != null) {
			gid = savedInstanceState.getInt("gid");
		} else {
			gid = this.getIntent().getExtras().getInt("gid", 0);
		}

		backBtn = (Button) findViewById(R.id.back);
		listView = (XListView) findViewById(R.id.list);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		adapter = new GoodsCommentListAdapter(this, list);
		listView.setAdapter(adapter);
		rigestEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so gid survives recreation; onCreate prefers the saved value over the intent
		// extra.
		outState.putInt("gid", gid);
	}

	/**
	 * 注册事件
	 */
	private void rigestEvent() {
		backBtn.setOnClickListener(new Click());
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFristLoad) {
			new LoadData().execute(100);
			isFristLoad = false;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor makes the next successful page replace the list instead of
		// appending to it.
		startid = -1;
		new LoadData().execute(100);
	}

	@Override
	public void onLoadMore() {
		new LoadData().execute(100);
	}

	public void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 点击监听事件
	 */
	@SuppressLint("HandlerLeak")
	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
			}
		}

	}

	/**
	 * 异步线程加载数据
	 */
	private class LoadData extends AsyncTask<Object, Integer, Integer> {
		List<GoodsComment> tempList = null;

		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			// Stays -1 on a null list or a JSONException, which onPostExecute shows as a failure
			// toast.
			int ret = -1;
			try {
				GoodsServer server = new GoodsServer();
				tempList = server.getCommentList(startid, 10, gid);
				if (tempList == null) {
					ret = -1;
				} else {
					if (tempList.size() <= 0) {
						ret = 0;
					} else {
						ret = 1;
					}
				}
			} catch (JSONException e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				switch (result) {
				case -1:
					Toast.makeText(getApplicationContext(),
							R.string.getDataFial, Toast.LENGTH_LONG).show();
					break;
				case 0:
					Toast.makeText(getApplicationContext(), R.string.noMoreData,
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					// Only a first page or a refresh clears the list, and only once new data has
					// arrived, so a failed refresh leaves the old comments shown.
					if (startid <= 0) {
						list.clear();
						adapter.notifyDataSetChanged();
					}

					list.addAll(tempList);
					adapter.notifyDataSetChanged();

					// Example: if the page ends with a comment whose id is 57, the next load-more
					// passes 57 as startid.
					startid = list.get(list.size() - 1).getId();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception while updating is logged, and the finally block still stops the
				// loading indicators.
				Tools.debugLog(e.getMessage());
			}
			finally{
				stopLoad();
				listView.setEnabled(true);
			}
		}

	}
}
