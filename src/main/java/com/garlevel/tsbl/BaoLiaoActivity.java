/*
 * Shows a pull-to-refresh list of tip-off entries with a keyword search, and opens detail, submit
 * and own-list screens from it. On the first onStart the list is filled from a JSON cache in
 * SharedPreferences and then refreshed from the server. Refresh and load-more either run
 * LoadDataTask, which pages through the feed using startid as an offset, or LoadSearchData, which
 * replaces the list with the keyword results. Both tasks write into the one list the adapter holds
 * and end by stopping the list view's refresh and load-more indicators. The isSearch flag, set by
 * the search button, picks which task runs.
 */
package com.garlevel.tsbl;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.UI.XListView;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.garlevel.ydhb.user.LoginActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaoLiaoActivity extends FragmentActivity implements XListView.IXListViewListener{
	XListView listView;
	LinearLayout back;
	Button yao_btn,my_btn;
	EditText key_edit;
	ImageView key_search;
	TextView baoliao_num;
	BaoLiaoAdapter adapter;
	/**
	 * Server access object shared by both tasks; its calls run on the AsyncTask worker threads.
	 */
	BaoLiaoServer server = new BaoLiaoServer();
	LoadDataTask task;
	//时间标志位，记录上次更新时间 
	long flushTime = 0;
	//加载列表
	List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
	//是否搜索功能
	boolean isSearch = false;
	//检索一次一定后面没有其他数据
	LoadSearchData searchTask;
	//从头开始刷新数据,或者加载更多
	int startid;
	/**
	 * Loading dialog shown when the search button is pressed and cancelled in either task's
	 * onPostExecute.
	 */
	Dialog dialog;
	Typeface typeface;
	//是否第一次进入
	boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		typeface = Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		
		setContentView(R.layout.baoliao_activity);
		yao_btn = (Button) findViewById(R.id.yao_btn);
		my_btn = (Button) findViewById(R.id.my_btn);
		dialog = MyDialog.createLoadingDialog(BaoLiaoActivity.this, "数据加载中...");
		
		listView = (XListView) findViewById(R.id.baoliao_list);
		back = (LinearLayout) findViewById(R.id.back);
		key_edit = (EditText) findViewById(R.id.key_edit);
		key_search = (ImageView) findViewById(R.id.key_search);
		baoliao_num = (TextView) findViewById(R.id.baoliao_num);
		
		key_edit.setTypeface(typeface);
		baoliao_num.setTypeface(typeface);
		
		// The adapter keeps this same list instance, so every later change to list must be
		// followed by notifyDataSetChanged to show up.
		adapter = new BaoLiaoAdapter(this, list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new onClick());
		
		back.setOnClickListener(new Click());
		key_search.setOnClickListener(new Click());
		yao_btn.setOnClickListener(new Click());
		my_btn.setOnClickListener(new Click());
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs only on the first start: cached rows appear at once, then a network refresh
		// replaces them when it returns rows.
		if(isFirst) {
			flushTime = new Date().getTime();
			getCacheData(); 
			onRefresh(); 
			isFirst = false;
		}
	}
	
	@Override
	public void onRefresh() {
		// A value of -1 tells LoadDataTask to fetch from the top and replace the list instead of
		// appending.
		startid = -1;
		long tempTime = new Date().getTime();
		// The previous and current refresh times go to Tools.getTimeInterval, and its text is
		// shown as the list's refresh time.
		String notice = Tools.getTimeInterval(flushTime, tempTime); 
		
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		
		if(!isSearch) {
			task = new LoadDataTask();
			task.execute();
		} else {
			if(startid == -1) {
				searchTask = new LoadSearchData(); 
				searchTask.execute();
			} else {
				listView.stopRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// With rows present, the next page starts at the current row count; for an empty list
		// startid keeps its old value.
		if(list != null && list.size() > 0) {
			startid = list.size();
		}
		
		if(!isSearch) {
			task = new LoadDataTask();
			task.execute();
		} else {
			// In search mode load-more only reruns the search when startid is -1; otherwise it
			// just stops the footer indicator.
			if(startid == -1) {
				searchTask = new LoadSearchData(); 
				searchTask.execute();
			}else {
				listView.stopLoadMore();
			}
		}
	}
	
	public void stopLoadOrRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Only the feed task is cancelled here; cancel(true) makes it go through onCancelled.
			if(task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}
	}
	
	class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == back) {
				finish();
			}
			if(v == key_search) {
				String key = key_edit.getText().toString();
				dialog.show();
				// A blank key leaves search mode, so the refresh reloads the normal feed.
				if(key != null && !key.equals("")) {
					startid = -1;
					isSearch = true;
					onRefresh();
				} else {
					isSearch = false;
					onRefresh();
				}
			}
			if(v == yao_btn) {
				// With no logged-in user the login screen opens and this screen stays; with one,
				// the target screen opens and this one finishes.
				if(PublicValue.USER == null) {
					Intent intent = new Intent(BaoLiaoActivity.this,LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BaoLiaoActivity.this,YaoBaoLiaoActivity.class);
					startActivity(intent);
					finish();
				}
			}
			if(v == my_btn) {
				if(PublicValue.USER == null) {
					Intent intent = new Intent(BaoLiaoActivity.this,LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BaoLiaoActivity.this,MyBaoLiaoActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		
	}
	
	class onClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(BaoLiaoActivity.this,BaoLiaoDetialActivity.class);
			// List entry index is position minus one, so list row 0 is clicked as position 1.
			intent.putExtra("newID", list.get(position-1).getId());
			intent.putExtra("flag", list.get(position-1).getFlag());
			// The date is passed only when ptime has more than 10 characters, so the substrings at
			// 0-4, 5-7 and 8-10 cannot run past its end.
			if(list.get(position-1).getPtime() != null && list.get(position-1).getPtime().length() > 10) {
				String year = list.get(position-1).getPtime().substring(0, 4);
				String month = list.get(position-1).getPtime().substring(5, 7);
				String day = list.get(position-1).getPtime().substring(8, 10);
				String dateStr = year+"/"+month+"/"+day;
				intent.putExtra("dateStr", dateStr);
			}
			startActivity(intent);
		}
		
	}
	
	/**
	 * 获取缓存数据
	 */
	public void getCacheData() {
		// Reads the JSON array string saved by LoadDataTask after a top-of-feed refresh; a missing
		// or empty value leaves the list untouched.
		String result= SharedPreferencesTools.getValue(BaoLiaoActivity.this,"baoliao","baoliao");
		if(result!=null && !result.equals("")) {
			BaoLiaoBean baoliao = null;
			 Gson gson = new Gson(); 
			 try {
				 JSONArray json = new JSONArray(result);
				 for(int i=0;i<json.length();i++) {
					 // Each array element is parsed on its own and null results are skipped; a
					 // JSONException stops the loop, keeping rows added so far.
					 baoliao = gson.fromJson(json.getString(i), BaoLiaoBean.class);
					 if(baoliao != null) {
						 list.add(baoliao);
					 }
				 }
				 
				 adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class LoadDataTask extends AsyncTask<Object, Integer, Integer>{
		//加载临时数据列表
		// This task's own rows, so a refresh, a load-more and a search running together never
		// take or clear each other's.
		List<BaoLiaoBean> tempList;

		@Override
		protected void onPreExecute() {
			// Disables the list view until onPostExecute or onCancelled enables it again.
			listView.setEnabled(false);
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			int ret = 0;
			
			// tempList is filled on the worker thread and read in onPostExecute.
			tempList = server.getBaoLiaoBean(startid,7);
			// Result codes for onPostExecute: -1 when the server call returns null, 0 for an empty
			// page, 1 when rows came back.
			if(tempList == null) {
				ret = -1;
			} else {
				if(tempList.size()<=0) {
					ret = 0;
				} else {
					ret = 1;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.cancel();
			}

			// Code -1 shows nothing and code 0 shows a no-more-data toast; in both the list is
			// left as it was.
			switch (result) {
			case -1:
				break;

			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据",Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				// A top-of-feed load clears the list and caches only this first page, which
				// getCacheData reads on the next launch.
				if(startid == -1) {
					if(list != null){
						list.clear();
						adapter.notifyDataSetChanged();
					}
					
					Gson gson = new Gson();  
					String str = gson.toJson(tempList);  
					SharedPreferencesTools.setValue(BaoLiaoActivity.this, "baoliao", str,"baoliao");
				}
				
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				// Moves the offset to the new row count, so a following load-more continues after
				// the last row.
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
	
	class LoadSearchData extends AsyncTask<Object, Integer, Integer>{
		// This task's own rows, as in LoadDataTask.
		List<BaoLiaoBean> tempList;
		
		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int ret = 0;
			String key = key_edit.getText().toString();
			
			// The whole result set for the key comes back in this one call; startid is not sent.
			tempList = server.getKeyBaoLiao(key);
			if(tempList == null) {
				ret = -1;
			} else {
				if(tempList.size()<=0) {
					ret = 0;
				} else {
					ret = 1;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.cancel();
			}

			switch (result) {
			case -1:
				break;

			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据",Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				// Search results replace the list and are not cached. For 5 results startid
				// becomes 4; onLoadMore then sets it to 5, and since neither is -1 it only stops
				// the footer.
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				
				//检索结果一次取完，之后上拉加载更多不再请求
				startid = list.size()-1;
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
}
