/*
 * Shows the saved news in a pull-to-refresh list and lets the user mark rows and delete them from
 * the local store. GetData reads pages of ten rows on worker threads and posts them to MyHandler,
 * which appends them to list and adds one flag per row to checkList. The two lists stay
 * index-aligned. Item taps, select-all and cancel edit checkList, and delete removes the marked
 * rows from both lists and passes their ids to SqlHleper.
 */
package com.garlevel.ydhb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.adapter.DeleteCollectAdapter;
import com.garlevel.domain.NewsPub;
import com.garlevel.person.PeopleNews;
import com.garlevel.tools.SqlHleper;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteCollectActivity extends Activity implements XListView.IXListViewListener{
	
	
	
	
	ImageView backBtn;
	Button selectAll;
	Button cancel;
	Button delete;
	DeleteCollectAdapter adapter;
	/**
	 * Next page to fetch. The handler increments it after each non-empty page, and onRefresh
	 * resets it to 1 so the next result replaces the rows instead of appending.
	 */
	int page = 1;
	XListView listview;
	/**数据集*/
	List<Object> list;
	/**选择集 (View.GONE 表示已选中)*/
	List<Integer> checkList;
	/**删除的id集*/
	List<String> deleteList;
	
	GetData getData = new GetData();
	
	/**
	 * Created with the activity on the main thread, so results posted from GetData's worker
	 * threads are handled on the UI thread.
	 */
	Handler handler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_collect);
		backBtn = (ImageView) findViewById(R.id.back);
		selectAll = (Button) findViewById(R.id.select_all);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);
		
		
		listview = (XListView) findViewById(R.id.listView);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		list = new ArrayList<Object>();
		
		checkList = new ArrayList<Integer>();
		
		deleteList = new ArrayList<String>();
		
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Loads only when no rows are held, so returning to the activity keeps the rows and their
		// marks.
		if(list == null || list.size() <= 0){
			new Thread(getData).start();
		}
		// Runs on every onStart; the new listeners replace the earlier ones.
		addEvent();
	}
	
	private void addEvent(){
		backBtn.setOnClickListener(new Click());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of the indexes into list and checkList, so tapping
				// position 1 toggles element 0.
				if(checkList.get(position - 1) == View.VISIBLE){
					view.findViewById(R.id.uncheck).setVisibility(View.GONE);
					checkList.set(position - 1, View.GONE);
				}else{
					view.findViewById(R.id.uncheck).setVisibility(View.VISIBLE);
					checkList.set(position - 1, View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
		selectAll.setOnClickListener(new Click());
		cancel.setOnClickListener(new Click());
		delete.setOnClickListener(new Click());
		
		
	}
	
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v == backBtn){
				finish();
			}
			// Until rows arrive (an empty collection, or the first load still running) there is
			// no adapter and nothing to select or delete.
			if(adapter == null){
				return;
			}
			if(v == selectAll){
				for(int i =0 ; i < checkList.size() ; i++ ){
					checkList.set(i, View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
			if(v == cancel){
				for(int i =0 ; i < checkList.size() ; i++ ){
					checkList.set(i, View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
			if(v == delete){
				for(int i =0 ; i < checkList.size() ; i++ ){
					if(checkList.get(i) == View.GONE){
						if(list.get(i) instanceof NewsPub){
							NewsPub news = (NewsPub) list.get(i);
							deleteList.add(String.valueOf(news.getId()));
						}
						if(list.get(i) instanceof PeopleNews){
							PeopleNews news = (PeopleNews) list.get(i);
							deleteList.add(String.valueOf(news.getId()));
						}
						
						// Removing shifts later rows down, so i steps back to test the row that
						// moved into slot i. With rows 1 and 2 marked, row 2 is tested again at i
						// = 1.
						checkList.remove(i);
						list.remove(i);
						i--;
					}
				}
				SqlHleper hleper = new SqlHleper();
				// Runs the delete on the UI thread, and only after the loop has collected every
				// marked id.
				hleper.deleteNews(deleteList, DeleteCollectActivity.this);
				deleteList.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 删除的线程
	 */
	class DeleteThread extends Thread{
		
		/**
		 * Ids to delete. setNewsMap must be called before start, because run passes this list to
		 * deleteNews.
		 */
		List<String> newsID;
		
		public void setNewsMap(List<String> newsID){
			this.newsID = newsID;
		}
		
		@Override
		public void run() {
			SqlHleper hleper = new SqlHleper();
			hleper.deleteNews(newsID, DeleteCollectActivity.this);
		}
		
	}
	
	class GetData implements Runnable{
		
		@Override
		public void run() {
			SqlHleper hleper = new SqlHleper();
			// Reads page as it stands when the thread runs, so a refresh that starts later picks
			// up the reset to 1.
			List<Object> temp = hleper.getNewsList(DeleteCollectActivity.this, page, 10);
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			msg.setData(b);
			// ret is 0 for a null result, 2 for an empty page and 1 for rows, which travel in
			// msg.obj.
			if(temp == null){
				b.putInt("ret", 0);
			}else if(temp.size() == 0){
				b.putInt("ret", 2);
			}else{
				b.putInt("ret", 1);
				// The rows are added by the handler, on the UI thread that the adapter reads from.
				msg.obj = temp;
			}
			handler.sendMessage(msg);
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
	/**
	 * Both indicators are stopped because one handler serves refresh and load-more alike.
	 */
	public void stop(){
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch(msg.what){
			case 1:
				stop();
				switch(b.getInt("ret")){
				case 0:
					Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					List<Object> temp = (List<Object>) msg.obj;
					// Page 1 means a first load or a refresh, so old rows and their flags are
					// dropped before the new ones are appended.
					if(page == 1){
						list.clear();
						checkList.clear();
					}
					list.addAll(temp);
					for(int i = 0 ; i < temp.size() ; i++){
						// Each new row starts unmarked, with its overlay visible.
						checkList.add(View.VISIBLE);
					}
					page++;
					if(adapter == null){
						adapter = new DeleteCollectAdapter(DeleteCollectActivity.this,list,checkList);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		}
	}
}
