/*
 * One fragment serves three kinds of list, chosen by cid, which comes from Init or from saved
 * state. A cid of 0 shows goods, 1 shows discounts, and any other value shows news for that
 * category. onCreateView picks the adapter and click handler for that kind. LoadDateTask fetches a
 * page from the matching server and turns the outcome into a result code. onPostExecute reads that
 * code per kind to show a toast or update the list, and it moves the start cursor to the last
 * item's id. onRefresh resets start to -1 while onLoadMore keeps it. The newest task is kept so
 * that onDestroy can cancel it.
 */
package com.garlevel.ydhb.Fragment.consumeItem;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.adapter.DiscountItemAdapter;
import com.garlevel.adapter.GoodsItemAdapter;
import com.garlevel.adapter.NewsListAdapter;
import com.garlevel.domain.DiscountInfoPub;
import com.garlevel.domain.GoodsPub;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.DiscountServer;
import com.garlevel.server.GoodsServer;
import com.garlevel.server.IndexTabServer;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.consume.DiscountInfoActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.proxy.ADImageButtonProxy;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumeFragmentItem extends Fragment implements XListView.IXListViewListener, ADImageButtonProxy{
	/**
	 * Defaults to -1, which falls into the news branch if neither Init nor saved state set it.
	 */
	private int cid = -1;
	/**
	 * Paging cursor: -1 requests the first page, and afterwards it holds the last shown item's id.
	 */
	private int start = -1;
	
	private XListView listView;
	private List<GoodsPub> goodsList = new ArrayList<GoodsPub>();
	private List<DiscountInfoPub> discountList = new ArrayList<DiscountInfoPub>(); 
	private   GoodsItemAdapter goodsAdapter;
	private   DiscountItemAdapter discountAdapter;
	private LoadDateTask loadTask;

	
	private  List<GoodsPub> goodsTempList = null;
	private  List<DiscountInfoPub> discountTempList = null;

	
	private  final int count = 12;
	private long flushTime = 0;
	

	private List<NewsPub> consumeNewsTempList = new ArrayList<NewsPub>();
	private List<NewsPub> consumeNewsList = new ArrayList<NewsPub>();
	private NewsListAdapter newsAdapter;
	private boolean isFrist = true;
	NewsPub runImageNews = null;
	/**
	 * Must run before onCreateView, because the kind of adapter is fixed there from cid.
	 */
	public void Init(int categoryID) {
		cid = categoryID;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On re-creation the saved cid replaces any value from Init, so the same kind of list is
		// rebuilt.
		if (savedInstanceState != null){
			cid = savedInstanceState.getInt("cid");
		}
		View v = inflater.inflate(R.layout.consume_fragment, container, false);
		listView = (XListView) v.findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);		
		listView.setId(cid);
		if (cid == 0) {
			goodsAdapter = new GoodsItemAdapter(getActivity(),goodsList);
			listView.setAdapter(goodsAdapter);
		} else if(cid == 1){
			discountAdapter = new DiscountItemAdapter(getActivity(), discountList);
			listView.setAdapter(discountAdapter);
			listView.setOnItemClickListener(new ListViewItemClick());
		} else {
			newsAdapter = new NewsListAdapter(getActivity(), consumeNewsList, this);
			listView.setAdapter(newsAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
			
					Intent intent = new Intent(getActivity(),
							NewsDetailActivity.class);
					// Row positions are one ahead of consumeNewsList; position 1 opens item 0.
					intent.putExtra("newsID",
							consumeNewsList.get(position - 1).getId());
					startActivity(intent);

				}

			});
		}
		return v;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null){
			cid = savedInstanceState.getInt("cid");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Loads only on the first start; later starts keep the list already loaded.
		if(isFrist) {
			flushTime = new Date().getTime();
			loadTask = new LoadDateTask();
			loadTask.execute(100);
			isFrist = false;
		}
	}
	@Override
	public void onRefresh() {

		start = -1;
		long current = new Date().getTime();
		String time = Tools.getTimeInterval(flushTime, current);
		flushTime = current;
		listView.setRefreshTime(time);
		loadTask = new LoadDateTask();
		loadTask.execute(100);
		
	}
	public void stopLoadData() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		
		loadTask = new LoadDateTask();
		loadTask.execute(100);
	}
	


	private class LoadDateTask extends AsyncTask<Object, Integer, Integer> {

		

		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			
			Tools.debugLog(cid + "");
			try {
				// Codes differ by branch: goods and discounts use 0 for failure, 2 for empty and 1
				// for data, while news uses -1 for failure, 0 for empty and 1 for data. An
				// exception returns 0, which is a failure toast for goods and discounts and a
				// no-more-data toast for news.
				int flag = -1;
				if (cid == 0) {
					GoodsServer server = new GoodsServer();
						// Goods and discounts ask for 12 items per page, while the news branch
						// asks for 10.
						goodsTempList = server.getGoodsData(start, 12);
						if (goodsTempList == null) 
							flag =  0;
						else if (goodsTempList.size() <= 0) 
							flag =  2;
						else flag =  1;
				}else if(cid == 1){
					DiscountServer server = new DiscountServer();
					discountTempList = server.getAllInfo(start, 12);
					if (discountTempList == null) flag = 0;
					else if (discountTempList.size() <= 0) flag = 2;
					else flag = 1;
					
				} 
				else {
					IndexTabServer server = new IndexTabServer();
					consumeNewsTempList = server.getNewsList(start, cid, 10, "ad", 0);
					// The featured image item is fetched only for the first page, when the cursor
					// is zero or less.
					if (start <= 0 ) {
						runImageNews = server.getRunImage(cid);
					}
					if(consumeNewsTempList == null) 
						flag = -1;
					else if(consumeNewsTempList.size() <= 0) 
						flag = 0;
					else flag = 1;
				}
				return flag;
			} catch (Exception ex) {
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			listView.setEnabled(true);
			if (cid == 0) {
				switch (result) {
					case 0:
						Toast.makeText(getActivity().getApplicationContext(),
							R.string.getDataFial, Toast.LENGTH_LONG).show();
					break;
					case 1:
						if (start <= 0) {
							goodsList.clear();
							goodsAdapter.notifyDataSetChanged();
						}
						goodsList.addAll(goodsTempList);
						goodsAdapter.notifyDataSetChanged();
						start = goodsList.get(goodsList.size() - 1).getId();
						break;
					case 2:
						Toast.makeText(getActivity().getApplicationContext(),
								R.string.noMoreData, Toast.LENGTH_LONG).show();
						break;
					
				}
			}else if (cid == 1) {
			switch (result) {
				case 0:
					Toast.makeText(getActivity().getApplicationContext(),
						R.string.getDataFial, Toast.LENGTH_LONG).show();
				break;
				case 1:
					if (start <= 0) {
						discountList.clear();
						discountAdapter.notifyDataSetChanged();
					}
					discountList.addAll(discountTempList);
					discountAdapter.notifyDataSetChanged();
					start = discountList.get(discountList.size() - 1).getId();
					break;
				case 2:
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.noMoreData, Toast.LENGTH_LONG).show();
					break;
				}
			
			} else {
				switch (result) {
					case -1:
						Toast.makeText(getActivity().getApplicationContext(),
								"获取数据失败", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(getActivity().getApplicationContext(),
								"没有更多数据了", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// On the first page the list is cleared and the image item, if any, is
						// placed at the top before the page is appended.
						if (start <= 0) {
							consumeNewsList.clear();
							newsAdapter.notifyDataSetChanged();
							if (runImageNews != null) {
								consumeNewsList.add(runImageNews);
								newsAdapter.notifyDataSetChanged();
							}

						}
						consumeNewsList.addAll(consumeNewsTempList);
						newsAdapter.notifyDataSetChanged();
						consumeNewsTempList.clear();
						// Reset here; the next doInBackground assigns it again before use.
						consumeNewsTempList = null;
						// If the last news item has id 880, the next load more continues after
						// 880.
						start = consumeNewsList.get(consumeNewsList.size() - 1)
								.getId();
						break;
				}
			}
		
		// Stops both the refresh and load-more indicators, whichever one started this load.
		stopLoadData();		
		
		}

		

		

		@Override
		protected void onCancelled() {
			listView.setEnabled(true);
			stopLoadData();
		}



	
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// cancel(true) may interrupt the worker thread, and any exception from it is ignored.
			if(loadTask != null) loadTask.cancel(true);
		} catch(Exception e){
			
		}
	}


	protected class ListViewItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is skipped, and position n opens discountList item n-1.
			if(position >= 1) {
				Intent intent = new Intent(getActivity(), DiscountInfoActivity.class);
				intent.putExtra("id", discountList.get(position - 1).getId());
				startActivity(intent);
				
			}
			
		}
		
	}

	@Override
	public void onImageButtonClick() {
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores cid so that onCreateView can rebuild the same kind of list after re-creation.
		outState.putInt("cid", cid);
	}

}
