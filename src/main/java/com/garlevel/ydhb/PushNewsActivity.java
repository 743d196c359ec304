/*
 * Lists stored push messages ten at a time, read through SqlHleper on a background thread by the
 * single shared GetData runnable. Each run reads the current page field and sends its rows in a
 * Message to the handler created in onCreate. The handler runs on the UI thread and stops the
 * list's indicators. For result 1 it replaces the list on page 1 or appends to it on later pages.
 * Tapping a row opens the detail screen that matches its stype.
 */
package com.garlevel.ydhb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.UI.XListView;
import com.garlevel.domain.NewsPub;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.SqlHleper;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PushNewsActivity extends Activity implements XListView.IXListViewListener {

	LinearLayout backBtn;
	XListView listView;
	PushAdapter adapter;
	List<NewsPub> list = new ArrayList<NewsPub>();
	List<NewsPub> tempList;
	/**
	 * Page number starting at 1, read by GetData when its thread runs. onStart and an empty-list
	 * refresh set it to 1, and onLoadMore raises it.
	 */
	int page;
	TextView titleText;
	Handler handler;
	GetData getData = new GetData();
	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(getAssets(),
				SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.activity_collect);
		backBtn = (LinearLayout) findViewById(R.id.back);
		listView = (XListView) findViewById(R.id.listView);
		titleText = (TextView) findViewById(R.id.goodsInfo);
		titleText.setText("我的消息");
		adapter = new PushAdapter(this, list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The ret codes come from GetData: 0 means a null result, 2 an empty page and 1
				// rows. Codes 0 and 2 only stop the indicators.
				int state = msg.getData().getInt("ret");
				switch (state) {
				case 0:
					stop();
					break;
				case 1:
					stop();
					// Each GetData run sends its own rows with its message.
					tempList = (List<NewsPub>) msg.obj;
					if (page == 1) {
						list.clear();
					}
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
					tempList.clear();
					// Dropping tempList marks the batch as consumed, and the next message
					// brings a fresh one.
					tempList = null;
					break;
				case 2:
					stop();
					break;
				}
			}
		};
		initListener();
	}

	protected void onStart() {
		super.onStart();
		// Data is queried only while the list is empty, so returning to this screen keeps earlier
		// pages, and the page they reached.
		if (list == null || list.size() == 0) {
			page = 1;
			new Thread(getData).start();
		}
	}

	public void onRefresh() {
		// When rows are already shown, a pull-to-refresh only closes the header and does not query
		// again. Only an empty list is reloaded from page 1.
		if (list != null && list.size() > 0) {
			listView.stopRefresh();
		} else {
			page = 1;
			new Thread(getData).start();
		}
	}

	@Override
	public void onLoadMore() {
		// page is raised only when rows exist, so load-more on an empty list queries the current
		// page again. It is raised whatever the next page returns: if page 3 comes back empty,
		// page stays at 3 and the next load-more asks for 4.
		if (list != null && list.size() > 0) {
			page++;
		}
		new Thread(getData).start();
	}

	public void stop() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	public void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushNewsActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new ItemClick());
	}

	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions are one above list indexes, so position 1 maps to list.get(0).
			NewsPub news = list.get(position - 1);
			int type = news.getStype();
			int newsId = news.getId();
			// stype 0, 1 and 2 open NewsDetailActivity, ImgNewsDetailActivity and
			// VideoNewsDetailActivity, each given the news id and the type. Any other value opens
			// nothing.
			switch (type) {
			case 0:
				Intent intent = new Intent(PushNewsActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("newsID", newsId);
				intent.putExtra("type", type);
				PushNewsActivity.this.startActivity(intent);
				break;
			case 1:
				intent = new Intent(PushNewsActivity.this,
						ImgNewsDetailActivity.class);
				intent.putExtra("newsID", newsId);
				intent.putExtra("type", type);
				PushNewsActivity.this.startActivity(intent);
				break;
			case 2:
				intent = new Intent(PushNewsActivity.this,
						VideoNewsDetailActivity.class);
				intent.putExtra("newsID", newsId);
				intent.putExtra("type", type);
				PushNewsActivity.this.startActivity(intent);
				break;
			}
		}

	}

	class GetData implements Runnable {

		@Override
		public void run() {
			SqlHleper hleper = new SqlHleper();
			// Runs off the UI thread and queries 10 rows per page; the rows go to the handler
			// with this run's own message, so a second run cannot overwrite them.
			List<NewsPub> tempList = hleper.getPushNewsList(PushNewsActivity.this, page, 10);
			Message msg = new Message();
			msg.obj = tempList;
			Bundle b = new Bundle();
			msg.setData(b);
			if (tempList == null) {
				b.putInt("ret", 0);
			} else if (tempList.size() == 0) {
				b.putInt("ret", 2);
			} else {
				b.putInt("ret", 1);
			}

			// The handler was created on the UI thread in onCreate, so sending the message moves
			// the list update onto that thread.
			handler.sendMessage(msg);
		}

	}

	class PushAdapter extends BaseAdapter {
		Context context;
		List<NewsPub> newsList;
		LayoutInflater inflater;

		public PushAdapter(Context context, List<NewsPub> newsList) {
			this.context = context;
			this.newsList = newsList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and each title uses the typeface loaded
			// from assets in onCreate.
			View view = inflater.inflate(R.layout.collect_item, null);
			TextView title = (TextView) view.findViewById(com.viewpagerindicator.R.id.title);
			title.setTypeface(typeface);
			title.setText(newsList.get(position).getTitle());
			return view;
		}

	}
}
