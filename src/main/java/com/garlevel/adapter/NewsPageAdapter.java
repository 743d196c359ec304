package com.garlevel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.domain.Category;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.IndexTabServer;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPageAdapter extends PagerAdapter implements XListView.IXListViewListener{

	Map<Integer,List<NewsPub>> dataSource;//滚动列表数据源
	List<Category> cateList;//分类数据级
	Context context;
	LayoutInflater inflater;
	Handler handler;
	/**
	 * Adapters are keyed by category id. The handler looks up the adapter for the cid a load
	 * finished for.
	 */
	Map<Integer,NewsListAdapter> adapters = new HashMap<Integer,NewsListAdapter>();
	
	int startid;//数据分页索引
	/**
	 * cid is set by instantiateItem for a new page's first load, and by setPrimaryItem to the page
	 * on screen. Each load takes cid and startid when it is started, not when its thread runs.
	 */
	int cid;//当前列表的类别ID
	
	/**
	 * Pages made so far, by position. A page stays in the container once it is made.
	 */
	Map<Integer,View> pages = new HashMap<Integer,View>();
	
	private int currentPage;//记录当前所在的页数

	/**
	 * 构造函数
	 * @param context
	 * @param cateList 新闻视图分类数据源
	 */
	public NewsPageAdapter(Context context,List<Category> cateList){
		this.context = context;
		this.cateList = cateList;
		inflater = LayoutInflater.from(context);
		// An empty list is created for every category up front, so dataSource.get(cid) is never
		// null for a known category.
		this.dataSource = new HashMap<Integer,List<NewsPub>>();
		for(Category cate:cateList){
			dataSource.put(cate.getId(), new ArrayList<NewsPub>());
		}
		handler = new MyHandler();
	}
	
	@Override
	public int getCount() {
		return cateList == null?0:cateList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		currentPage = position;
		cid = cateList.get(position).getId();
		View view = null;
		try {
			// A position with no page yet gets null, which leads to a fresh inflate.
			view = pages.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (view == null) {
			view = inflater.inflate(R.layout.news_list_page_item, null);
			XListView list = (XListView) view.findViewById(R.id.newsListView);
			NewsListAdapter adapter = new NewsListAdapter(context, dataSource.get(cid),null);
			adapters.put(cid, adapter);
			list.setAdapter(adapter);
			list.setXListViewListener(this);
			// 获取当前页面第一屏的新闻(startid=-1)
			this.onRefresh();
			pages.put(position, view);
			container.addView(view);
		}
		return view;
	}

	/**
	 * A page stays in the container once it is made, so instantiateItem finds it again by its
	 * position; nothing is removed here.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		cid = cateList.get(position).getId();
	}
	
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Bundle b = msg.getData();
				int cid = b.getInt("cid");
				// ret -1 means the server returned null, 0 means an empty page, and 1 means rows
				// were added and the list must be redrawn.
				switch(b.getInt("ret")){
				case -1:
					Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// A refresh (startid -1) replaces the list; load-more appends to it. The list
					// is changed here on the UI thread, right before the list view is told.
					List<NewsPub> list = dataSource.get(cid);
					if(b.getInt("startid") == -1)
						list.clear();
					list.addAll((List<NewsPub>) msg.obj);
					adapters.get(cid).notifyDataSetChanged();
					break;
				}
				break;
			}
		}
		
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		startid = -1;
		Thread refresh = new Thread(new LoadData());
		refresh.start();
	}

	/**
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		List<NewsPub> list = dataSource.get(cid);
		// Paging continues from the id of the last loaded item; with nothing loaded yet it asks for
		// the first page again.
		startid= list.size() > 0 ? list.get(list.size()-1).getId() : -1;
		Thread loadMore = new Thread(new LoadData());
		loadMore.start();
	}
	
	/**
	 * 根据页码索引获取数据
	 * startid 起始ID
	 */
	class LoadData implements Runnable{
		int cid = NewsPageAdapter.this.cid;
		int startid = NewsPageAdapter.this.startid;

		public void run() {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("cid", cid);
			b.putInt("startid", startid);
			msg.what = 1;
			IndexTabServer server = new IndexTabServer();
			// Page size is 10. startid -1 asks for the first page.
			List<NewsPub> tempList = server.getNewsList(startid, cid, 10, "ad", 0);
			if(tempList == null){
				b.putInt("ret", -1);
			}else{
				if(tempList.size() <= 0){
					b.putInt("ret", 0);
				}else{
					b.putInt("ret", 1);
					msg.obj = tempList;
				}
			}
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 获取当前页码,也就是当前所在的类别
	 * @return currentPage;
	 */
	public int getCurrentPage(){
		return currentPage;
	}
}
