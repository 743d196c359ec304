/*
 * Shows a newspaper catalogue as one list in which each page heading is followed by that page's
 * articles, loaded in the background for a date and reloaded whenever a "catalog_action" broadcast
 * brings a new date. onCreateView wires the adapter to the shared list, shows the loading dialog
 * and starts a LoadData task. The task parses the server JSON into its own list, and onPostExecute
 * copies that into the shared list and refreshes the adapter. Tapping an Article row opens
 * ArticleDetailActivity with the article's id. The receiver registered in onCreateView must stay
 * paired with the unregister in onDestroyView.
 */
package com.garlevel.szb;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogFragment extends Fragment {
	
	ListView 			listView;
	Dialog				dialog;
	CatalogAdapter	adapter;
	List<Object> list = new ArrayList<Object>();				// 整个报纸目录列表
	LoadData task;
	CatalogReceiver receiver;
	/**
	 * Starts from SystemDataForApp.PAPER_CATALOG_DATE and is replaced by each broadcast's "date"
	 * extra. doInBackground reads it on the background thread.
	 */
	String date = SystemDataForApp.PAPER_CATALOG_DATE;
	String verName;
	String name;
	String verOrder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paper_catalog_listview, null);	
		listView = (ListView)view.findViewById(R.id.listView);
		// The adapter holds this same list object. Rows update only because onPostExecute clears
		// and refills it in place and then calls notifyDataSetChanged; assigning a new list to the
		// field would leave the adapter on the old one.
		adapter = new CatalogAdapter(getActivity(),list);

		listView.setAdapter(adapter);
		
		initListener();

		// Only the first load shows the dialog. onPostExecute cancels it on both results,
		// including for loads started by the receiver.
		dialog = MyDialog.createLoadingDialog(getActivity(), "数据加载中...");
		dialog.show();
		task = new LoadData();
		task.execute();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("catalog_action");
		receiver = new CatalogReceiver();
		// Registered on the activity, so each onCreateView adds one receiver and onDestroyView
		// must remove it.
		getActivity().registerReceiver(receiver,filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver registered with the view goes with it.
		getActivity().unregisterReceiver(receiver);
	}
	
	public void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows mix PaperPage headings and Articles. Only Article rows open the detail
				// screen, so tapping a heading does nothing.
				if (list!=null&&list.size()>0) {
					if (list.get(position) instanceof Article) {
						Article article = (Article) list.get(position);
						Intent intent = new Intent(getActivity(),ArticleDetailActivity.class);
						intent.putExtra("newsID", article.getId());
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * getView picks the row layout by the element's class. For example, a PaperPage with verOrder
	 * 3 and verName "A" shows "3版 :A", and an Article shows its title.
	 */
	class CatalogAdapter extends BaseAdapter{
		
		Context context;
		LayoutInflater inflater;
		Typeface typeface;
		List<Object> list;
		
		public CatalogAdapter(Context context,List<Object> list){
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.list = list;
			typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
		}
		@Override
		public int getCount() {
			return list.size();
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
			if (list.get(position) instanceof PaperPage) {
				convertView = inflater.inflate(R.layout.paper_catalog_title, null);
				TextView textView = (TextView) convertView.findViewById(R.id.ban_num);
				PaperPage page = (PaperPage) list.get(position);
				textView.setTypeface(typeface);
				textView.setText(page.getVerOrder()+"版 :"+page.getVerName());
			}
			if (list.get(position) instanceof Article) {
				convertView = inflater.inflate(R.layout.num_grid_detail, null);
				TextView textView = (TextView) convertView.findViewById(R.id.ban_num);
				Article article = (Article) list.get(position);
				textView.setTypeface(typeface);
				textView.setText(article.getTitle());
			}
			return convertView;
		}
		
	}
	
	class LoadData extends AsyncTask<Object, Integer, Integer>{
		/**
		 * Filled on the background thread and copied into list only on the UI thread, so the
		 * adapter never sees a half-built list. Each load has its own, so entries parsed before a
		 * failure, or by another date's load, never reach the catalogue.
		 */
		List<Object> tempList = new ArrayList<Object>();
		@Override
		protected Integer doInBackground(Object... params) {
			// Stays -1 unless at least one article is parsed. A null response, a "ret" other than
			// 1, an exception, or pages that all have empty "articles" arrays each end in the
			// error toast.
			int ret = -1;
			name = "hbrb";		
			PaperServer server = new PaperServer();
			String result = server.getCataLog(name, date);
			if (result!=null) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("ret")==1) {
						JSONArray paperArr = json.getJSONArray("pages");
						Gson gson = new Gson();
						for (int i = 0; i < paperArr.length(); i++) {
							// Each page is read twice: once as a JSONObject to reach "articles",
							// and once by Gson into a PaperPage. The page is added before its
							// articles, which gives the heading-then-articles order the adapter
							// displays.
							JSONObject jsonObject = new JSONObject(paperArr.getString(i));
							JSONArray articleArr = jsonObject.getJSONArray("articles");
							PaperPage page= gson.fromJson(paperArr.getString(i), PaperPage.class);
							if (page!=null) {
								tempList.add(page);
							}
							for (int j = 0; j < articleArr.length(); j++) {
								Article article = gson.fromJson(articleArr.getString(j),Article.class);
								if (article!=null) {
									tempList.add(article);
								}
								ret = 1;
							}							
						}
					} else{
						ret = -1;
					}
				} catch (Exception e) {
					ret = -1;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// doInBackground returns only 1 or -1, so the default branch is never taken.
			switch (result) {
			case 1:
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				dialog.cancel();
				break;
			// On failure the old list is kept.
			case -1:
				dialog.cancel();
				Toast.makeText(MyApplication.getInstance(), "网络请求错误",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	class CatalogReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Earlier loads are not cancelled. Every task's onPostExecute writes the shared list,
			// so whichever finishes last decides what is shown.
			date = intent.getStringExtra("date");
			task = new LoadData();
			task.execute();
		}
		
	}
}
