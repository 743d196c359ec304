/*
 * Shows one column's items, chosen by sid, in a pull-to-refresh list that pages ten at a time and
 * opens a detail screen on tap. On its first start the fragment fills the list from a
 * SharedPreferences cache, then refreshes. Each refresh or load-more runs a LoadData task that
 * fetches from NewsServer in the background; back on the UI thread it appends the page and moves
 * the startid cursor to the last item's id. A refresh (startid 0) also rewrites the cache and
 * replaces the list. The adapter inflates rows with the inflater kept in onCreateView, so rows are
 * drawn only after the view exists.
 */
package com.garlevel.ydhb.Fragment.indexItem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.XListView;
import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.MovieInfoActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.init.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 视频界面listview的Fragment
 */
public class MovieFragmentItem extends Fragment implements XListView.IXListViewListener, View.OnTouchListener {
	/**
	 * Column id: it selects the server query, the cache key, the item view type (-100) and the
	 * detail screen (-101); it is set through setSid and restored from the saved state.
	 */
	private int sid;// 栏目id
	private XListView mListView;// list
	/**
	 * Paging cursor: 0 asks for the newest page, otherwise it holds the id of the last row shown,
	 * and after each finished load it becomes the last item's id in mList.
	 */
	private int startid;// list数据从那条开始
	/**
	 * Time of the previous refresh, used to label how long ago the list was refreshed.
	 */
	private long currentTime;// 当前刷新时间
	private int count = 10;// 每次加载数量
	/**
	 * Rows backing the adapter; it is changed only on the UI thread, by the cache load in onStart
	 * and by onPostExecute.
	 */
	private List<NewsPub> mList = new ArrayList<NewsPub>();// 数据
	private Adapter mAdapter = new Adapter();// 适配器
	/**
	 * With sid appended it forms the SharedPreferences key, so each column has its own cache, e.g.
	 * sid 7 gives key s7.
	 */
	private final String subject = "s";// 缓存key前缀
	private LayoutInflater mInflater = null;
	/**
	 * True until the first onStart has run, so the cache load and the automatic refresh happen
	 * once per fragment instance, not on every return to the foreground.
	 */
	private boolean isFrist=true;

