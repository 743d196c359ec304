/*
 * Shows one album, chosen by the sid extra, as a cover image above a pull-to-refresh XListView of
 * its items; each item opens RadioDetailActivity by id. Refresh and load-more both run LoadData,
 * which fetches count items for startid from NewsServer into temp on a background thread. On the
 * main thread the result is sorted into failure, no more data or new rows. startid then becomes
 * the last row's id so the next load continues from there. A refresh resets startid to -1, so the
 * new page replaces the list.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.radio.RadioDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 专辑详情：专辑封面和它的音频列表，点击进入播放
 */
public class SubjectDetail4ListView extends Activity implements XListView.IXListViewListener {
	XListView listView;
	List<NewsPub> list = new ArrayList<NewsPub>();
	/**
	 * Passed from doInBackground to onPostExecute of the same task.
	 */
	List<NewsPub> temp;
	BaseAdapter adapter;
	int sid;
	/**
	 * -1 marks the first page. After each successful load it holds the id of the last row shown.
	 */
	int startid = -1;
	final int count = 10;
	/**
	 * Time of the previous refresh, used to label how long ago the list was last refreshed.
	 */
	long flushTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_detail_list);
		sid = getIntent().getIntExtra("sid", 0);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).build();
		String picurl = getIntent().getStringExtra("picurl");
		// An absent or empty picurl passes an empty string, so the empty-URI placeholder shows
		// instead of a bare server prefix.
		ImageLoader.getInstance().displayImage(picurl == null || picurl.equals("") ? "" : PublicValue.IMAGESERVERPATH_BIG + picurl,
				(ImageView) findViewById(R.id.facePic), options);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.listView);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是下拉头
				if (position > 0 && position <= list.size()) {
					Intent intent = new Intent(SubjectDetail4ListView.this, RadioDetailActivity.class);
					// With the header at position 0, position 1 maps to list index 0. The upper
					// bound keeps any row past the list, such as a footer, from being read.
					intent.putExtra("newsID", list.get(position - 1).getId());
					startActivity(intent);
				}
			}
		});
		// Set just before the first refresh, so its label reads 刚刚 because the gap is under a
		// minute.
		flushTime = new Date().getTime();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting before the task starts makes onPostExecute clear the list instead of
		// appending.
		startid = -1;
		long current = new Date().getTime();
		// The label shows the gap since the previous refresh, and then flushTime moves to now.
		listView.setRefreshTime(Tools.getTimeInterval(flushTime, current));
		flushTime = current;
		new LoadData().execute();
	}

	@Override
	public void onLoadMore() {
		new LoadData().execute();
	}

	class LoadData extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// Disabled while loading so that taps cannot reach rows that are about to be replaced.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			temp = new NewsServer().getNewsListBySid(startid, sid, count);
			// Maps the fetch to -1 for failure, 0 for an empty page and 1 for new rows.
			return temp == null ? -1 : (temp.size() <= 0 ? 0 : 1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == -1) {
				Toast.makeText(getApplicationContext(), R.string.getDataFial, Toast.LENGTH_SHORT).show();
			} else if (result == 0) {
				Toast.makeText(getApplicationContext(), R.string.noMoreData, Toast.LENGTH_SHORT).show();
			} else {
				// startid is -1 after a refresh, so the page replaces the list; otherwise it is
				// appended.
				if (startid <= 0) {
					list.clear();
				}
				list.addAll(temp);
				adapter.notifyDataSetChanged();
				// For example, if the last row has id 57, the next load-more passes 57 as startid.
				startid = list.get(list.size() - 1).getId();
			}
			// The list is re-enabled on every outcome. Both stop calls run whichever gesture
			// started the load.
			listView.setEnabled(true);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(SubjectDetail4ListView.this);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				// Recycled rows are reused and only the title is rebound.
				v = inflater.inflate(R.layout.ysdw, null);
			}
			((TextView) v.findViewById(R.id.title)).setText(list.get(position).getTitle());
			return v;
		}
	}
}
