/*
 * Shows one person's profile header and a pull-to-refresh list of that person's job-history
 * entries. The header comes from the launching intent: name, sex, one sentence built from the
 * joinParty, joinWork, degree and school extras, and a head image loaded by ImageLoader. Each
 * refresh or load-more starts a new LoadDateTask. It fetches the whole job list for `id` in the
 * background, then on the UI thread replaces the contents of `list`, which the adapter shares.
 * onCreate must call initView before getIntentData, because getIntentData writes into the views
 * and uses the loader options set up there.
 */
package com.garlevel.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeopleJobActivity extends Activity implements XListView.IXListViewListener{
	LinearLayout back;
	XListView listView;
	/**
	 * The same instance is given to PeopleJobAdapter, so it is changed in place with clear and
	 * addAll and never reassigned; a new object would leave the adapter showing the old one.
	 */
	List<PeopleJob> list=new ArrayList<PeopleJob>();
	ImageView arrow,people_head;
	TextView nameView,sexView,detail;
	LoadDateTask task;
	PeopleServer server;
	PeopleJobAdapter adapter;
	int id;
	String pic;
	/**
	 * Reset to -1 on each refresh and set to the last shown entry's id after a load; the task's
	 * request is built from `id` alone.
	 */
	int startid=-1;
	long flushTime=0;//刷新时间  
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute. It is the very
	 * object PeopleServer.getPeopleJob returns, which is the static PeopleBean.peopleJobs.
	 */
	List<PeopleJob> tempList;//临时保存请求到的数据  
	Typeface typeface;
	ImageLoader imageLoader;
    DisplayImageOptions options;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_job);
		server=new PeopleServer();
		initView();
		getIntentData();
		initListener();
		
	}
	
	public void initView() {
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userhead)
				.showImageForEmptyUri(R.drawable.userhead)
				.showImageOnFail(R.drawable.userhead).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		nameView=(TextView) findViewById(R.id.people_name);
		sexView=(TextView) findViewById(R.id.people_sex);
		detail=(TextView) findViewById(R.id.detail);
		arrow=(ImageView) findViewById(R.id.arrow);
		// The arrow stays hidden here, and OnClick acts only on back, so its listener does
		// nothing.
		arrow.setVisibility(View.GONE);
		back=(LinearLayout) findViewById(R.id.back);
		people_head=(ImageView) findViewById(R.id.people_head);
		listView=(XListView) findViewById(R.id.people_detail_list);
		adapter=new PeopleJobAdapter(this, list);
		typeface=Typeface.createFromAsset(getAssets(),SystemDataForApp.FONT_STYLE);
		nameView.setTypeface(typeface);
		sexView.setTypeface(typeface);
		detail.setTypeface(typeface);
		listView.setPullLoadEnable(true);// 初始化为true可以加载更多  
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
	}
	
	public void getIntentData() {
		Intent intent=getIntent();
		id=intent.getIntExtra("id", 0);
		pic=intent.getStringExtra("pic");
		// The launching intent must carry extras, because getExtras() is dereferenced directly; a
		// missing string in the sentence below is concatenated as "null".
		nameView.setText(intent.getExtras().getString("name"));
		sexView.setText(intent.getExtras().getString("sex"));
		detail.setText(intent.getExtras().getString("joinParty")+"加入中国共产党,"+
		intent.getExtras().getString("joinWork")+"参加工作,"
		+intent.getExtras().getString("degree")+","+
		intent.getExtras().getString("school"));
		imageLoader.displayImage(PublicValue.IMAGESERVERPATH+Tools.getPicSrc(pic), people_head, options);
	}
	
	public void initListener() {
		back.setOnClickListener(new OnClick());
		arrow.setOnClickListener(new OnClick());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the list reloads on every return;
		// flushTime is set first, so the interval shown for this refresh is close to zero.
		flushTime = new Date().getTime();
		onRefresh();
	}
  
    /** 
     * 刷新 
     */  
	@Override
	public void onRefresh() {
		startid=-1;
		long tempTime = new Date().getTime();
		// Passes the span from the previous refresh to now; for example, a refresh 60000 ms after
		// the last one passes those two timestamps, and flushTime then moves to now.
		String notice = Tools.getTimeInterval(flushTime, tempTime);  
        listView.setRefreshTime(notice); 
        flushTime=tempTime;
        task=new LoadDateTask();
        task.execute();
	}

	
	/** 
	 * 加载更多 
	 */  
	@Override
	public void onLoadMore() {
		if (list != null && list.size() > 0) {  
            // The task requests by person id only, so load-more sends the same request as refresh
            // and also replaces the whole list.
            startid = list.get(list.size() - 1).getId();
        } 
       task=new LoadDateTask();
       task.execute();
	}

	
	/** 
     * 结束刷新，加载更多 
     */  
    public void stopLoadOrRefresh() {  
        listView.stopRefresh();  
        listView.stopLoadMore();  
    }  
	
	 /** 
     * 加载数据的类 
     */  
    class LoadDateTask extends AsyncTask<Object, Integer, Integer>{  

		@Override
		protected void onPreExecute() {
			// Disabled until onPostExecute or onCancelled turns it back on.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			tempList = server.getPeopleJob(id);
            // A null result maps to -1, an empty list to 0, and at least one entry to 1.
            return tempList == null ? -1 : (tempList.size() > 0 ? 1 : 0);
		}

		@Override  
        protected void onPostExecute(Integer result) {  
			switch(result){
			// A failed request or parse ends silently, and the list keeps its old rows.
			case -1://解析出错  
                break;  
            case 0://没有数据更新  
                Toast.makeText(PeopleJobActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();  
                break;  
            case 1://解析成功，有新数据更新  
                //删除原先的列表  
                if (list != null) {  
                    list.clear();  
                }  
                //讲新数据全部添加到列表中  
                list.addAll(tempList);  
                adapter.notifyDataSetChanged();//通知listView更改数据  
                //清空临时保存数据的列表  
                tempList.clear();  
                tempList = null;  
                //获取当前页面内容的最后一条记录的ID  
                startid = list.get(list.size()-1).getId(); 
				break;
            default:
            	break;
			}
            //通知停止下拉刷新或者加载更多  
            stopLoadOrRefresh();  
            listView.setEnabled(true); 
		}
		
		@Override
        protected void onCancelled() {  
            stopLoadOrRefresh();//手动结束刷新线程  
            listView.setEnabled(true);  
        } 
    }  
	
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==back){
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 try{
	    	    // cancel(true) may interrupt the fetch; after that, onCancelled runs instead of
	    	    // onPostExecute and re-enables the list.
	    	    if(task!=null&&!task.isCancelled()){
	    	    	task.cancel(true);
	    	    }
	    	    }catch(Exception e){
	    		Tools.debugLog(e.getMessage());
	    		}  
	}
	
}