	/**
	 * 设置sid
	 * 
	 * @param sid 栏目id
	 */
	public void setSid(int sid) {
		this.sid = sid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the sid that onSaveInstanceState stored when the fragment is recreated.
		if (savedInstanceState != null) {
			sid = savedInstanceState.getInt("sid");
		}
		View v = inflater.inflate(R.layout.news_fragment_listview, null);
		v.setOnTouchListener(this);
		mListView = (XListView) v.findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The click position runs one ahead of the mList index, so position 1 opens
					// mList[0]; position 0 gives index -1, which throws and is swallowed by the
					// catch below.
					NewsPub news = mList.get(position - 1);
					Intent intent = new Intent();

					intent.putExtra("newsID", news.getId());
					if (sid == -101) {// 栏目-101进新闻详细页面，否则进视频详细页面
						intent.setClass(getActivity(), NewsDetailActivity.class);
					} else {
						intent.setClass(getActivity(), MovieInfoActivity.class);
					}
					mActivity.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Kept for the adapter, which inflates every row with it.
		mInflater = inflater;
		return v;
	}

	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	/**
	 * onstart
	 */
	@Override
	public void onStart() {
		super.onStart();
		//若是第一次显示，则加载缓存中的数据，在执行刷新操作
		if (isFrist) {
			// Seeds the refresh time so the interval shown by the first onRefresh is near zero.
			currentTime = new Date().getTime();
			getCacheData();
			mAdapter.notifyDataSetChanged();
			if(mList!=null &&mList.size()>0){
				startid=mList.get(mList.size()-1).getId();
			}
			// onRefresh resets startid to 0, so this first fetch always asks for the newest page,
			// whatever the cache set above.
			onRefresh();
		}
		isFrist=false;
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Zero makes onPostExecute treat the result as a first page: it recaches it and replaces
		// the list instead of appending.
		startid = 0;
		long tempTime = new Date().getTime();
		// The label is computed from the stored and current times before currentTime moves
		// forward.
		String timeStr = Tools.getTimeInterval(currentTime, tempTime);
		mListView.setRefreshTime(timeStr);
		currentTime = tempTime;
		new LoadData().execute(100);
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onLoadMore() {
		// Keeps startid, so the request asks for the page after the last row shown.
		new LoadData().execute(100);
	}

	/**
	 * 停止刷新加载
	 */
	public void stopLoad() {
		// Both indicators are stopped because the same task serves the refresh and the load-more
		// gestures.
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
	private void getCacheData(){
		// Reads the JSON array of NewsPub objects written by the last successful refresh; with
		// nothing cached it returns early.
		String jStr = SharedPreferencesTools.getValue(getActivity(), subject + sid,
				"cacheData");
		if (jStr == null || "".equals(jStr)) {
			return;
		}
		try {
			Gson gson = new Gson();
			JSONArray json = new JSONArray(jStr);
			// Each element is turned back into a string and parsed by Gson; null results are
			// dropped and the rest are appended to whatever mList already holds.
			for (int i = 0; i < json.length(); i++) {
				NewsPub news = gson.fromJson(json.getString(i),
						NewsPub.class);
				if(news!=null){
					mList.add(news);
				}
				
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sid", sid);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch that reaches the root view itself.
		return true;
	}

	/**
	 * 加载数据线程
	 *
	 */
	private class LoadData extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Page fetched by this task; each execution holds its own, so overlapping tasks do not mix
		 * their pages.
		 */
		List<NewsPub> tempList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays disabled while the request runs and is enabled again in onPostExecute
			// or onCancelled.
			mListView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			NewsServer server = new NewsServer();
			// Blocking network call on the background thread, asking for count (10) items after
			// the startid cursor.
			tempList = server.getNewsListBySid(startid, sid, count);
			int ret;
			// Result code: -1 when the server returned no list, 0 for an empty page, 1 when there
			// are items.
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
			super.onPostExecute(result);
			// The fragment may have left its activity by now (getActivity() is then null), so
			// only the application and the activity kept from onAttach are used here.
			switch (result) {
			case -1:
				Toast.makeText(MyApplication.getInstance(),
						R.string.getDataFial, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MyApplication.getInstance(),
						R.string.noMoreData, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// startid 0 means a refresh: the page replaces the list and becomes the new cache,
				// so the cache keeps the newest page only.
				if (startid <= 0) {
					Gson gson = new Gson();
					String jStr = gson.toJson(tempList);
					// A failed cache write is ignored, and the list still updates.
					try {
						SharedPreferencesTools.setValue(mActivity,
								subject + sid, jStr, "cacheData");
					} catch (Exception e) {
					}
					
					mList.clear();
					mAdapter.notifyDataSetChanged();
				}
				mList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				break;
			}
			// The cursor moves to the last row's id after every result, including failures, so the
			// next load-more continues after the last row shown.
			int size = mList.size();
			if (size > 0) {
				startid = mList.get(size - 1).getId();
			}
			stopLoad();
			mListView.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			mListView.setEnabled(true);
			stopLoad();
		}

	}

	/**
	 * 适配器
	 *
	 */
	private class Adapter extends BaseAdapter {
		/**
		 * View types: 'info' rows for sid -100, 'review' rows for every other column.
		 */
		private final int info = 0;
		private final int review = 1;
		private final int typeCount = 2;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Shared options: a placeholder image while loading, for an empty URL and on failure,
		 * caching in memory and on disk, and a corner radius of 0 that leaves images square.
		 */
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The type is decided per column, not per item, so every row in one list has the same
			// type.
			return sid == -100 ? info : review;
		}

		@Override
		public int getViewTypeCount() {
			return typeCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			return type == info ? getMovieInfo(position, convertView, parent)
					: getMovieReview(position, convertView, parent);
		}

		/**
		 * 获取直播列表
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		private View getMovieInfo(int position, View convertView,
				ViewGroup parent) {
			MovieHolder holder;
			// View-holder reuse: a new row is inflated and its views are looked up once, and
			// recycled rows bring their holder back in the tag set below.
			if (convertView == null) {
				holder = new MovieHolder();
				convertView = mInflater.inflate(
						R.layout.movie_list_item_layout, null);
				holder.digest = (TextView) convertView.findViewById(R.id.digest);
				holder.facePic = (ImageView) convertView
						.findViewById(R.id.facePic);
				holder.title = (TextView) convertView
						.findViewById(com.viewpagerindicator.R.id.title);
			} else {
				holder = (MovieHolder) convertView.getTag();
			}

			NewsPub news = mList.get(position);
			holder.title.setText(news.getTitle());
			holder.digest.setText(news.getDigest());
			// The image URL is the server base path plus the first face image's picsrc; with no
			// face image the bare base path goes to the loader.
			StringBuilder picUrl = new StringBuilder(
					PublicValue.IMAGESERVERPATH);
			List<Image> faceImgs = news.getFaceimage();
			if (faceImgs != null && faceImgs.size() > 0) {
				picUrl.append(faceImgs.get(0).getPicsrc());
			}

			mImageLoader.displayImage(picUrl.toString(), holder.facePic,
					mOptions);
			convertView.setTag(holder);

			return convertView;
		}

		/**
		 * 获取点评列表
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		private View getMovieReview(int position, View convertView,
				ViewGroup parent) {
			// Builds rows the same way as getMovieInfo, from the same layout and the same fields.
			MovieHolder holder;
			if (convertView == null) {
				holder = new MovieHolder();
				convertView = mInflater.inflate(
						R.layout.movie_list_item_layout, null);
				holder.digest = (TextView) convertView.findViewById(R.id.digest);
				holder.facePic = (ImageView) convertView
						.findViewById(R.id.facePic);
				holder.title = (TextView) convertView
						.findViewById(com.viewpagerindicator.R.id.title);
			} else {
				holder = (MovieHolder) convertView.getTag();
			}

			NewsPub news = mList.get(position);
			holder.title.setText(news.getTitle());
			holder.digest.setText(news.getDigest());
			StringBuilder picUrl = new StringBuilder(
					PublicValue.IMAGESERVERPATH);
			List<Image> faceImgs = news.getFaceimage();
			if (faceImgs != null && faceImgs.size() > 0) {
				picUrl.append(faceImgs.get(0).getPicsrc());
			}

			mImageLoader.displayImage(picUrl.toString(), holder.facePic,
					mOptions);
			convertView.setTag(holder);
			return convertView;
		}

		private class MovieHolder {
			TextView title;
			TextView digest;
			ImageView facePic;
		}
	}
}
