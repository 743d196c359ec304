/*
 * Lists the news items of one topic, whose id comes from the "newsID" intent extra. The first
 * onStart refreshes. Refresh and load-more both run LoadData, which fetches up to 10 items after
 * startID in the background. It then replaces or extends the list, caches a refreshed list as JSON
 * and keeps the last item's id as the next startID. Taps open a detail screen or another instance
 * of this screen, by the item's stype.
 */
package com.garlevel.ydhb.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.XListView;
import com.garlevel.adapter.NewsListAdapter;
import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.IndexTabServer;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.init.MyApplication;
import com.garlevel.ydhb.proxy.ADImageButtonProxy;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialActivity extends Activity implements XListView.IXListViewListener,
		ADImageButtonProxy {
	
	NewsListAdapter adapter;
	List<NewsPub> list;
	LoadData task;
	XListView listView;
	List<NewsPub> tempList = new ArrayList<NewsPub>();
	/**
	 * Paging cursor sent to the server; -1 means load from the top.
	 */
	int startID;
	
	private long flushTime = 0;
	boolean isFrist = true;
	NewsPub runImageNews;
	LinearLayout back;
	int newsId;
	private final String cacheKeyPrefix = "newsId_";//缓存键前缀

	public SpecialActivity() {
		list = new ArrayList<NewsPub>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_special_news);
		
		back=(LinearLayout)findViewById(R.id.back);
		listView = (XListView) findViewById(R.id.special_listview);
		back.setOnClickListener(new OnClick());
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new NewsListAdapter(this, list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClick());
		newsId=getIntent().getIntExtra("newsID", 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first onStart loads, so returning to the screen keeps the list.
		if (isFrist) {
			flushTime = new Date().getTime();
			onRefresh();
			isFrist = false;
		}
	}

	// 刷新时触发的事件
	@Override
	public void onRefresh() {
		// -1 makes onPostExecute clear the list and cache the new results.
		startID = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		task = new LoadData();
		task.execute();
	}

	// 加载更多时触发的事件
	@Override
	public void onLoadMore() {
		// With an empty list startID keeps its previous value, so load-more repeats the last
		// request.
		if (list != null && list.size() > 0) {
			startID = list.get(list.size() - 1).getId();
		}

		task = new LoadData();
		task.execute();
	}

	public void stopLoadOrRefresh() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onImageButtonClick() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// cancel(true) may interrupt the fetch; onCancelled then runs instead of
			// onPostExecute.
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}
	}


	/**
	 * Appends cached items to list without clearing it, skipping null entries; a JSONException is
	 * printed and keeps whatever was added before it.
	 */
	public void getCacheData(){
		String jStr=SharedPreferencesTools.getValue(this,cacheKeyPrefix+newsId, "cacheData");
		if(jStr!=null&&!"".equals(jStr)){
			try {
				Gson gson=new Gson();
				JSONArray json=new JSONArray(jStr);
				for (int i = 0; i < json.length(); i++) {
					NewsPub news=gson.fromJson(json.getString(i), NewsPub.class);
					if(news!=null){
						list.add(news);
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class LoadData extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// Disabled during a load; re-enabled in onPostExecute or onCancelled.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {

			int ret = 0;
			IndexTabServer server = new IndexTabServer();

			tempList = server.getSpecialNewsList(startID, newsId, 10);
			// Result -1 (null) leaves the list as is and only stops the loading indicators.
			if (tempList == null) {
				ret = -1;
			} else if (tempList.size() <= 0) {
				ret = 0;
			} else {
				ret = 1;
			}

			return ret;
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				// A refresh drops old items; runImageNews goes first if set and carrying images.
				if (startID <= 0) {
					list.clear();
					adapter.notifyDataSetChanged();
					if (runImageNews != null) {
						List<Image> imgs = runImageNews.getImages();
						if (imgs != null && imgs.size() > 0) {
							list.add(runImageNews);
							adapter.notifyDataSetChanged();
						}
					}
					
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();

				tempList.clear();
				tempList = null;
				//把list里面的数据转成JSON格式缓存
				Gson gson=new Gson();
				// Only a refresh is cached, so appended pages never reach the cache.
				if(startID<=0){
					String  jStr=gson.toJson(list);
					SharedPreferencesTools.setValue(SpecialActivity.this,cacheKeyPrefix+newsId, jStr, "cacheData");
				}
				// Example: a page ending with id 57 makes the next load-more ask for items after
				// 57.
				startID = list.get(list.size() - 1).getId();
				break;

			case 0:
				// An empty refresh empties the list; an empty load-more keeps it.
				if (startID == -1 && list.size() >= 0) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MyApplication.getInstance(), "没有更多数据了",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 取消加载及刷新
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			
			// 取消加载
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

	}

	class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// position runs one above the data index: position 1 opens list.get(0).
			NewsPub news = list.get(position - 1);

			int newsID = news.getId();
			int mediaid=news.getMediaid();
			// Items of view type 3 open nothing.
			if (adapter.getItemViewType(position - 1) != 3) {
				Intent intent = new Intent();
				if(news.getStype()==0){
					intent.setClass(SpecialActivity.this, NewsDetailActivity.class);
					newsID=news.getId();
				}else if(news.getStype()==3){//解析图集
					intent.setClass(SpecialActivity.this, NewsDetailActivity.class);
					// A gallery item's detail id is the text before the first ';' of its first
					// file's picurl: "345;x" gives 345; non-numeric text throws
					// NumberFormatException.
					newsID=Integer.parseInt(news.getFiles().get(0).getPicurl().split(";")[0]);
				}else if (news.getStype()==7) {//跳转到专题
					// Opens this screen again with the item's own id as the topic id.
					intent.setClass(SpecialActivity.this, SpecialActivity.class);
				}else {
					// Other stype values have no screen here and open nothing.
					return;
				}
				
				intent.putExtra("newsID", newsID);
				intent.putExtra("mediaid", mediaid);
				startActivity(intent);
			}
		}
	}
	
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v ==back) {
				finish();
			}
		}
	}

}
