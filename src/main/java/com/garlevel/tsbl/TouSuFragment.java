/*
 * Lists complaints in a pull-to-refresh XListView backed by the shared list and TouSuAdapter. On
 * first start it shows the page cached in SharedPreferences, then refreshes. Refresh and load-more
 * run LoadDataTask, or LoadSearchData when a search key is active; both fetch through TouSuServer
 * off the main thread and merge results into list on the main thread. startid is the shared paging
 * cursor: -1 means replace the list, otherwise it holds the count already shown. Tapping a row
 * opens TouSuDetailActivity with that row's number and type.
 */
package com.garlevel.tsbl;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.UI.XListView;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TouSuFragment extends Fragment implements XListView.IXListViewListener{

	TouSuServer server = new TouSuServer();
	Typeface typeface;
	// 上次刷新时间
	long flushTime = 0;
	Dialog dialog;

	List<TouSuBean> list = new ArrayList<TouSuBean>();
	XListView listView;
	TouSuAdapter adapter;
	LoadDataTask task;
	TextView textView;
	ImageView back;
	ImageView key_search;
	EditText key_edit;
	// 起始位置
	int startid;

	boolean isSearch = false;
	// 加载搜索内容
	LoadSearchData searchTask;

	/**
	 * Makes onStart load data only once, so returning to the fragment keeps the current rows.
	 */
	boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				SystemDataForApp.FONT_STYLE);
		View view = inflater.inflate(R.layout.baoliao_community, null);
		dialog = MyDialog.createLoadingDialog(getActivity(), "数据加载中...");
		listView = (XListView) view.findViewById(R.id.baoliao_list);
		textView = (TextView) view.findViewById(R.id.editText1);
		back = (ImageView) view.findViewById(R.id.back);
		key_search = (ImageView) view.findViewById(R.id.key_search);
		key_edit = (EditText) view.findViewById(R.id.key_edit);
		textView.setTypeface(typeface);
		key_edit.setTypeface(typeface);
		textView.setText("投诉社区");
		adapter = new TouSuAdapter(getActivity(), list);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new onClick());

		back.setOnClickListener(new Click());
		key_search.setOnClickListener(new Click());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isFirst) {
			// flushTime is set to now first, so the first refresh notice measures an interval of
			// zero.
			flushTime = new Date().getTime();
			getCacheData();
			onRefresh();
			isFirst = false;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// -1 marks a full reload. The notice covers the time from the previous flushTime to now,
		// for example a last refresh three minutes earlier.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		if (!isSearch) {
			task = new LoadDataTask();
			task.execute();
		} else {
			// startid was just set to -1, so a refresh in search mode always starts a new search.
			if (startid == -1) {
				searchTask = new LoadSearchData();
				searchTask.execute();
			} else {
				listView.stopRefresh();
			}
		}
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		if (list != null && list.size() > 0) {
			// The cursor becomes the number of rows shown; for example, 14 rows give startid 14.
			// An empty list keeps the previous value.
			startid = list.size();
		}
		if (!isSearch) {
			task = new LoadDataTask();
			task.execute();
		} else {
			// Search results arrive in one batch and end with startid equal to the list size, so
			// load-more while searching only stops the footer unless the list is still empty at
			// -1.
			if (startid == -1) {
				searchTask = new LoadSearchData();
				searchTask.execute();
			} else {
				listView.stopLoadMore();
			}
		}
	}

	// 停止刷新和加载更多
	public void stopLoadOrRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the list task is cancelled here; its onCancelled resets the refresh and load-more
		// footers.
		try {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}
	}

	public void getCacheData() {
		// Reads the JSON array that LoadDataTask saved under "tousu" from its last full reload.
		// Empty or missing data leaves the list as it is, and malformed JSON is only logged.
		String result = SharedPreferencesTools.getValue(getActivity(),
				"tousu", "tousu");
		if (result != null && !result.equals("")) {
			try {
				JSONArray json = new JSONArray(result);
				Gson gson = new Gson();
				TouSuBean tousu = null;
				for (int i = 0; i < json.length(); i++) {
					tousu = gson.fromJson(json.getString(i), TouSuBean.class);
					if (tousu != null && !tousu.equals("")) {
						list.add(tousu);
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == back) {
				getActivity().finish();
			}
			if (v == key_search) {
				String key = key_edit.getText().toString();
				// Closed later by whichever task's onPostExecute runs.
				dialog.show();
				if (key != null && !key.equals("")) {
					startid = -1;
					isSearch = true;
					onRefresh();
				} else {
					// An empty key leaves search mode and reloads the normal list from the start.
					isSearch = false;
					onRefresh();
				}
			}
		}

	}

	class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		// This task's own rows, so a refresh, a load-more and a search running together never
		// take or clear each other's.
		List<TouSuBean> tempList;

		@Override
		protected void onPreExecute() {
			// The list is disabled for the whole fetch and enabled again in onPostExecute or
			// onCancelled.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int ret = 0;
			// Passes the cursor and 7 to the server. A null reply maps to -1, an empty list to 0,
			// and rows to 1.
			tempList = server.geTouSuBeans(startid, 7);
			if (tempList == null) {
				ret = -1;
			} else if (tempList.size() <= 0) {
				ret = 0;
			} else {
				ret = 1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.cancel();
			}
			// -1 matches no case, so a failed fetch shows no toast and only stops the footers.
			switch (result) {
			case 0:
				String activityState;
				if (getActivity() == null) {
					activityState = "null";
				}else {
					activityState = "not null";
				}
				Tools.debugLog("tousuFragment    getActivity() " + "  " + activityState);
				Toast.makeText(MyApplication.getInstance(),
						"没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 缓存数据
				if (startid == -1) {
					// 清空集合
					if (list != null) {
						// On a full reload the old rows are dropped, and the fresh page is stored
						// as JSON so that getCacheData can show it on the next start. Pages
						// fetched by load-more are never cached.
						list.clear();
						adapter.notifyDataSetChanged();
						// 缓存数据
						Gson gson = new Gson();
						String str = gson.toJson(tempList);
						SharedPreferencesTools.setValue(getActivity(), "tousu",
								str, "tousu");
					}
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				// 重设startid
				startid = list.size();
				break;
			}
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}
	}

	class LoadSearchData extends AsyncTask<Object, Integer, Integer> {
		// This task's own rows, as in LoadDataTask.
		List<TouSuBean> tempList;

		@Override
		protected Integer doInBackground(Object... params) {
			int ret = 0;
			// The key is read at run time, so it reflects the edit text when the task runs, not
			// when the button was pressed.
			String key = key_edit.getText().toString();
			tempList = server.getKeyTouSu(key);
			if (tempList == null) {
				ret = -1;
			} else if (tempList.size() <= 0) {
				ret = 0;
			} else {
				ret = 1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.cancel();
			}
			switch (result) {
			case 0:
				Toast.makeText(MyApplication.getInstance(),
						"没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Results replace the list only on a fresh search (startid -1); otherwise they are
				// appended.
				if (startid == -1) {
					list.clear();
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				startid = list.size();
				break;
			}
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}
	}

	class onClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Intent i = new Intent(getActivity(), TouSuDetailActivity.class);
			// The position counts the list's header row, so position 1 maps to list index 0.
			i.putExtra("newID", list.get(position - 1).getNum());
			i.putExtra("type", list.get(position - 1).getType());
			startActivity(i);
		}
	}

}
