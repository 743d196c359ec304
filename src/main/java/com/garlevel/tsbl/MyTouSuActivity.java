/*
 * Shows the signed-in user's own complaints in a pull-to-refresh list, with a keyword search and
 * buttons that switch to the sibling complaint screens. onStart and the XListView callbacks
 * onRefresh and onLoadMore start a LoadDataTask, paged by startid, or in search mode a
 * LoadSearchData. Each task fills its own tempList off the UI thread and then merges it into list,
 * which TouSuAdapter shares by reference. startid and isSearch are the shared state: startid is -1
 * for a fresh first page and otherwise the number of rows already shown, and isSearch picks which
 * task the list gestures start.
 */
package com.garlevel.tsbl;

import android.app.Dialog;
import android.content.Intent;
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

import com.garlevel.UI.MyDialog;
import com.garlevel.UI.XListView;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Description 我的投诉
*/
public class MyTouSuActivity extends FragmentActivity implements XListView.IXListViewListener {
	
	XListView listView;
	TextView textView;
	LinearLayout back;
    EditText  key_edit;
	ImageView key_search;
	
	Button yao_btn;
	Button my_btn;
	Button bao_btn;
	
	/**
	 * Used by both tasks; its calls run inside doInBackground, off the UI thread.
	 */
	TouSuServer server = new TouSuServer();
	
	LoadDataTask task;
	LoadSearchData searchTask;
	
