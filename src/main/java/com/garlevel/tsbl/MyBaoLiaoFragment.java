/*
 * The same list-and-search flow as the activity version, hosted as a fragment: the user's own
 * reports load on start and on pull-down, extend on pull-up, and can be replaced by a keyword
 * search. onRefresh and onLoadMore choose between LoadDataTask and LoadSearchData by isSearch.
 * Each task fills the shared list on the UI thread and sets startid to its size. Here the search
 * button clears the list and starts the matching task itself instead of going through onRefresh,
 * so a search does not update the refresh-time label.
 */
package com.garlevel.tsbl;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MyBaoLiaoFragment extends Fragment implements XListView.IXListViewListener
{
	BaoLiaoServer server = new BaoLiaoServer();
	TextView textView;

	XListView listView;
	ImageView backBtn;
	BaoLiaoAdapter adapter;
	long flushTime = 0;
	List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
	LoadDataTask task;
	Dialog dialog;
	EditText key_edit;
	ImageView key_search;
	boolean isSearch = false;
	LoadSearchData searchTask;
	int startid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Every view and the adapter are wired here; onStart's refresh relies on this having run
		// first, which the fragment lifecycle ensures.
		View view = inflater.inflate(R.layout.baoliao_community, null);
		dialog = MyDialog.createLoadingDialog(getActivity(), "数据加载中...");
		listView = (XListView) view.findViewById(R.id.baoliao_list);
		textView = (TextView) view.findViewById(R.id.editText1);
		backBtn = (ImageView) view.findViewById(R.id.back);
		key_edit = (EditText) view.findViewById(R.id.key_edit);
		key_search = (ImageView) view.findViewById(R.id.key_search);
		textView.setText("我的报料");
		adapter = new BaoLiaoAdapter(getActivity(), list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new onClick());
		backBtn.setOnClickListener(new Click());
		key_search.setOnClickListener(new Click());
		return view;
	}

	@Override
	public void onStart()
	{

		super.onStart();
		// Setting flushTime to now just before onRefresh makes the first refresh label cover an
		// interval of about zero.
		flushTime = new Date().getTime();
		onRefresh();

	}

	@Override
	public void onRefresh()
	{
		// Reset so the coming fetch replaces the rows instead of appending.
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
		// With 14 rows shown, startid becomes 14 and the next page is requested from there; an
		// empty list leaves startid unchanged.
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
			// Search results have no offset, so once a search has filled the list, load-more only
			// closes the footer.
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
	 * Closes both indicators, since a finishing task does not know whether a pull-down or a
	 * pull-up started it.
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
			// After cancel(true) the framework calls onCancelled instead of onPostExecute, which
			// re-enables the list.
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
				// Back closes the hosting activity, not just this fragment.
				getActivity().finish();
			}
			if (v == key_search)
			{
				String key = key_edit.getText().toString();
				dialog.show();
				// The list is emptied and redrawn before the fetch, so no old rows show while the
				// new set loads; the dialog is closed by the task's onPostExecute.
				if (null == key || key.equals(""))
				{

					// The adapter is bound to this same list object, so it is told of the clear at
					// once.
					list.clear();
					adapter.notifyDataSetChanged();
					startid = -1;
					task = new LoadDataTask();
					task.execute();
					// isSearch is set after execute, but only later refresh or load-more calls on
					// the UI thread read it, so the running task is unaffected.
					isSearch = false;
				} else
				{
					list.clear();
					adapter.notifyDataSetChanged();
					startid = -1;
					searchTask = new LoadSearchData();
					searchTask.execute();
					isSearch = true;

				}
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
			// Disabled so taps can't index into a list that is about to change; both onPostExecute
			// and onCancelled enable it again.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			Integer result;
			tempList = server.getMyBaoLiaoBean(startid, 7,PublicValue.USER.getUid());

			// Null maps to -1 and leaves the list untouched, empty to 0, and any rows to 1.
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
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The search button already clears the list itself, so this clear matters for
				// pull-down refreshes, where startid is -1 but the old rows remain.
				if (startid == -1 && list != null)
				{
					list.clear();
					adapter.notifyDataSetChanged();
				}

				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				// The next offset is the total row count, e.g. 14 shown plus 7 fetched gives 21.
				startid = list.size();

				break;
			default:
				break;
			}

			// Runs for every result code, so a failed fetch still stops the indicators.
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
			// The key is read when the task runs on the worker thread, not when the button was
			// pressed.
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
			Intent intent = new Intent(getActivity(),
					BaoLiaoDetialActivity.class);
			// The tap position is one past the list index, so position 3 opens list.get(2); its id
			// and flag go to the detail screen as extras.
			intent.putExtra("newID", list.get(position-1).getId());
			intent.putExtra("flag", list.get(position-1).getFlag());
			startActivity(intent);
		}

	}
}
