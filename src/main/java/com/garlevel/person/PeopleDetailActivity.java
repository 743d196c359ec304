/*
 * Shows one person's profile, taken from Intent extras, above a pull-to-refresh list of that
 * person's news. A tap opens a news item, and the arrow opens the person's job page. Every onStart
 * calls onRefresh, which resets startid to -1 and runs LoadDateTask; onLoadMore runs the same task
 * from the last shown id. The task fetches a page off the UI thread into tempList. On the UI
 * thread it then updates the list, notifies the adapter and stops the list's refresh and load-more
 * indicators.
 */
package com.garlevel.person;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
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

public class PeopleDetailActivity extends FragmentActivity implements XListView.IXListViewListener {

	LinearLayout back;
	TextView nameView, sexView, detail;
	ImageView arrow, line;
	String name, sex, joinParty, joinWork, degree, school, pic;
	int id;

	ImageView people_head;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	XListView listView;
	PeopleNewsAdapter adapter;

	/**
	 * Created at declaration so the adapter built in initView gets a non-null list to show and to
	 * be refilled.
	 */
	List<PeopleNews> list = new ArrayList<PeopleNews>();

	PeopleServer server;

	/**
	 * -1 means "start from the top". onLoadMore sets it to the last item's id, and the load task
	 * asks for the news after it.
	 */
	int startid = -1;

	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs on the UI thread
	 * after the background work has finished.
	 */
	List<PeopleNews> tempList;
	LoadDateTask task;
	/**
	 * Time of the last refresh in ms. onRefresh shows the gap from it to now as the refresh label,
	 * then moves it forward.
	 */
	long flushTime = 0;

	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_detail);
		server = new PeopleServer();
		// initView must run first: getIntentData writes into the views and uses imageLoader and
		// options, both set up there, and initListener attaches to back and arrow, which it finds.
		initView();
		getIntentData();
		initListener();
	}

	public void initView() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.userhead)
				.showImageForEmptyUri(R.drawable.userhead).showImageOnFail(R.drawable.userhead).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		nameView = (TextView) findViewById(R.id.people_name);
		sexView = (TextView) findViewById(R.id.people_sex);
		detail = (TextView) findViewById(R.id.detail);
		arrow = (ImageView) findViewById(R.id.arrow);
		back = (LinearLayout) findViewById(R.id.back);
		people_head = (ImageView) findViewById(R.id.people_head);
		line = (ImageView) findViewById(R.id.line);
		line.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.people_detail_list);
		adapter = new PeopleNewsAdapter(PeopleDetailActivity.this, list);
		typeface = Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);

		nameView.setTypeface(typeface);
		sexView.setTypeface(typeface);
		detail.setTypeface(typeface);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClick());
	}

	public void getIntentData() {
		Intent intent = getIntent();
		// A missing id reads as 0, and that 0 is then passed to getPeopleNews as the person id.
		id = intent.getIntExtra("id", 0);
		name = intent.getExtras().getString("name");
		sex = intent.getExtras().getString("sex");
		joinParty = intent.getExtras().getString("joinParty");
		joinWork = intent.getExtras().getString("joinWork");
		degree = intent.getExtras().getString("degree");
		school = intent.getExtras().getString("school");
		pic = intent.getExtras().getString("pic");
		nameView.setText(name);
		sexView.setText(sex);
		// Null extras are joined as the text "null". The label shows the string as built, e.g.
		// "A加入中国共产党,B参加工作,C,D"; Tools.toDBC only affects the log line.
		String detailStr = joinParty + "加入中国共产党," + joinWork + "参加工作," + degree + "," + school;
		Tools.debugLog("111111    " + Tools.toDBC(detailStr));
		detail.setText(detailStr);
		imageLoader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(pic), people_head, options);
	}

	public void initListener() {
		back.setOnClickListener(new OnClick());
		arrow.setOnClickListener(new OnClick());
	}

	@Override
	public void onStart() {
		super.onStart();
		// flushTime is set just before onRefresh, so the first label shows a gap of about zero.
		// onStart runs again on return from a news or job page, so each return reloads from the
		// top.
		flushTime = new Date().getTime();
		onRefresh();
	};

	@Override
	public void onRefresh() {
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
		// With an empty list startid keeps its value. After a refresh that value is -1, so this
		// load-more then acts as a refresh and clears the list on success.
		if (list != null && list.size() > 0) {
			startid = list.get(list.size() - 1).getId();
		}
		task = new LoadDateTask();
		task.execute();
	}

	public void stopLoadOrRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Only the task held in task, the latest one started, is cancelled. cancel(true)
			// allows its background thread to be interrupted.
			if (task != null && (!task.isCancelled())) {
				task.cancel(true);
			}
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
		}
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both checks run, but a click comes from one view. The arrow passes the same extras
			// to PeopleJobActivity under the same keys.
			if (v == arrow) {
				Intent intent = new Intent(PeopleDetailActivity.this, PeopleJobActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("sex", sex);
				intent.putExtra("joinParty", joinParty);
				intent.putExtra("joinWork", joinWork);
				intent.putExtra("degree", degree);
				intent.putExtra("school", school);
				intent.putExtra("pic", pic);
				intent.putExtra("id", id);
				startActivity(intent);
			}
			if (v == back) {
				PeopleDetailActivity.this.finish();
			}
		}

	}

	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(PeopleDetailActivity.this, PeopleNewsDetail.class);
			// position is shifted by one: the row at position 1 reads list.get(0).
			int newsId = PeopleDetailActivity.this.list.get(position - 1).getId();
			intent.putExtra("newsID", newsId);
			startActivity(intent);
		}
	}

	class LoadDateTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// The list is disabled while a load runs, and is enabled again on both the result path
			// and the cancel path.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// A refresh (startid -1) fetches the first page and replaces the list; load-more fetches
			// the page after startid and appends it.
			tempList = server.getPeopleNews(id, startid);
			int ret;
			// A null page gives -1, which onPostExecute skips apart from stopping the indicators.
			// An empty page gives 0, which shows a toast.
			if (tempList == null) {
				ret = -1;
			} else if (tempList.size() <= 0) {
				ret = 0;
			} else {
				ret = 1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			// Only case 1 clears, so a refresh that returns an empty page leaves the old items on
			// screen.
			case 0:
				Toast.makeText(PeopleDetailActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (startid == -1) {
					list.clear();
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				// addAll has already copied the elements into list, so clearing tempList does not
				// empty the shown list.
				tempList.clear();
				tempList = null;
				// The next load-more continues after the last shown item: a page ending with id 21
				// leaves startid at 21.
				startid = list.get(list.size() - 1).getId();
				break;
			default:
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
