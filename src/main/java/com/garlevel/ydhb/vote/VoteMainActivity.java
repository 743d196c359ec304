/*
 * Lists vote topics page by page from VoteServer and opens a topic's sub-topic list on tap.
 * Pull-to-refresh resets the startid cursor to -1, and pull-to-load sets it to the last loaded
 * topic's id. Both run LoadData, which fetches 10 topics for that cursor on a background thread.
 * The shared list backs the adapter and is cleared only when a first-page load returns rows.
 */
package com.garlevel.ydhb.vote;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.adapter.VoteMainListAdapter;
import com.garlevel.domain.VoteTopic;
import com.garlevel.server.VoteServer;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.detail.VoteSubTopicActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票主题列表；每页 10 条，游标为最后一条的 votetopic_id（-1 为第一页）。点击进入子投票列表
 */
public class VoteMainActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	XListView listView;
	VoteMainListAdapter adapter;
	List<VoteTopic> list = new ArrayList<VoteTopic>();
	VoteServer server = new VoteServer();
	/**
	 * Paging cursor: -1 asks for the first page; any other value is the id of the last topic
	 * already shown.
	 */
	int startid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_summary_detail);
		((TextView) findViewById(R.id.title)).setText(R.string.hd_vote_title);
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new VoteMainListAdapter(list, this);
		listView.setAdapter(adapter);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		startid = -1;
		new LoadData().execute();
	}

	@Override
	public void onLoadMore() {
		// With an empty list the cursor stays where it is, so after a refresh a load-more fetches
		// the first page again.
		if (list.size() > 0) {
			startid = list.get(list.size() - 1).getVotetopic_id();
		}
		new LoadData().execute();
	}

	class LoadData extends AsyncTask<Object, Integer, List<VoteTopic>> {

		@Override
		protected List<VoteTopic> doInBackground(Object... params) {
			String uid = SharedPreferencesTools.getValue(VoteMainActivity.this, "uid", "uid");
			return server.getVoteBean(startid, 10, uid);
		}

		@Override
		protected void onPostExecute(List<VoteTopic> result) {
			if (result == null) {
				Toast.makeText(VoteMainActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
			} else if (result.size() == 0) {
				Toast.makeText(VoteMainActivity.this, R.string.noMoreData, Toast.LENGTH_SHORT).show();
			} else {
				// A first-page result replaces the list and any later page is appended. A null or
				// empty result leaves the list untouched.
				if (startid == -1) {
					list.clear();
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
			}
			// Both indicators are stopped on every outcome, so neither spinner is left running.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The view position is shifted by one to get the list index, so position 1 reads list
		// entry 0.
		VoteTopic topic = list.get(position - 1);
		Intent intent = new Intent(this, VoteSubTopicActivity.class);
		intent.putExtra("topic_id", topic.getVotetopic_id());
		intent.putExtra("topic_type", topic.getView_type());
		intent.putExtra("title", topic.getTitle());
		intent.putExtra("img_url", topic.getImage());
		startActivity(intent);
	}

	public void goBack(View v) {
		super.onBackPressed();
	}
}
