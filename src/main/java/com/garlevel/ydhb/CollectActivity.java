/*
 * Lists the user's saved news from local storage, ten entries per page, in a pull-to-refresh list.
 * A shared GetData runnable reads the current page on a new background thread and posts the rows
 * with a ret code and the page it read. MyHandler, on the UI thread, merges the rows into the
 * list, advances page and creates or notifies the adapter. onStart and pull-to-refresh reset page
 * to 1, so returning from the delete screen reloads from the start, while load-more continues from
 * the current page. The options menu opens DeleteCollectActivity.
 */
package com.garlevel.ydhb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.adapter.CollectAdapter;
import com.garlevel.tools.SqlHleper;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity implements XListView.IXListViewListener {
	LinearLayout backBtn;
	List<Object> list;
	XListView listview;
	CollectAdapter adapter;
	/**
	 * The next page to load, starting at 1; only the handler moves it forward, and only after a
	 * non-empty result.
	 */
	int page = 1;
	/**
	 * One runnable instance is shared by every load thread; each run reads page at the moment it
	 * starts.
	 */
	GetData getData=new GetData();
	Handler handler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		backBtn = (LinearLayout) this.findViewById(R.id.back);
		listview = (XListView) this.findViewById(R.id.listView);

		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		list = new ArrayList<Object>();

		addEvent();
	}
	@Override
	protected void onStart() {
		super.onStart();
		page=1;
		new Thread(getData).start();
	}

	private void addEvent() {
		backBtn.setOnClickListener(new Click());
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
			}
		}

	}
	@Override
	public void onRefresh() {
		page = 1;
		new Thread(getData).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(getData).start();
	}
	public void stop() {
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is what onOptionsItemSelected matches to open the delete screen.
		menu.add(0, 2, 0, "删除");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			Intent intent = new Intent(CollectActivity.this, DeleteCollectActivity.class);
			CollectActivity.this.startActivity(intent);
			break;

		default:
			break;
		}
		return true;
	}
	
	class GetData implements Runnable{
		@Override
		public void run() {
			SqlHleper hleper = new SqlHleper();
			// Reads 10 entries for the current page; page only advances in the handler after a
			// non-empty result. The page read is sent on, so the handler can tell a stale load.
			int loading = page;
			List<Object> temp = hleper.getNewsList(CollectActivity.this,loading,10);
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			b.putInt("page", loading);
			msg.setData(b);
			if (temp == null) {
				// ret codes: 0 for a null result from the database helper, 1 for rows, 2 for an
				// empty page.
				b.putInt("ret", 0);
			}else if (temp.size() == 0) {
				b.putInt("ret", 2);
			}else {
				b.putInt("ret", 1);
				// The rows are added by the handler, on the UI thread that the adapter reads from.
				msg.obj = temp;
			}
			handler.sendMessage(msg);
		}
		
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1:
				// Both the refresh and load-more indicators stop on every result, including stale
				// ones that are dropped below.
				stop();
				// Loads that overlap (a pull while the first load runs) read the same page; only
				// the first to arrive is shown, the others would add the same rows again.
				if (b.getInt("page") != page) {
					break;
				}
				switch (b.getInt("ret")) {
				case 0:
					Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// A page 1 result replaces the list instead of appending, so a refresh does
					// not duplicate rows that are already shown.
					if (page == 1) {
						list.clear();
					}
					list.addAll((List<Object>) msg.obj);
					// For example, page 1 with 10 rows sets page to 2; page 2 with 3 rows appends
					// them and sets page to 3; a later empty read takes case 2 and leaves page at
					// 3.
					page++;
					if (adapter == null) {
						adapter = new CollectAdapter(CollectActivity.this, list);
						listview.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// An empty first page means nothing is saved, so the list is cleared and the
					// adapter is still attached or notified, which removes rows left from before a
					// deletion.
					if (page == 1) {
						list.clear();
						if (adapter == null) {
							adapter = new CollectAdapter(CollectActivity.this, list);
							listview.setAdapter(adapter);
						}else {
							adapter.notifyDataSetChanged();
						}
					}
					Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		}
}
