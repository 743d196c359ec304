/*
 * Shows a full-screen popup listing past issue dates in a two-column grid, and on a pick tells the
 * page viewer and the catalogue which date to show. The constructor starts LoadData at once. Its
 * background step calls PaperServer.getHistory with the current paper's date and collects the
 * returned dates, and its onPostExecute moves them into the list the adapter reads. dateList holds
 * the same dates in the same order, so a clicked grid position maps straight to its date.
 */
package com.garlevel.szb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivorPopWindow extends PopupWindow {
	PopGridView gridView;
	LayoutInflater inflater;
	PopAdapter adapter;
	List<String> list = new ArrayList<>();
	List<String> tempList = new ArrayList<>();
	List<String> dateList = new ArrayList<>();
	LinearLayout layout;
	Context context ;
	Typeface typeface;

	public PrivorPopWindow(Context context) {
		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.num_pop, null);
		adapter = new PopAdapter();
		gridView = (PopGridView) view.findViewById(R.id.num_gridview);
		layout = (LinearLayout) view.findViewById(R.id.pop_layout);
		gridView.setNumColumns(2);
		gridView.setAdapter(adapter);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		LoadData task = new LoadData();
		task.execute();
		initListener();
	}

	// 数据加载类
	class LoadData extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			// Result codes: -1 for no response, a "ret" other than 1, or a parse error before any
			// date was taken; 0 for an empty history; 1 once at least one entry has decoded. A
			// non-empty history whose entries all decode to null therefore stays at -1.
			int ret=-1;// -1，网络错误，0，无数据,1,有数据
			// Only the first ten characters of the current paper's publish date are sent. This
			// needs SystemDataForApp.PAPER, which PaperActivity checks before it builds the popup.
			String rq = SystemDataForApp.PAPER.getPublishDate().substring(0, 10);
			String name = "hbrb";
			PaperServer server = new PaperServer();
			String result = server.getHistory(name, rq);
			if (result == null) {
				// 访问数据失败的情况呀
				return -1;
			}else{
			JSONObject json;
			try {
				json = new JSONObject(result);
				if(json.getInt("ret")==1){
				JSONArray array = json.getJSONArray("history");
				Gson gson = new Gson();
				if (array != null && array.length() > 0) {
					dateList.clear();
					for (int i = 0; i < array.length(); i++) {
						PaperHistory history = gson.fromJson(array.getString(i),
								PaperHistory.class);
						if (history != null) {
							String str = history.getPublishdate();
							Log.e("str", str);
							// Each date is cut to ten characters. tempList feeds the grid on the
							// UI thread, while dateList is what item clicks read.
							dateList.add(str.substring(0, 10));
							tempList.add(str.substring(0, 10));
							ret=1;
						}
					}
				} else {
					// 返回正确，但是无数据
					ret=0;
				}
				}else{
				ret=-1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:
				Toast.makeText(context, "网络请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 无数据
				Toast.makeText(context, "无往期报纸", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Runs on the UI thread, so the grid's list is changed only here. tempList is
				// emptied after the copy.
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				break;
			default:
				break;
			}
		}

	}

	// 监听
	public void initListener() {
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = gridView.getTop();
				int bottom = gridView.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A touch released above or below the grid closes the popup. Returning true
					// consumes every touch on the backdrop.
					if (y < top || y > bottom) {
						dismiss();
					}
				}
				return true;
			}
		});
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);

		layout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				// Returning false leaves the back key to its normal handling after the popup
				// closes.
				return false;
			}
		});
		// 对应的点击广播发送过去一个需要查看的报纸的日期
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends two broadcasts with the chosen date. "privor_action" makes
				// ViewPagerFragment reload its pages for that date, and "catalog_action" goes to
				// catalogue listeners. The date is also stored in PAPER_CATALOG_DATE before the
				// second broadcast is sent.
				dismiss();
				Intent intent = new Intent();
				intent.setAction("privor_action");
				intent.putExtra("date", dateList.get(position));
				context.sendBroadcast(intent);
				//发送对应的报纸日期给目录
				Intent catalogIntent = new Intent();
				catalogIntent.setAction("catalog_action");
				catalogIntent.putExtra("date", dateList.get(position));
				SystemDataForApp.PAPER_CATALOG_DATE = dateList.get(position);
				context.sendBroadcast(catalogIntent);
			}
		});
	}

	// 适配器
	class PopAdapter extends BaseAdapter {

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
			// Inflates a new row on every call without reusing convertView. Rows are identified by
			// position only, since getItem and getItemId return fixed values.
			View view = inflater.inflate(R.layout.popewindown_item, null);
			TextView textView = (TextView) view.findViewById(R.id.ban_num);
			textView.setTypeface(typeface);
			textView.setText(list.get(position));
			return view;
		}

	}

}
