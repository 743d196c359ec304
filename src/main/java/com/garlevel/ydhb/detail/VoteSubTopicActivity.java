/*
 * Shows a paged list of sub-topics for one vote topic named in the launching intent, and opens a
 * detail screen for a tapped row. The first onStart calls onRefresh, which resets the cursor to
 * -1; onLoadMore sets the cursor to the id of the last loaded row. Both start a LoadData task,
 * which fetches up to 10 rows off the UI thread and returns a -1, 0 or 1 result code. On success,
 * onPostExecute replaces or extends the list that the adapter also holds, then notifies the
 * adapter. A tap passes topic and sub-topic extras to VoteSummaryDetailActivity.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class VoteSubTopicActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	Typeface typeface;
	XListView listView;
	SubTopicAdapter adapter;
	TextView title;
	LoadData task;

	/**
	 * Paging cursor: -1 asks for the first page, otherwise it holds the votesubtopic_id of the
	 * last loaded row. Each LoadData copies it when constructed.
	 */
	int startid;

	int votetopic_id;
	int topic_type;

	String voteTitle;
	String img_url;

	private VoteServer  voteServer;

	private  List<Votesubtopic> list=new ArrayList<Votesubtopic>();

	/**
	 * Limits the automatic load to the first onStart, so coming back from the detail screen does
	 * not reload the list.
	 */
	private boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface=Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.activity_vote_summary_detail);
		getIntentData();
		voteServer=new VoteServer();
		title=(TextView) findViewById(R.id.title);
		listView=(XListView) findViewById(R.id.listview);

		title.setText(voteTitle);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// The adapter gets this same list instance, so rows that onPostExecute adds show after
		// notifyDataSetChanged without handing over a new list.
		adapter=new SubTopicAdapter(list);
		listView.setAdapter(adapter);
	
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (isFirst) {
			onRefresh();
			isFirst=false;
		}
	}
	private void getIntentData() {
		// Missing extras fall back to 0 for the ints and null for the strings.
		votetopic_id=getIntent().getIntExtra("topic_id", 0);
		topic_type=getIntent().getIntExtra("topic_type", 0);
		voteTitle=getIntent().getStringExtra("title");
		img_url=getIntent().getStringExtra("img_url");
	}
	@Override
	public void onRefresh() {
		// A -1 cursor makes the finished task clear the list before adding rows, so a refresh
		// replaces the list instead of appending to it.
		startid=-1;
		task=new LoadData();
		task.execute();
	}

	@Override
	public void onLoadMore() {
		// On an empty list the cursor keeps its last value. After a refresh that returned nothing
		// it is still -1, so load-more asks for the first page again.
		if (list!=null&&list.size()>0) {
			startid=list.get(list.size()-1).getVotesubtopic_id();
		}
		task=new LoadData();
		task.execute();
	}
	public void stopRefreshOrMore(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	class LoadData extends AsyncTask<Object, Integer, Integer>{
		// Each task keeps its own cursor and page, so a refresh and a load-more that overlap do not
		// read each other's.
		int startid=VoteSubTopicActivity.this.startid;
		List<Votesubtopic> tempList;
		@Override
		protected void onPreExecute() {
			// Taps are blocked while a page loads. Both onPostExecute and onCancelled turn the
			// list back on.
			listView.setEnabled(false);
		}
		@Override
		protected Integer doInBackground(Object... params) {
			String uid=SharedPreferencesTools.getValue(VoteSubTopicActivity.this, "uid", "uid");
			// Asks for 10 rows after the task's own cursor and sends the stored uid with the
			// request.
			tempList=voteServer.getSubTopic(votetopic_id,startid, 10,uid);
			// Null maps to -1 (request failed), an empty page to 0 (nothing more), and anything
			// else to 1. For example, 10 rows give 1 and 0 rows give 0.
			return tempList==null?-1:tempList.size()==0?0:1;
		}
		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case -1:
				Toast.makeText(VoteSubTopicActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(VoteSubTopicActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:{	
				// This tests the task's copy of the cursor, so a later refresh cannot change how
				// this page is merged.
				if (startid==-1) 
					list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();

				// addAll has already copied the elements into the shared list, so emptying the
				// page does not affect the displayed rows.
				tempList.clear();
				tempList=null;
				break;}	
			default:
				break;
			}

			// The task does not record whether a refresh or a load-more started it, so both
			// indicators are stopped every time.
			stopRefreshOrMore();
			listView.setEnabled(true);
		}
		@Override
		protected void onCancelled() {
			stopRefreshOrMore();
			listView.setEnabled(true);
		}
	}

	class SubTopicAdapter extends BaseAdapter{

		List<Votesubtopic> list;
	
		ImageLoader loader;
		DisplayImageOptions options;

		public SubTopicAdapter(List<Votesubtopic> list) {
			this.list = list;
		
			loader = ImageLoader.getInstance();

			// One placeholder serves for loading, an empty URI and a failure. Images are cached in
			// memory and on disk, and the corner radius is 0, so corners stay square.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_start_error1)
			.showImageForEmptyUri(R.drawable.image_start_error1)
			.showImageOnFail(R.drawable.image_start_error1)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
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
			Holder holder=null;
			// A new row gets its views looked up into a Holder. A recycled row takes the Holder
			// from its tag, which the setTag call below stores in both cases.
			if (convertView==null) {
				holder=new Holder();
				convertView=getLayoutInflater().inflate(R.layout.vote_list_item, null);
				holder.image=(ImageView) convertView.findViewById(R.id.image);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.digest=(TextView) convertView.findViewById(R.id.digest);
				holder.vote_click=(TextView) convertView.findViewById(R.id.vote_click);
			}else{
				holder=(Holder) convertView.getTag();
			}

			holder.title.setTypeface(typeface);
			holder.digest.setTypeface(typeface);
			holder.title.setText(list.get(position).getTitle());
			holder.digest.setText(list.get(position).getDescription());
			// The vote count view is hidden on every row.
			holder.vote_click.setVisibility(View.GONE);

			// The image URL is the image server path joined with whatever Tools.getPicSrc returns
			// for the row's image field.
			loader.displayImage(PublicValue.IMAGESERVERPATH+Tools.getPicSrc(list.get(position).getImage()), holder.image,options);
		
			convertView.setTag(holder);
			return convertView;
		}
		class Holder{
			ImageView image;
			TextView title;
			TextView digest;
			TextView vote_click;
		}
	}

	public void goBack(View v){
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this, VoteSummaryDetailActivity.class);
		//没有传图片条目就显示主标题图片
		if (TextUtils.isEmpty(list.get(position-1).getImage())||list.get(position-1).getImage().equals("null")) {

			intent.putExtra("img_url", img_url);
		}else{

			intent.putExtra("img_url", list.get(position-1).getImage());
		}

		intent.putExtra("title", voteTitle);
		intent.putExtra("detail", list.get(position-1).getDescription());
		intent.putExtra("votetopic_id",votetopic_id);//传递主题id，用于获取子主题
		intent.putExtra("votesubtopic_id",  list.get(position-1).getVotesubtopic_id());
		// These keys match the ones VoteSummaryDetailActivity.getIntentData reads. No "isHd" is
		// sent, so that screen uses its default of 0.
		intent.putExtra("subtopic_type", list.get(position-1).getSubtopic_type());
		intent.putExtra("topic_type", topic_type);
		startActivity(intent);
	}
}