	/**
	 * Time of the previous refresh in epoch milliseconds; onRefresh turns the gap since it into
	 * the header's refresh-time text.
	 */
	long flushTime = 0;
	/**
	 * The rows on screen. The adapter holds this same object, so it is only cleared and refilled,
	 * never reassigned, and each change is followed by notifyDataSetChanged.
	 */
	List<TouSuBean> list = new ArrayList<TouSuBean>();
	TouSuAdapter adapter;
	Dialog dialog;
	/**
	 * Paging cursor sent to the server: -1 asks for the first page, otherwise it is the count of
	 * rows already loaded, e.g. 7 after a first page of 7 rows.
	 */
	int startid;	
	
	
	/**
	 * True after a search with a non-empty keyword; it makes a refresh rerun the search instead of
	 * the paged load.
	 */
	boolean isSearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoliao_activity);
		
		yao_btn = (Button) findViewById(R.id.yao_btn);
		my_btn = (Button) findViewById(R.id.my_btn);
		bao_btn = (Button) findViewById(R.id.bao_btn);
		
		// Loading dialog shown by the search button and closed in either task's onPostExecute.
		dialog = MyDialog.createLoadingDialog(MyTouSuActivity.this, "数据加载中...");
		listView = (XListView) findViewById(R.id.baoliao_list);
		textView = (TextView) findViewById(R.id.editText1);
		back = (LinearLayout) findViewById(R.id.back);	
        key_edit = (EditText) findViewById(R.id.key_edit);
        key_search = (ImageView) findViewById(R.id.key_search);
		textView.setText("我的投诉");
				
		adapter = new TouSuAdapter(MyTouSuActivity.this, list);
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// This activity receives the pull-down (onRefresh) and pull-up (onLoadMore) callbacks.
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new onClick());		
		
		back.setOnClickListener(new Click());		
        key_search.setOnClickListener(new Click());
        
		// Only yao_btn and bao_btn get click listeners below; my_btn only has its background set.
		yao_btn.setBackgroundResource(R.drawable.tousu_1);
		bao_btn.setBackgroundResource(R.drawable.toususquare_normal);
		my_btn.setBackgroundResource(R.drawable.tousu_22);
		
        yao_btn.setOnClickListener(new Click());
        bao_btn.setOnClickListener(new Click());
        
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Resetting the clock makes the first notice measure from now; every start, including a
		// return from the detail screen, reloads from the first page.
		flushTime = new Date().getTime();
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		
		// A refresh always restarts paging, so the task's onPostExecute drops the old rows before
		// adding the new page.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
				
		// Because startid is -1 at this point, search mode always reruns the keyword search.
		if(!isSearch){
			task = new LoadDataTask();
			task.execute();
		}else{
			if(startid==-1){
				searchTask = new LoadSearchData();
				searchTask.execute();
			}else{
				listView.stopRefresh();
			}
		}
		

	}

	@Override
	public void onLoadMore() {
		
		// Load-more pages from the number of rows shown; with an empty list startid stays as it was.
		if(list!=null&&list.size()>0){
			startid = list.size();
		}
		
		// In search mode there is no paging: after a search with results startid equals the row
		// count, so the pull-up only stops its footer; the search reruns only while startid is
		// still -1.
		if(!isSearch){
			task = new LoadDataTask();
			task.execute();
		}else{
			if(startid==-1){
				searchTask = new LoadSearchData();
				searchTask.execute();
			}else{
				listView.stopLoadMore();
			}
		}

	}
	
	/**
	 * Ends both the header and footer animations, whichever gesture started the load.
	 */
	public void stopLoadOrRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		try{
			// cancel(true) asks AsyncTask to interrupt doInBackground, and AsyncTask then calls
			// onCancelled instead of onPostExecute.
			if(task!=null){
				if(!task.isCancelled()){
					task.cancel(true);
				}
			}
		}catch(Exception e){
			// A failure while cancelling is only logged, so teardown continues.
			Tools.debugLog(e.getMessage());
		}
		
	}

	
	/**
	* Description 加载数据异步任务
	*/
	class LoadDataTask extends AsyncTask<Object, Integer, Integer>{
		// This task's own rows, so a refresh, a load-more and a search running together never
		// take or clear each other's.
		List<TouSuBean> tempList;

		@Override
		protected void onPreExecute() {			
			// Taps on rows stay off until onPostExecute or onCancelled re-enables the list.
			listView.setEnabled(false);
		}				
		
		@Override
		protected Integer doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// startid is sent as text: "-1" for the first page, otherwise the offset, e.g. "7" to
			// fetch rows after seven shown ones.
			param.put("startid", startid+"");
			param.put("count", "7");
			param.put("appkey", "zhb");
			param.put("uniquecode", "123123");
			// PublicValue.USER must be set before this runs; TouSuActivity only opens this screen
			// when a user is signed in.
			param.put("userid", PublicValue.USER.getUid().toString());
			param.put("phone", PublicValue.USER.getMobile());
			
			tempList = server.getMyTouSuBean(param);
			// Maps the server reply to a code: -1 for null, 0 for no rows, 1 for rows.
			int ret = 0;
			if(null == tempList){
				ret = -1;
			}else if(tempList.size() <= 0){
				ret = 0;
			}else {
				ret = 1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {			
			
			// The loading dialog closes for every result, including -1.
			if(dialog!=null){
				dialog.cancel();
			}
			switch (result) {
			// A null reply leaves the list as it is; only the loaders are stopped below.
			case -1:
				break;
			case 0:
				// An empty page keeps the current rows and shows a toast.
				Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;

			default:
				// On a refresh (startid -1) the old rows are dropped first; on a load-more the
				// page is appended. Example: a refresh gets 7 rows and startid becomes 7; the next
				// load-more sends 7, gets 5 more, and startid becomes 12.
				if(startid==(-1)&&list!=null){
					list.clear();
					adapter.notifyDataSetChanged();
				}				
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				// tempList is cleared only after addAll has copied its element references into
				// list.
				tempList.clear();
				tempList = null;
				
				startid = list.size();
				break;
			}
			
			
			// Runs for every result so neither the header nor the footer spinner stays visible.
			stopLoadOrRefresh();
			listView.setEnabled(true);
			
		}
		
		@Override
		protected void onCancelled() {
			
			// Cancellation skips onPostExecute, so the loaders are stopped and the list re-enabled
			// here instead.
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

	}
	
	/**
	* Description 加载搜索数据异步任务
	*/
	class LoadSearchData extends AsyncTask<Object, Integer, Integer>{
		// This task's own rows, as in LoadDataTask.
		List<TouSuBean> tempList;
		
		@Override
		protected Integer doInBackground(Object... params) {
			// The search is not paged: only the keyword from the edit box is sent, never startid.
			String key = key_edit.getText().toString();
			
			tempList = server.getKeyTouSu(key);
			int ret = 0;
			if(null == tempList){
				ret = -1;
			}else if(tempList.size() <= 0){
				ret = 0;
			}else {
				ret = 1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if(dialog!=null){
				dialog.cancel();
			}
		// Same result codes as LoadDataTask: -1 null reply, 0 no rows, 1 rows.
		switch (result) {
			case -1:
				break;
			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
	
			default:
				// A search always replaces the whole list; startid then equals the result count,
				// which makes a later pull-up in search mode just stop the footer.
				list.clear();				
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
	
	class onClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyTouSuActivity.this,TouSuDetailActivity.class);
			// The position is shifted down by one before indexing list, so position 1 opens
			// list.get(0); the complaint's number travels as the "newID" extra.
			intent.putExtra("newID", list.get(position-1).getNum());
			startActivity(intent);
		}
		
	}
	
	class Click implements View.OnClickListener{
		
	
		@Override
		public void onClick(View v) {
			
			// The checks are separate ifs; each view matches at most one of them.
			if(v==back){
				finish();
			}
			if(v==key_search){
				String key = key_edit.getText().toString();
				dialog.show();
				// An empty keyword leaves search mode and reloads the user's own list; otherwise
				// the keyword search runs. Either way the rows are emptied at once and startid
				// reset to -1 before the task starts.
				if((key==null)||key.equals("")){
					list.clear();
					adapter.notifyDataSetChanged();
					startid=-1;
					task = new LoadDataTask();
					task.execute();
					isSearch = false;
				}else{
					list.clear();
					adapter.notifyDataSetChanged();
					startid=-1;
					searchTask = new LoadSearchData();
					searchTask.execute();
					isSearch = true;
					
				}
			}
			// Switching screens finishes this one, so Back does not return here.
			if(v==yao_btn){

				Intent intent = new Intent(MyTouSuActivity.this,YaoTouSuActivity.class);
				startActivity(intent);
				finish();
			}
             if(v==bao_btn){
				Intent intent = new Intent(MyTouSuActivity.this,TouSuActivity.class);
				startActivity(intent);
				finish();
				
			}
		}
		
	}
	
	

}
