/*
 * Lists audio items of one category (cid) in a pull-to-refresh list, ten per page, and opens
 * RadioDetailActivity on tap. onStart fetches the first page only while the list is empty;
 * onRefresh resets the start cursor to -1 and onLoadMore keeps it. Both run LoadDateTask, which
 * calls NewsServer in the background, then on the UI thread appends the page and moves start to
 * the last id. A refresh also puts a blank item with id 0 at the top, which the adapter draws as a
 * fixed logo row instead of a title row.
 */
package com.garlevel.ydhb.Fragment.radioItem;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.garlevel.ydhb.radio.RadioDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RadioFragmentItem extends Fragment implements XListView.IXListViewListener {
	private RadioListAdapter adapter;
	private XListView listView;
	/**
	 * Category id: given by Init, saved in onSaveInstanceState and restored on recreation; the
	 * adapter keeps its own copy from when onCreateView built it.
	 */
	private int cid;
	/**
	 * Fixed type code passed unchanged to every audio list request.
	 */
	private final int sType = 5;
	/**
	 * Paging cursor: -1 requests the first page, and after a successful load it holds the id of
	 * the last item in list.
	 */
	private int start = -1;
	private List<NewsPub> list = new ArrayList<NewsPub>();
	private final int count = 10;
	private long flushTime = 0;// 刷新时间
	/**
	 * Result of the latest request, shared between doInBackground and onPostExecute; a successful
	 * page is cleared and set to null once appended.
	 */
	List<NewsPub> temp = null;

	public void Init(int categoryID) {
		
		cid = categoryID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the category id before the adapter is built from it.
		if (savedInstanceState != null) {
			cid = savedInstanceState.getInt("cid");
		}
		View v = inflater.inflate(R.layout.news_fragment_listview, null);
		adapter = new RadioListAdapter(getActivity(), list, cid);
		listView = (XListView) v.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new ListViewItemClick());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			cid = savedInstanceState.getInt("cid");
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("cid", cid);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only an empty list triggers a load, so returning to the fragment keeps the rows already
		// fetched.
		if (list.size() <= 0) {
			flushTime = new Date().getTime();
			new LoadDateTask().execute(100);
		}
	}

	@Override
	public void onRefresh() {
		// -1 makes onPostExecute rebuild the list from scratch, with the blank logo row first.
		start = -1;
		long current = new Date().getTime();
		String time = Tools.getTimeInterval(flushTime, current);
		flushTime = current;
		listView.setRefreshTime(time);
		new LoadDateTask().execute(100);
	}

	public void stopLoadData() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// start is kept, so the next page follows the last id shown.
		new LoadDateTask().execute(100);
	}

	protected class ListViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 1 maps to list index 0, the blank logo row, and position 0 has no item, so
			// only positions from 2 up open a detail; e.g. position 2 opens list[1], the first
			// fetched item.
			if (position > 1) {
				NewsPub news = list.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("newsID", news.getId());
				intent.setClass(getActivity(), RadioDetailActivity.class);
				startActivity(intent);
			}
		}
	}

	private class LoadDateTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
				try {
				Tools.debugLog("doInBackground");
				NewsServer server = new NewsServer();
				temp = server.getAudioNewsList(start, count,
						sType, cid, PublicValue.HARDID);

				// Returns 1 for a non-empty page and 0 for an empty or missing page or for any
				// exception.
				return (temp != null && temp.size() > 0) ? 1 : 0;
			} catch (Exception e) {
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			listView.setEnabled(true);
			switch (result) {
			case 0:
				// A null temp means the request returned no list; a non-null empty one means there
				// is no more data.
				if (temp == null) {
					Toast.makeText(MyApplication.getInstance(),
							R.string.getDataFial, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.noMoreData, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 1:
				// A refresh clears the list and inserts a blank NewsPub with id 0, which
				// getItemViewType maps to the logo row.
				if (start <= 0) {
					list.clear();
					adapter.notifyDataSetChanged();
					NewsPub blankNews = new NewsPub();
					blankNews.setId(0);
					list.add(blankNews);
					adapter.notifyDataSetChanged();
				}
				list.addAll(temp);
				adapter.notifyDataSetChanged();
				// Cursor for load-more: the id of the last fetched item, which case 1 guarantees
				// exists.
				start = list.get(list.size() - 1).getId();
				// addAll has already copied the items into list, so emptying temp leaves the rows
				// in place.
				temp.clear();
				temp = null;
				break;
			}
			stopLoadData();
		}

		@Override
		protected void onCancelled() {
			listView.setEnabled(true);
			stopLoadData();
		}

	}

	public class RadioListAdapter extends BaseAdapter {
		/**
		 * Row types: IMG for items with id 0 or less (the blank logo row), RADIO for items with
		 * positive ids.
		 */
		private static final int IMG = 0;
		private static final int RADIO = 1;
		ImageLoader imageLoader = ImageLoader.getInstance();
		Context context;
		List<NewsPub> list;
		private int cid;
		LayoutInflater inflater;
		DisplayImageOptions options;

		/**
		 * The adapter holds the fragment's own list instance, so the fragment's
		 * notifyDataSetChanged calls show new rows; the cid copy decides which logo the blank row
		 * shows.
		 */
		public RadioListAdapter(Context context, List<NewsPub> list, int cid) {
			this.context = context;
			this.list = list;
			this.cid = cid;
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_start_error1)
					.showImageForEmptyUri(R.drawable.image_start_error1)
					.showImageOnFail(R.drawable.image_start_error1)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			NewsPub news = list.get(position);
			return news.getId() > 0 ? RADIO : IMG;
		}

		/**
		 * 加载imgView,如果是id>0，就是广播，否则就是加载固定文字图片
		 */
		@Override
		public View getView(int position, View v, ViewGroup vg) {
			int type = getItemViewType(position);
			Holder holder = null;
			// Each type inflates its own layout and fills a holder, and recycled views bring their
			// holder back from the tag; with two view types the list hands back only views of the
			// matching type.
			if (v == null) {
				if (type == RADIO) {
					v = inflater.inflate(R.layout.ysdw, null);
					holder = new Holder();
					holder.img = (ImageView) v.findViewById(R.id.img);
					holder.title = (TextView) v
							.findViewById(com.viewpagerindicator.R.id.title);
				} else {
					v = inflater.inflate(R.layout.radio_img_item, null);
					holder = new Holder();
					holder.img = (ImageView) v.findViewById(R.id.radio_img);
					holder.title = (TextView) v.findViewById(R.id.radio_title);
				}
			} else {
				holder = (Holder) v.getTag();
			}

			if (type == RADIO) {
				NewsPub news = list.get(position);
				holder.title.setText(news.getTitle());
			} else {
				// Only categories 100000 and 100004 get a logo here; any other cid keeps the image
				// from the layout.
				if (cid == 100000) {
					// 快读识加固定图片
					holder.img.setImageResource(R.drawable.quick_read_logo);
				} else if (cid == 100004) {
					holder.img.setImageResource(R.drawable.tzdbd_logo);
				}
			}
			v.setTag(holder);
			return v;
		}

		/**
		 * 储存控件类
		 * 
		 */
		private class Holder {
			ImageView img;
			TextView title;
		}
	}

}
