/*
 * Fragment form of the user's complaint list: the same refresh, load-more and keyword search flow,
 * running inside a host activity. onStart and the XListView callbacks start a LoadDataTask paged
 * by startid, or a LoadSearchData when isSearch is set; each task collects rows into its own
 * tempList in the background and merges them into list, the same object TouSuAdapter displays.
 * Contexts come from getActivity(), so the fragment has to be attached while views are built and
 * dialogs or screens are opened.
 */
package com.garlevel.tsbl;

import android.app.Dialog;
import android.content.Intent;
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
* Description 我的投诉列表
*/
public class MyTouSuFragment extends Fragment implements XListView.IXListViewListener {
	
	XListView listView;
	TextView textView;
	ImageView back;
    EditText  key_edit;
	ImageView key_search;
	TouSuServer server = new TouSuServer();
	
	LoadDataTask task;
	LoadSearchData searchTask;
	
	/**
	 * Previous refresh time in milliseconds; the interval since it becomes the header's refresh
	 * text.
	 */
	long flushTime = 0;
	/**
	 * Shared by reference with the adapter; only modified in place, each change followed by
	 * notifyDataSetChanged.
	 */
	List<TouSuBean> list = new ArrayList<TouSuBean>();
	TouSuAdapter adapter;
	Dialog dialog;
	/**
	 * -1 means start from the first page; otherwise the number of rows held, sent as the offset of
	 * the next page.
	 */
	int startid;	
	
	
	/**
	 * Set by a search with a keyword, cleared by an empty one; decides which task the pull
	 * gestures start.
	 */
	boolean isSearch = false;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Inflated with no parent, so the fragment manager attaches the returned view and the
		// root's XML layout parameters are not applied.
		View view = inflater.inflate(R.layout.baoliao_community, null);
		
		// Shown when the search button is pressed and closed in each task's onPostExecute.
		dialog = MyDialog.createLoadingDialog(getActivity(), "数据加载中...");
		listView = (XListView) view.findViewById(R.id.baoliao_list);
		textView = (TextView) view.findViewById(R.id.editText1);
		back = (ImageView) view.findViewById(R.id.back);
	    key_edit = (EditText) view.findViewById(R.id.key_edit);
	    key_search = (ImageView) view.findViewById(R.id.key_search);
		textView.setText("我的投诉");
				
		adapter = new TouSuAdapter(getActivity(), list);
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Pull-down and pull-up gestures call back into onRefresh and onLoadMore here.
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
		// The first refresh notice measures from now; each start reloads page one.
		flushTime = new Date().getTime();
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		
		// A refresh always reloads from the first page, so onPostExecute clears the old rows.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
				
		// Search mode reruns the search instead, since startid is -1 at this point.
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
		
		// Pages from the number of rows shown; an empty list leaves startid unchanged.
		if(list!=null&&list.size()>0){
			startid = list.size();
		}
		
		// In search mode, once results are shown startid is their count and the pull-up only
		// closes the footer.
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
	 * Stops both header and footer, since either gesture may have started the load.
	 */
	public void stopLoadOrRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		try{
			// cancel(true) makes AsyncTask call onCancelled rather than onPostExecute; exceptions
			// here are logged and ignored.
			if(task!=null){
				if(!task.isCancelled()){
					task.cancel(true);
				}
			}
		}catch(Exception e){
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
			// Rows cannot be tapped until the task finishes or is cancelled.
			listView.setEnabled(false);
		}				
		
		@Override
		protected Integer doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// Offset of the next page as text; "-1" on a refresh.
			param.put("startid", startid+"");
			param.put("count", "7");
			param.put("appkey", "zhb");
			param.put("uniquecode", "123123");
			// Needs a signed-in PublicValue.USER, since getUid() is called on it.
			param.put("userid", PublicValue.USER.getUid().toString());
			param.put("phone", PublicValue.USER.getMobile());

			tempList = server.getMyTouSuBean(param);
			// Result codes: -1 for a null reply, 0 for an empty page, 1 for rows received.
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
			switch (result) {
			case -1:
				break;
			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;

			default:
				// A refresh replaces the rows, a load-more appends; afterwards startid is the new
				// total, e.g. 12 after 5 rows are loaded onto 7.
				if(startid==(-1)&&list!=null){
					list.clear();
					adapter.notifyDataSetChanged();
				}				
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				// Cleared only after addAll has copied the references into list.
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
			
			// Cancellation bypasses onPostExecute, so the loaders are stopped and the list
			// re-enabled here.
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
			// The search is not paged; only the keyword is sent.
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
		switch (result) {
			case -1:
				break;
			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
	
			default:
				// Search results always replace all rows.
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
			Intent intent = new Intent(getActivity(),TouSuDetailActivity.class);
			// position - 1 indexes list, so position 1 is the first complaint; its number goes as
			// the "newID" extra.
			intent.putExtra("newID", list.get(position-1).getNum());
			startActivity(intent);
		}
		
	}
	class Click implements View.OnClickListener{
		
		
		@Override
		public void onClick(View v) {
			
			if(v==back){
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
			if(v==key_search){
				String key = key_edit.getText().toString();
				dialog.show();
				// An empty keyword leaves search mode and reloads the user's own complaints;
				// otherwise the keyword search runs. Both clear the rows and reset startid first.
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

		}
		
	}
	
	

}
