/*
 * Shows the signed-in user's own reports in a pull-to-refresh list, with a keyword search and
 * buttons that open two sibling report screens. Pull-down, pull-up and the search button all go
 * through onRefresh or onLoadMore. These start LoadDataTask for the user's paged list, or
 * LoadSearchData for a keyword match, depending on isSearch. Both tasks fetch on a worker thread
 * and then, on the UI thread, fill the shared list the adapter reads, set startid to its size,
 * close the loading dialog and stop the list's indicators.
 */
package com.garlevel.tsbl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.MyDialog;
import com.garlevel.UI.XListView;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class MyBaoLiaoActivity extends FragmentActivity implements XListView.IXListViewListener
{
	BaoLiaoServer server = new BaoLiaoServer();
	TextView textView;

	XListView listView;
	LinearLayout backBtn;
	BaoLiaoAdapter adapter;
	/**
	 * Time in milliseconds of the last refresh, used to label how long ago the list was last
	 * refreshed.
	 */
	long flushTime = 0;
	/**
	 * The single list the adapter shows; tasks clear and extend this same object rather than
	 * replacing it, so the adapter keeps seeing every change.
	 */
	List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
	LoadDataTask task;
	Dialog dialog;
	EditText key_edit;
	ImageView key_search;
	/**
	 * Chooses which task refresh and load-more start; only the search button changes it.
	 */
	boolean isSearch = false;
	LoadSearchData searchTask;
	Button yao_btn, bao_btn, my_btn;
	/**
	 * -1 means the next fetch replaces the rows; any other value is the offset sent for the next
	 * page.
	 */
	int startid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoliao_activity);
		yao_btn = (Button) findViewById(R.id.yao_btn);
		bao_btn = (Button) findViewById(R.id.bao_btn);
		my_btn = (Button) findViewById(R.id.my_btn);
		dialog = MyDialog.createLoadingDialog(this, "数据加载中...");
		listView = (XListView) findViewById(R.id.baoliao_list);
		textView = (TextView) findViewById(R.id.editText1);
		backBtn = (LinearLayout) findViewById(R.id.back);
		key_edit = (EditText) findViewById(R.id.key_edit);
		key_search = (ImageView) findViewById(R.id.key_search);
		textView.setText("我的报料");
		adapter = new BaoLiaoAdapter(this, list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new onClick());
		backBtn.setOnClickListener(new Click());
		key_search.setOnClickListener(new Click());
		yao_btn.setBackground(getResources().getDrawable(R.drawable.bailiao_1));
		my_btn.setBackground(getResources().getDrawable(R.drawable.baoliao_22));
		bao_btn.setBackground(getResources().getDrawable(R.drawable.bailiaosquare_normal));
		yao_btn.setOnClickListener(new Click());
		bao_btn.setOnClickListener(new Click());

	}

	@Override
	public void onStart()
	{

		super.onStart();
		// Setting flushTime to now just before onRefresh makes the first label cover an interval
		// of about zero, e.g. both times 1000 ms gives 0.
		flushTime = new Date().getTime();
		onRefresh();

	}

	@Override
	public void onRefresh()
	{
		// Reset so the coming fetch replaces the shown rows instead of appending to them.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		if (!isSearch)
		{
			task = new LoadDataTask();
			task.execute();
		} else
		{
			if (startid == -1)
			{
				searchTask = new LoadSearchData();
				searchTask.execute();
			} else
			{
				listView.stopRefresh();

			}
		}

	}

	@Override
	public void onLoadMore()
	{
		// With 14 rows shown, startid becomes 14 and the next page is requested from there; with
		// an empty list startid keeps its last value.
		if (null != list && list.size() > 0)
		{
			startid = list.size();
		}
		if (!isSearch)
		{
			task = new LoadDataTask();
			task.execute();
		} else
		{
			// Search results come as one set with no offset, so once a search has filled the list
			// and startid is no longer -1, load-more just closes the footer.
			if (startid == -1)
			{
				searchTask = new LoadSearchData();
				searchTask.execute();
			} else
			{
				listView.stopLoadMore();

			}
		}

	}

	/**
	 * Closes both the header and the footer indicator, since a finishing task does not know which
	 * gesture started it.
	 */
	public void stopLoadOrRefresh()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// cancel(true) may interrupt the worker, and the framework then calls onCancelled
			// instead of onPostExecute, which re-enables the list.
			if (task != null && !task.isCancelled())
			{
				task.cancel(true);
			}
		} catch (Exception e)
		{
			Tools.debugLog(e.getMessage());
		}
	}

	class Click implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v == backBtn)
			{
				finish();
			}
			if (v == key_search)
			{
				String key = key_edit.getText().toString();
				// The loading dialog shown here is cancelled by whichever task reaches
				// onPostExecute.
				dialog.show();
				// An empty box returns to the user's own list and any text switches to keyword
				// search; both go through onRefresh, so startid is reset and the refresh time
				// updated.
				if (null == key || key.equals(""))
				{

					startid = -1;
					isSearch = false;
					onRefresh();

				} else
				{
					startid = -1;
					isSearch = true;
					onRefresh();

				}
			}
			if (v == yao_btn)
			{
				// The sibling screen replaces this one: finish() removes this activity after the
				// new one is started.
				Intent intent = new Intent(MyBaoLiaoActivity.this, YaoBaoLiaoActivity.class);
				startActivity(intent);
				finish();
			}
			if (v == bao_btn)
			{
				Intent intent = new Intent(MyBaoLiaoActivity.this, BaoLiaoActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}

	class LoadDataTask extends AsyncTask<Object, Integer, Integer>
	{
		// This task's own rows, so a refresh, a load-more and a search running together never
		// take or clear each other's.
		List<BaoLiaoBean> tempList;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Disabled during the fetch so taps can't index into a list about to change;
			// onPostExecute and onCancelled enable it again.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			Integer result;
			// tempList is written on the worker thread and consumed in onPostExecute.
			tempList = server.getMyBaoLiaoBean(startid, 7, PublicValue.USER.getUid());

			// A null from the server maps to -1 and leaves the list as it is, an empty list maps
			// to 0, and any rows map to 1.
			if (tempList == null)
			{
				result = -1;
			} else if (tempList.size() <= 0)
			{
				result = 0;
			} else
			{
				result = 1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			if (dialog != null)
			{
				dialog.cancel();
			}

			switch (result)
			{
			case 0:
				// 没有新数据
				Toast.makeText(MyBaoLiaoActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// On a fresh load (startid -1) the old rows are dropped first; on load-more the
				// new page is appended after them.
				if (startid == -1 && list != null)
				{
					list.clear();
					adapter.notifyDataSetChanged();
				}

				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				// The next offset is the total row count, e.g. 14 shown plus 7 fetched gives
				// startid 21.
				startid = list.size();

				break;
			default:
				break;
			}

			// Runs for every result, including -1, so neither indicator is left spinning.
			stopLoadOrRefresh();
			listView.setEnabled(true);

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

	}

	class LoadSearchData extends AsyncTask<Object, Integer, Integer>
	{
		// This task's own rows, as in LoadDataTask.
		List<BaoLiaoBean> tempList;

		@Override
		protected Integer doInBackground(Object... params)
		{
			Integer result;
			// Reads the search box on the worker thread, so the key used is whatever the box holds
			// when the task runs.
			String key = key_edit.getText().toString();
			tempList = server.getKeyBaoLiao(key);

			if (tempList == null)
			{
				result = -1;
			} else if (tempList.size() <= 0)
			{
				result = 0;
			} else
			{
				result = 1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			if (dialog != null)
			{
				dialog.cancel();
			}

			switch (result)
			{
			case 0:
				// 没有新数据
				Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A search always replaces the whole list, whatever startid was.
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				startid = list.size();

				break;
			default:
				break;
			}

			stopLoadOrRefresh();
			listView.setEnabled(true);

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

	}

	class onClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent intent = new Intent(MyBaoLiaoActivity.this,
					BaoLiaoDetialActivity.class);
			// The tap position is one past the list index: a tap reported at position 3 opens
			// list.get(2). Its id and flag go to the detail screen as extras.
			intent.putExtra("newID", list.get(position-1).getId());
			intent.putExtra("flag", list.get(position-1).getFlag());
			startActivity(intent);
		}

	}
}
