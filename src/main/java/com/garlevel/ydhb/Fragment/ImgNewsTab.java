/*
 * Shows a pull-to-refresh list of image news that is loaded page by page from NewsServer, and
 * opens a detail screen for a tapped item. A refresh resets the cursor startid to -1 and loads
 * again, while load-more reuses the current cursor. After each non-empty page, the cursor becomes
 * the id of the last item shown. Each load runs in a LoadDataTask, which writes its rows to the
 * shared temp field in the background and merges them into newsList on the UI thread, with the
 * list disabled in between.
 */
package com.garlevel.ydhb.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.UI.CategoryButton;
import com.garlevel.UI.XListView;
import com.garlevel.adapter.ImgNewsListAdapter;
import com.garlevel.domain.Category;
import com.garlevel.domain.NewsPub;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImgNewsTab extends Fragment implements XListView.IXListViewListener {
	LinearLayout categoryButtonLayout;
	CategoryButton currentButton;
	XListView listView;
	Handler handler = null;
	List<NewsPub> newsList = new ArrayList<NewsPub>();
	List<Category> categoryList = PublicValue.IMGCATEGORYS;
	/**
	 * A value of -1 asks the server for the first page. Any value at or below 0 also makes the
	 * next successful load replace the list instead of appending to it.
	 */
	int startid = -1;
	final int count = 10;
	final int stype = 1;
	ProgressDialog dialog = null;
	int cid = 0;
	ImgNewsListAdapter adapter = null;
	// 上次刷新时间
	long fulshTime = 0;
	/**
	 * Lets onStart trigger the first load only once per fragment instance, so returning to the tab
	 * keeps the rows already loaded.
	 */
	boolean isFrist = true;
	List<NewsPub> temp = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		return inflater.inflate(R.layout.img_news_tab, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View v = this.getView();
		this.categoryButtonLayout = (LinearLayout) v
				.findViewById(R.id.categoryButtonLayout);
		this.dialog = new ProgressDialog(this.getActivity()
				.getApplicationContext());
		this.listView = (XListView) v.findViewById(R.id.newsListView);

		this.listView.setPullLoadEnable(true);
		this.listView.setXListViewListener(this);

		adapter = new ImgNewsListAdapter(this.getActivity(), this.newsList);
		this.listView.setAdapter(adapter);
		// 添加点击事件
		listView.setOnItemClickListener(new ItemOnClickListener());
	}

	public void onStart() {
		super.onStart();
		if (isFrist) {
			// Setting the time just before onRefresh makes the first refresh interval shown close
			// to zero.
			fulshTime = new Date().getTime();
			onRefresh();
			isFrist = false;

		}
	}

	public void onRefresh() {
		long currentTime = new Date().getTime();
		String divStr = Tools.getTimeInterval(fulshTime, currentTime);

		listView.setRefreshTime(divStr);
		fulshTime = currentTime;
		startid = -1;
		new LoadDataTask().execute(100);
	}

	public void onLoadMore() {
		new LoadDataTask().execute(100);
	}

	private class LoadDataTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
		}

		protected Integer doInBackground(Object... params) {
			try {

				NewsServer server = new NewsServer();
				temp = server.getImageNewsList(startid, count);
				// Turns the reply into a code for onPostExecute: null gives -1, an empty list
				// gives 0 and rows give 1. Any exception also gives -1.
				return temp == null ? -1 : (temp.size() <= 0 ? 0 : 1);
			} catch (Exception ex) {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:

				Toast.makeText(MyApplication.getInstance(), R.string.getDataFial,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:

				Toast.makeText(MyApplication.getInstance(), R.string.noMoreData,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:

				// Only the first page after a refresh clears the old rows: startid -1 clears the
				// list, while a startid of 42 taken from the last item appends to it.
				if (startid <= 0) {
					newsList.clear();
					adapter.notifyDataSetChanged();
				}
				newsList.addAll(temp);
				adapter.notifyDataSetChanged();
				temp.clear();
				// The id of the new last item becomes the cursor that the next onLoadMore sends to
				// the server.
				startid = newsList.get(newsList.size() - 1).getId();

				break;
			}
			// The refresh and load-more indicators are stopped for every result code, not only
			// when the load succeeds.
			stopLoad();
			listView.setEnabled(true);
		}
	}

	class ItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Tap positions are one above newsList indexes. A tap that matches no row ends in
				// the catch block and opens nothing.
				NewsPub news = newsList.get(position - 1);
				Intent intent = new Intent(getActivity(),
						ImgNewsDetailActivity.class);
				intent.putExtra("newsID", news.getId());
				intent.putExtra("title", news.getTitle());
				intent.putExtra("digest", news.getDigest());
				intent.putExtra("commentCount", news.getCommentcount());
				intent.putExtra("stype", news.getStype());
				intent.putExtra("faceImage", news.getFaceImage());
				startActivity(intent);
			} catch (Exception ex) {

			}
		}
	}

	public void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

}
