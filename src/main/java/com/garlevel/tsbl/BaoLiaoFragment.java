/*
 * Shows a pull-to-refresh list of BaoLiaoBean rows fetched in pages of seven from BaoLiaoServer,
 * with a keyword search that replaces the list with search results. onStart first fills the list
 * from a SharedPreferences cache and then refreshes. Refresh and load-more start a LoadDataTask or
 * a LoadSearchData, whose onPostExecute merges rows on the main thread and stops the list's
 * indicators. The list, startid and isSearch fields are the state these tasks and listeners share:
 * startid -1 marks a first page, and isSearch decides which task a pull starts. Tapping a row
 * opens BaoLiaoDetialActivity for it.
 */
package com.garlevel.tsbl;

import android.annotation.SuppressLint;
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

/**
 * 曝料首页
 */
@SuppressLint("ValidFragment")
public class BaoLiaoFragment extends Fragment implements
		XListView.IXListViewListener {

	BaoLiaoServer server = new BaoLiaoServer();
	ImageView back;
	EditText key_edit;
	ImageView key_search;
	/**
	 * Time of the last refresh in milliseconds; onRefresh shows the time since then as the list's
	 * refresh label, then sets it to now.
	 */
	long flushTime = 0;
	XListView listView;
	BaoLiaoAdapter adapter;
	/**
	 * Handed to the adapter in onCreateView; every change to it below is followed by
	 * notifyDataSetChanged.
	 */
	List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
	Dialog dialog;
	TextView baoliao_num;
	/**
	 * -1 asks for the first page, which replaces the list and is cached; any other value is the
	 * offset of the next page, normally the current row count.
	 */
	int startid;
	LoadDataTask task;
	LoadSearchData searchTask;
	/**
	 * True while the list holds search results; set by the search button and read by onRefresh and
	 * onLoadMore.
	 */
	boolean isSearch = false;
	Typeface typeface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				SystemDataForApp.FONT_STYLE);
		View view = inflater.inflate(R.layout.baoliao_community, null);
		// Shown by the search button and cancelled by whichever task finishes.
		dialog = MyDialog.createLoadingDialog(getActivity(), "数据加载中...");
		listView = (XListView) view.findViewById(R.id.baoliao_list);
		back = (ImageView) view.findViewById(R.id.back);
		key_edit = (EditText) view.findViewById(R.id.key_edit);
		key_search = (ImageView) view.findViewById(R.id.key_search);
		baoliao_num = (TextView) view.findViewById(R.id.baoliao_num);
		key_edit.setTypeface(typeface);
		baoliao_num.setTypeface(typeface);
		adapter = new BaoLiaoAdapter(getActivity(), list);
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
		flushTime = new Date().getTime();
		getCacheData();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for the first page.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		// In search mode a pull re-runs the search only when the list is empty; otherwise it just
		// stops the header, so the results stay.
		if (!isSearch) {
			task = new LoadDataTask();
			task.execute();
		} else {
			if (list.size() <= 0) {
				searchTask = new LoadSearchData();
				searchTask.execute();
			} else {
				listView.stopRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows already shown, e.g. 14 rows give startid 14; with an
		// empty list startid keeps its previous value.
		if (list != null && list.size() > 0) {
			startid = list.size();
		}
		if (!isSearch) {
			task = new LoadDataTask();
			task.execute();
		} else {
			// Search results are not paged: a non-empty list has just set startid to its size, so
			// only an empty list whose startid is still -1 starts a new search.
			if (startid == -1) {
				searchTask = new LoadSearchData();
				searchTask.execute();
			} else {
				listView.stopLoadMore();
			}
		}
	}

	/**
	 * Stops both the header and footer indicators, because a task does not record which pull
	 * started it.
	 */
	public void stopLoadOrRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// A cancelled task runs onCancelled instead of onPostExecute, which also stops the
			// indicators.
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}
	}

	/**
	 * 获取本地缓存新闻列表
	 */
	public void getCacheData() {
		// Reads the JSON array that LoadDataTask stores after each successful first-page load.
		String result = SharedPreferencesTools.getValue(getActivity(),
				"baoliao", "baoliao");
		// The cache only fills an empty list, so a restart keeps the rows shown (search results
		// too). A missing or empty cache leaves the list as it is; malformed JSON is logged and
		// skipped.
		if (list.isEmpty() && result != null && !result.equals("")) {
			Gson gson = new Gson();
			JSONArray json;
			try {
				json = new JSONArray(result);
				for (int i = 0; i < json.length(); i++) {
					// Each element is decoded from its own JSON string; entries that decode to
					// null are dropped.
					BaoLiaoBean baoliao = gson.fromJson(json.getString(i),
							BaoLiaoBean.class);
					if (baoliao != null) {
						list.add(baoliao);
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
			// The dialog is shown on both branches and closed by the task's onPostExecute; both
			// branches empty the list and reset startid to -1, so the task's rows replace what was
			// shown.
			if (v == key_search) {
				String key = key_edit.getText().toString();
				dialog.show();
				// A non-empty key starts a search and enters search mode; an empty key returns to
				// the plain list.
				if (key != null && !key.equals("")) {
					list.clear();
					adapter.notifyDataSetChanged();
					startid = -1;
					searchTask = new LoadSearchData();
					searchTask.execute();
					isSearch = true;
				} else {
					list.clear();
					adapter.notifyDataSetChanged();
					startid = -1;
					task = new LoadDataTask();
					task.execute();
					isSearch = false;
				}
			}
		}

	}

	class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		// This task's own rows, so a refresh, a load-more and a search running together never
		// take or clear each other's.
		List<BaoLiaoBean> tempList;

		@Override
		protected void onPreExecute() {
			// Disabled while loading; onPostExecute and onCancelled enable it again.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Reads the shared startid and asks for seven rows from there.
			tempList = server.getBaoLiaoBean(startid, 7);
			// -1 when the server call returns null, 0 for no rows, 1 for rows to show.
			int ret;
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
				Toast.makeText(MyApplication.getInstance(), "没有更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A first page replaces the list and is saved as the cache that getCacheData reads
				// on the next start.
				if (startid == -1) {
					if (list != null) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					Gson gson = new Gson();
					String str = gson.toJson(tempList);
					SharedPreferencesTools.setValue(getActivity(), "baoliao",
							str, "baoliao");
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				// e.g. 7 rows from a refresh plus 7 from a load-more give startid 14 for the next
				// page.
				startid = list.size();
				break;
			default:
				break;
			}
			// Runs for every result, including -1, which changes nothing else.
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
		List<BaoLiaoBean> tempList;

		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Reads the key from the field again, so the text present when the task runs is what
			// gets searched.
			String key = key_edit.getText().toString();
			tempList = server.getKeyBaoLiao(key);
			int ret;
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
				Toast.makeText(MyApplication.getInstance(), "没有更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Search results always replace the whole list.
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				// One less than the row count, e.g. 5 results give 4; it is never -1 here, so a
				// later load-more does not repeat the search.
				startid = list.size() - 1;
				break;
			default:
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

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					BaoLiaoDetialActivity.class);
			// The list index is position - 1, so position 1 opens the first row; the row's id and
			// flag go to the detail screen as extras.
			intent.putExtra("newID", list.get(position - 1).getId());
			intent.putExtra("flag", list.get(position - 1).getFlag());
			startActivity(intent);
		}
	}
}
