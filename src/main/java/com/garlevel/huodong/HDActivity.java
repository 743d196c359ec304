/*
 * Shows a pull-to-refresh list of activities fetched from HDServer and opens HDDetail for a tapped
 * row. onStart calls onRefresh, which starts a LoadData task only while the list is empty. The
 * task fetches into tempList on a background thread. Then, on the UI thread, it copies the rows
 * into list, which HDAdapter shares, and notifies the adapter. Every load path ends by stopping
 * the refresh and load-more indicators and re-enabling the list.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class HDActivity extends Activity implements XListView.IXListViewListener{

	LinearLayout backLayout;

	XListView listView;

	boolean isFirst = true;

	HDAdapter adapter;

	/**
	 * The same instance is handed to HDAdapter, so it must be changed in place with clear and
	 * addAll rather than replaced, or the adapter would keep showing the old rows.
	 */
	List<HDBean> list = new ArrayList<HDBean>();

	/**
	 * Written by doInBackground and read in onPostExecute; it is emptied once its rows are copied
	 * into list.
	 */
	List<HDBean> tempList = new ArrayList<HDBean>();

	HDServer server = new HDServer();
	
	LoadData task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd);
		backLayout = (LinearLayout) findViewById(R.id.back);
		listView = (XListView) findViewById(R.id.listview);

		adapter = new HDAdapter(this, list);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		listView.setAdapter(adapter);
		initLinstener();
	}

	/**
	 * 初始化各个控件监听器
	 */
	public void initLinstener() {

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is one above the list index, so row 1 reads list entry 0; that
				// entry's fields are passed to HDDetail as extras.
				Intent intent = new Intent(HDActivity.this, HDDetail.class);
				//获取item活动的各种信息
				int hdId = list.get(position-1).getId();
				String title = list.get(position-1).getTitle();
				String startTime =  list.get(position-1).getStarttime();
				String endTime =  list.get(position-1).getEndttime();
				String content = list.get(position-1).getContent();
				int can_join = list.get(position-1).getCan_join();
				int vote_id = list.get(position-1).getVote_id();
				
				
				intent.putExtra("hdId", hdId);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("canjoin", can_join);
				intent.putExtra("vote_id", vote_id);
				intent.putExtra("img_url", list.get(position-1).getHeadpic());
				startActivity(intent);
			}
		});

	}



	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, but onRefresh fetches only when nothing is loaded yet, so coming
		// back from the detail page keeps the current rows.
		onRefresh();
	}
	
	/**
	 * A pull to refresh with rows already shown only closes the indicator; a fetch happens only
	 * while list is null or empty.
	 */
	@Override
	public void onRefresh() {
		if (list != null && list.size() != 0) {
			stopRefreshOrLoad();
		} else {
			task = new LoadData();
			task.execute();
		}
	}

	/**
	 * Load more fetches nothing and just closes the indicator.
	 */
	@Override
	public void onLoadMore() {    
		stopRefreshOrLoad();
	}
	
	

	/**
	 * 加载数据
	 *
	 */
	class LoadData extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// Keeps the list from taking taps until onPostExecute or onCancelled re-enables it.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Maps the fetch outcome for onPostExecute: null gives -1 (request failure), an empty
			// list gives 0, and rows give 1.
			tempList = server.listActivities();
			if (tempList == null) {
				return -1;
			} else if (tempList.size() == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:
				Toast.makeText(HDActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				stopRefreshOrLoad();
				listView.setEnabled(true);
				break;
			case 0:
				Toast.makeText(HDActivity.this, "无活动项目", Toast.LENGTH_SHORT).show();
				stopRefreshOrLoad();
				listView.setEnabled(true);
				break;
			case 1:
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				stopRefreshOrLoad();
				listView.setEnabled(true);
				break;
			}
		}

		@Override
		protected void onCancelled() {
			listView.setEnabled(true);
			stopRefreshOrLoad();
		}

	}

	/**
	 * Stops both indicators, since the same call ends either a refresh or a load more.
	 */
	public void stopRefreshOrLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

}
