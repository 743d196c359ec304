/*
 * Shows one news category as a pull-to-refresh list: it first fills from a JSON cache read through
 * SharedPreferencesTools, then loads fresh data from the server with an AsyncTask. onStart starts
 * the first load once. onRefresh and onLoadMore set startid and start a new LoadDateTask; its
 * background step fills tempList and runImageNews, and onPostExecute merges them into newsList on
 * the UI thread. A first page also rewrites the cache under "cate_" plus cid. Row clicks open a
 * screen chosen by the item's stype, and a broadcast switches automatic load-more on or off.
 */
package com.garlevel.ydhb.Fragment.indexItem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.XListView;
import com.garlevel.adapter.NewsListAdapter;
import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.IndexTabServer;
import com.garlevel.server.PingMingServer;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.Fragment.SpecialActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.init.MyApplication;
import com.garlevel.ydhb.proxy.ADImageButtonProxy;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class IndexFragmentItem extends Fragment implements
		XListView.IXListViewListener, ADImageButtonProxy {
	LoadDateTask task;

	/*
	 * listview 视图
	 */
	XListView listView;
	/**
	 * cid, sType, index, cname and isResion come from setCategory and are written in
	 * onSaveInstanceState so they can be read back after recreation.
	 */
	int cid;
	int sType;
	String autoLoad;
	String cname;
	int isResion;
	Dialog dialog;
	/**
	 * -1 asks for the first page; otherwise this holds the id of the last loaded item and the next
	 * page continues from it. Later checks treat any value <= 0 as a first page.
	 */
	int startid = -1;
	NewsListAdapter adapter;
	List<NewsPub> newsList = new ArrayList<NewsPub>();
	private final String cate = "cate_";
	Thread loadDataThread;
	Handler handler = null;
	/**
	 * Makes onStart load only on the first start, so coming back to the fragment does not reload
	 * it.
	 */
	boolean isFrist = true;
	int index = 0;
	boolean isLoading = false;

	// 中间件返回数据的临时容器,用于在task中临时存放返回的列表数据
	List<NewsPub> tempList = null;

	/*
	 * runImage实例
	 */
	NewsPub runImageNews;
	List<Image> runImages;
	AutoLoadReceiver receiver;

	/**
	 * 新闻列表上次刷新的时间
	 */
	private long flushTime = 0;

	/**
	 * Call this before the view is created, because these values choose the server query and the
	 * cache key.
	 */
	public void setCategory(int cid, int sType, int index, String cname,int isResion) {
		this.cid = cid;
		this.sType = sType;
		this.index = index;
		this.cname = cname;
		this.isResion = isResion;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved values are read only when isResion is 0. A recreated instance has default fields,
		// so it restores; a fragment whose isResion is still 1 keeps its current values.
		if (savedInstanceState != null && isResion ==0) {
			cid = savedInstanceState.getInt("cid");
			sType = savedInstanceState.getInt("sType");
			index = savedInstanceState.getInt("index");
			cname = savedInstanceState.getString("cname");
			isResion = savedInstanceState.getInt("isResion");
		}

		// 读取配置文件设置数据加载方式
		Map<String, ?> values = SharedPreferencesTools.getValue(
				this.getActivity(), "configInfo");
		// An empty configInfo store is seeded with isLoading "true", and a missing key also means
		// "true". autoLoad is parsed with Boolean.parseBoolean, so any other text turns automatic
		// load-more off.
		if (values.isEmpty()) {
			Map<String, String> config = new HashMap<String, String>();
			config.put("isLoading", "true");
			SharedPreferencesTools.setValue(this.getActivity(), config,
					"configInfo");
			autoLoad = "true";
		} else {
			if (values.containsKey("isLoading")) {
				autoLoad = (String) values.get("isLoading");
			} else {
				autoLoad = "true";
			}
		}

		// The adapter is given newsList itself, so every change to newsList is followed by
		// notifyDataSetChanged.
		adapter = new NewsListAdapter(getActivity(), newsList, this);

		View v = inflater.inflate(R.layout.news_fragment_listview, container,
				false);

		listView = (XListView) v.findViewById(R.id.listView);
		listView.setMoreOpen(Boolean.parseBoolean(autoLoad));
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new ListItemClick());
		listView.setAdapter(adapter);
		// registered for this view, unregistered in onDestroyView
		receiver = new AutoLoadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("autoload_action");
		// Broadcasts with "autoload_action" carry a boolean "moreOpen" extra, which
		// AutoLoadReceiver applies to the list.
		this.getActivity().registerReceiver(receiver, filter);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && isResion ==0) {
			cid = savedInstanceState.getInt("cid");
			sType = savedInstanceState.getInt("sType");
			index = savedInstanceState.getInt("index");
			cname = savedInstanceState.getString("cname");
			isResion = savedInstanceState.getInt("isResion");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cached items are shown first, and only when isResion is 0. flushTime is then set to now,
		// so the first refresh label counts from this moment.
		if (isFrist) {
			if(isResion == 0){
				getCacheData();
			}
			flushTime = new Date().getTime();
			onRefresh();
			isFrist = false;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting startid to -1 makes the task reload the header item and replace both the list
		// and the cache. The label shows the interval from the previous flushTime to now.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		task = new LoadDateTask();
		task.execute();
	}

	@Override
	public void onLoadMore() {
		// If the list is empty, startid keeps its value, so load-more then fetches the first page.
		if (newsList != null && newsList.size() > 0) {
			startid = newsList.get(newsList.size() - 1).getId();
		}
		task = new LoadDateTask();
		task.execute();
	}

	/**
	 * 停止刷新或者停止加载
	 */
	public void stopLoadOrRefresh() {
		// Both indicators are stopped because the same task serves refresh and load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onImageButtonClick() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("cid", cid);
		outState.putInt("sType", sType);
		outState.putInt("index", index);
		outState.putString("cname", cname);
		outState.putInt("isResion", isResion);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Cancelling means onPostExecute is not called; onCancelled resets the list state
			// instead.
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}
	}

	/**
	 * 获取本地缓存数据
	 */
	public void getCacheData() {
		// Cache entries are saved with cate + cid and "cacheData" as a JSON array of NewsPub. Each
		// element is parsed again with Gson and null results are skipped. On malformed JSON the
		// error is printed and items already added stay.
		String jStr = SharedPreferencesTools.getValue(getActivity(), cate + cid, "cacheData");
		if (jStr != null && !"".equals(jStr)) {
			try {
				Gson gson = new Gson();
				JSONArray json = new JSONArray(jStr);
				for (int i = 0; i < json.length(); i++) {
					NewsPub news = gson.fromJson(json.getString(i),NewsPub.class);
					if (news != null) {
						newsList.add(news);
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class AutoLoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean moreOpen = intent.getExtras().getBoolean("moreOpen");
			listView.setMoreOpen(moreOpen);
		}
	}

	/**
	 * 列表项点击事件
	 * 
	 */
	class ListItemClick implements AdapterView.OnItemClickListener {
		/**
		 * A list position p is read as newsList index p - 1.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 防止便民居表的View出现异常
			if ("便民".equals(cname) && position == 1) {// 第一个项代替的便民厅快递功能图片,直接返回
				return;
			}
			NewsPub news = newsList.get(position - 1);

			int newsID = news.getId();

			int mediaid = news.getMediaid();
			// Rows whose view type is 3 open nothing.
			if (adapter.getItemViewType(position - 1) == 3) {
				return;

			}
			Intent intent = new Intent();

			if (news.getStype() == 0) {
				intent.setClass(IndexFragmentItem.this.getActivity(),
						NewsDetailActivity.class);
				newsID = news.getId();
			} else if (news.getStype() == 3) {
				intent.setClass(IndexFragmentItem.this.getActivity(),
						NewsDetailActivity.class);
				// The target id is the number before the first ';' in the first file's picurl. For
				// example, "1234;x" gives 1234.
				newsID = Integer.parseInt(news.getFiles().get(0).getPicurl()
						.split(";")[0]);
			} else if (news.getStype() == 7) {
				// stype 7 opens SpecialActivity with the row's own id.
				intent.setClass(IndexFragmentItem.this.getActivity(),
						SpecialActivity.class);
			} else {
				// Other stype values, such as the focus-picture row (-1), open nothing.
				return;
			}

			intent.putExtra("newsID", newsID);
			intent.putExtra("mediaid", mediaid);
			startActivity(intent);
		}
	}

	/**
	 * 数据加载的异步任务
	 * 
	 * 
	 */
	private class LoadDateTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// The list is disabled while newsList may be replaced and is enabled again in
			// onPostExecute or onCancelled.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int ret = -1;// 1：有数据，0：没有数据，-1：数据异常
			try {
				IndexTabServer server = new IndexTabServer();
				// Both queries ask for 10 items after startid with "ad". When isResion is 1 the
				// query goes by region using cname; otherwise it uses cid and sType.
				if(isResion==1){
					tempList=server.getNewsListByRegion(startid, cid, 10, "ad", cname);
				}else{
					tempList = server
							.getNewsList(startid, cid, 10, "ad", sType);
				}

				// The header item is fetched only for a first page. For "便民" it is built locally
				// with dicts from PingMingServer and one empty Image, so that the image-count
				// check in onPostExecute accepts it.
				if (startid <= 0) {
					if (!"便民".equals(cname)) {
						runImageNews = server.getRunImage(cid);
					} else {
						PingMingServer pmServer = new PingMingServer();
						runImageNews = new NewsPub();
						runImageNews.setStype(-1000);
						runImageNews.dicts = pmServer.getDicts();
						runImageNews.setImages(new ArrayList<Image>());
						runImageNews.getImages().add(new Image());
					}
				}

				if (tempList == null) {
					ret = -1;
				} else if (tempList.size() <= 0) {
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
				// 有数据,则把tempList中的数据添加进dataList, 然后tempList清空.
				if (startid <= 0) {
					// A first page clears the list and adds the header only if it has at least one
					// image; the page items are added after it.
					newsList.clear();
					adapter.notifyDataSetChanged();
					if (runImageNews != null) {
						List<Image> imgs = runImageNews.getImages();

						if (imgs != null && imgs.size() > 0) {
							newsList.add(runImageNews);
							adapter.notifyDataSetChanged();
						}
					}
				}

				newsList.addAll(tempList);
				adapter.notifyDataSetChanged();
				// After this, startid becomes the last item's id, so the next load-more continues
				// from there.
				tempList.clear();
				tempList = null;

				// 将数据存储在本地
				Gson gson = new Gson();
				if (startid <= 0) {
					// Only first pages are cached, which is the header plus at most 10 items.
					String jStr = gson.toJson(newsList);
					SharedPreferencesTools.setValue(
							IndexFragmentItem.this.getActivity(), cate + cid,
							jStr, "cacheData");
				}

				// 更新startid
				startid = newsList.get(newsList.size() - 1).getId();
				break;
			case 0:
				// If a first page (startid -1) comes back empty, the list is cleared. For later
				// pages the items already shown stay.
				if (startid == -1) {
					if (newsList.size() >= 0) {
						newsList.clear();
						adapter.notifyDataSetChanged();
					}
				}
				Toast.makeText(MyApplication.getInstance(), "没有更多数据了",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				break;
			}
			// Every result, including -1, stops the indicators and enables the list again.
			IndexFragmentItem.this.stopLoadOrRefresh();
			listView.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			// A cancelled load resets the UI the same way a finished one does.
			IndexFragmentItem.this.stopLoadOrRefresh();
			listView.setEnabled(true);
		}
	}

}
