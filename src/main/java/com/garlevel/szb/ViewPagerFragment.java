/*
 * Pages through one newspaper issue with one DZBPicFragment per page, and keeps the rest of the
 * screen in step through broadcasts. onCreateView builds the pager and starts DataTask, which
 * loads the page list for the date field (null sends no date) and, on success, refills the list
 * the adapter shares. Two receivers live as long as the view: "receiver_action" jumps to a page,
 * and "privor_action" sets a new date and reloads. Each page change sends "text_action" with the
 * one-based page number, which PaperActivity shows as its label.
 */
package com.garlevel.szb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerFragment extends Fragment {
	ViewPager viewPager;
	FragmentStatePagerAdapter adapter;
	List<PaperPage> list = new ArrayList<>();
	String date;// 要查詢的日期

	PaperServer server;
	DataTask task;
	BroadcastReceiver receiver, privorReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_fragment, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		server = new PaperServer();
		adapter = new TabPageIndicatorAdapter(this.getFragmentManager(), list);
		viewPager.setAdapter(adapter);
		task = new DataTask();
		task.execute();
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Jumps to the zero-based item (1 if the extra is missing) and echoes it as a
				// one-based page number. For example, item 2 opens the third page and sends "3".
				int item = intent.getIntExtra("item", 1);
				viewPager.setCurrentItem(item);
				Intent intent2 = new Intent();
				intent2.setAction("text_action");
				intent2.putExtra("item", String.valueOf(item + 1));
				context.sendBroadcast(intent2);
			}
		};
		// 接收往期广播
		privorReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The adapter is notified at once and the pager is reset to the first page. The
				// new pages replace the old ones only when the new DataTask finishes.
				date = intent.getStringExtra("date");
				task = new DataTask();
				task.execute();
				adapter.notifyDataSetChanged();
				viewPager.setCurrentItem(0);// 重置为第一版
			}
		};
		IntentFilter filter = new IntentFilter("receiver_action");
		getActivity().registerReceiver(receiver, filter);
		IntentFilter privorFilter = new IntentFilter("privor_action");
		getActivity().registerReceiver(privorReceiver, privorFilter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 发送广播给activity做相应动作
				Intent intent = new Intent();
				intent.setAction("text_action");
				intent.putExtra("item", String.valueOf(position + 1));
				getActivity().sendBroadcast(intent);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both receivers registered with the view go with it.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(privorReceiver);
	}

	class DataTask extends AsyncTask<Object, Integer, Integer> {
		// This load's own pages, so a second date's load never takes or clears them.
		List<PaperPage> tempList = null;

		@Override
		protected Integer doInBackground(Object... params) {
			int ret = -1;// -1，网络错误，0，无数据,1,有数据
			String result = server.getPaper("hbrb", date);
			if (result == null) {
				// 访问数据失败的情况呀
				return -1;
			}
			JSONObject json;
			try {
				json = new JSONObject(result);
				if (json.getInt("ret") == 1) {
					JSONArray array = json.getJSONArray("pages");
					Gson gson = new Gson();
					// PAPER is taken from a successful response only while it is still null, so
					// later loads for other dates do not replace it here.
					if (SystemDataForApp.PAPER == null) {
						SystemDataForApp.PAPER = gson.fromJson(json.getString("paper"),
								Paper.class);
					}
					tempList = new ArrayList<>();
					// ret becomes 1 for any non-empty array, even when every entry decodes to
					// null, in which case the shown list is emptied.
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							PaperPage page = gson.fromJson(array.getString(i),
									PaperPage.class);
							if (page != null) {
								tempList.add(page);
							}
						}
						ret = 1;
					} else {
						// 返回正确，但是无数据
						ret = 0;
					}
				} else {
					ret = -1;
				}
			} catch (JSONException e) {
			}
			return ret;
		}

		// 修改数据
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:
				// 网络请求错误
				System.err.println(getActivity() == null ? "null" : "not null");
				// Uses the application-wide instance instead of getActivity(), which may be null
				// by the time the load ends, as the line above logs.
				Toast.makeText(MyApplication.getInstance(), "网络请求错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 无数据
				Toast.makeText(MyApplication.getInstance(), "报纸数据还没有过来，稍后再来",
						Toast.LENGTH_SHORT).show();

				break;
			case 1:
				// list is the same object the adapter reads, so clearing and refilling it changes
				// what the pager shows. list_ban gets one label per page; for example, three pages
				// give "1版", "2版" and "3版".
				if (list != null) {
					list.clear();
				}
				list.addAll(tempList);
				SystemDataForApp.list_ban.clear();
				// 更新版面列表
				for (int i = 0; i < list.size(); i++) {
					SystemDataForApp.list_ban.add((i + 1) + "版");
				}
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				break;
			default:
				break;
			}
		};

		@Override
		protected void onCancelled() {
		}

	}

	// 设置适配器

	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		int count = 0;
		List<PaperPage> list;

		public TabPageIndicatorAdapter(FragmentManager fm,
				List<PaperPage> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DZBPicFragment();
			Bundle args = new Bundle();
			// Each call makes a new page fragment carrying its PaperPage under the key "obj".
			args.putSerializable("obj", list.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "ok";
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// notifyDataSetChanged sets count to the page total, and that many following calls
			// answer POSITION_NONE, so the pager drops and rebuilds its existing page fragments
			// with the new pages. For example, with 4 pages, four calls return POSITION_NONE and
			// then the default answer resumes.
			if (count > 0) {
				count--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			count = getCount();
			super.notifyDataSetChanged();
		}

	}

}
