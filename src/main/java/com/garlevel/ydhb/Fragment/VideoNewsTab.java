/*
 * Shows video news as a pull-to-refresh list that loads one page at a time. The first onStart, and
 * any later pull, goes through onRefresh, which resets the paging cursor. A pull to load more
 * keeps the cursor, so the next page is fetched. LoadDataTask fetches a page on a background
 * thread and passes it to the UI thread through the shared temp field. onPostExecute then replaces
 * or extends newsList and moves the cursor to the last item's id. Tapping a row opens the detail
 * screen with that item's id.
 */
package com.garlevel.ydhb.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.UI.CategoryButton;
import com.garlevel.UI.XListView;
import com.garlevel.adapter.VideoNewsListAdapter;
import com.garlevel.domain.Category;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoNewsTab extends Fragment implements XListView.IXListViewListener {
	LinearLayout categoryButtonLayout;
	List<NewsPub> newsList = new ArrayList<NewsPub>();
	List<Category> categoryList = PublicValue.VIDEOCATEGORYS;
	/**
	 * Paging cursor: -1 asks for the first page, and after each successful load it holds the id of
	 * the last item in newsList.
	 */
	int startid = -1;
	final int count = 10;
	final int stype = 2;
	ProgressDialog dialog = null;
	int cid = 0;
	CategoryButton currentButton;
	XListView listView;
	VideoNewsListAdapter adapter = null;
	boolean isFrist = true;
	/**
	 * Time of the previous refresh, used to show how long ago the list was last refreshed.
	 */
	long fulshTime = 0;
	/**
	 * Written in doInBackground and read in onPostExecute, so it carries one page from the worker
	 * thread to the UI thread.
	 */
	List<NewsPub> temp = null;
	
	public VideoNewsTab() {


	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.img_news_tab, container, false);
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		categoryButtonLayout = (LinearLayout) v.findViewById(R.id.categoryButtonLayout);
		dialog = new ProgressDialog(getActivity().getApplicationContext());
		listView = (XListView) v.findViewById(R.id.newsListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new VideoNewsListAdapter(getActivity(), newsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemOnClickListener());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Loads only on the first start, so coming back to this fragment keeps the list it already
		// has.
		if(isFrist) {
			fulshTime = new Date().getTime();
			onRefresh();
			isFrist = false;
		}
	}
	
	@Override
	public void onRefresh() {
		startid = -1;
		long current = new Date().getTime();
		String divStr = Tools.getTimeInterval(fulshTime, current);
		listView.setRefreshTime(divStr);
		fulshTime = current;
		// doInBackground never reads the argument 100.
		new LoadDataTask().execute(100);
	}

	@Override
	public void onLoadMore() {
		new LoadDataTask().execute(100);
	}
	
	class ItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Row positions are one ahead of newsList, so position 1 opens newsList.get(0).
			NewsPub news = newsList.get(position - 1);
			Intent intent = new Intent(getActivity(), VideoNewsDetailActivity.class);
			intent.putExtra("newsID", news.getId());
			startActivity(intent);

		}

	}
	
	private class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				NewsServer server = new NewsServer();
				temp = server.getVideoNewsList(startid, count, stype,
						cid, PublicValue.HARDID);
				// Result codes: -1 for null or an exception, 0 for an empty page, 1 when items
				// arrived.
				if(temp == null) 
					return -1;
				else if(temp.size() <= 0) 
					return 0;
				else return 1;
			} catch (Exception e) {
				return -1;
			}
		}



		@Override
		protected void onPostExecute(Integer result) {
			try {
				switch (result) {
				case -1:
					Toast.makeText(MyApplication.getInstance(), R.string.getDataFial, Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(MyApplication.getInstance(), R.string.noMoreData, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// A cursor of zero or less means this load was a refresh, so the old items are
					// dropped before the new page is added.
					if(startid <= 0) {
						newsList.clear();
						adapter.notifyDataSetChanged();
					}
					newsList.addAll(temp);
					adapter.notifyDataSetChanged();
					temp.clear();
					// Moves the cursor forward; if the last item has id 5321, the next load more
					// asks for items after 5321.
					startid = newsList.get(newsList.size() - 1).getId();
					break;
				}
			} catch (Exception e) {
			}
			// Runs after every outcome, including a swallowed exception, so the list's indicators
			// always stop and the list is usable again.
			stopLoad();
			listView.setEnabled(true);
		}
	}
	
	public void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	
	
	
}
