/*
 * Shows one activity's details from the launching intent and handles its back, join and vote
 * buttons. onCreate looks up the views, then initData fills them. When vote_id is positive,
 * initData also starts a thread that fetches the vote topic into voteTopic. initListener then sets
 * button states from canjoin and vote_id. A vote click runs LoadSubTopic, which fetches the
 * subtopics into subList and, depending on how many came back, posts message 1 or 2 to the
 * handler, which opens the single vote page or the subtopic list page.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garlevel.domain.VoteTopic;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.VoteSubTopicActivity;
import com.garlevel.ydhb.user.LoginActivity;
import com.garlevel.ydhb.vote.VoteGridActivity;
import com.garlevel.ydhb.vote.VotetextActivity_bak;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HDDetail extends Activity {

	LinearLayout backLayout;

	TextView title;
	TextView time;
	TextView detail;

	Button joinBtn;
	Button voteBtn;
	Button cjBtn;
	String titleStr;
	String startTime;
	String endTime;
	String detailStr;
	int hdId;
	int canjoin;
	int vote_id;
	/**
	 * Written by the fetch thread started in initData and read by the handler. It stays null until
	 * that fetch succeeds, and for good when vote_id is zero or less.
	 */
	VoteTopic voteTopic;
	LoadSubTopic subTask;
	VoteServer voteserver = new VoteServer();
	/**
	 * Replaced by LoadSubTopic's result; the handler reads entry 0 only after a count of one.
	 */
	private List<Votesubtopic> subList = new ArrayList<Votesubtopic>();
	String img_url;

	Handler handler;
	
	Typeface typeface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.hd_detail);
		backLayout = (LinearLayout) findViewById(R.id.back);

		title = (TextView) findViewById(com.viewpagerindicator.R.id.title);
		time = (TextView) findViewById(R.id.time);
		detail = (TextView) findViewById(R.id.detail);

		joinBtn = (Button) findViewById(R.id.joinBtn);
		voteBtn = (Button) findViewById(R.id.voteBtn);
		cjBtn = (Button) findViewById(R.id.cjBtn);

		// initData needs the views found above, and initListener must come after it because it
		// reads vote_id and canjoin set there.
		initData();
		initListener();

		// Created after the listeners are set, but messages reach it only from LoadSubTopic after
		// a vote click, which cannot happen until onCreate has finished.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 只有一个子投票项，直接跳转到投票详情页面
				case 1:

					Intent intent = new Intent();
					// voteTopic is set by the background thread in initData and may still be null, or
					// have no view type; the text vote page is then used.
					if (voteTopic != null && voteTopic.getView_type() != null) {
						// View type 0 opens the text vote page and 1 the grid vote page; the type
						// is also passed on as topic_type.
						if (voteTopic.getView_type() == 0) {
							intent.setClass(HDDetail.this, VotetextActivity_bak.class);
						} else if (voteTopic.getView_type() == 1) {
							intent.setClass(HDDetail.this, VoteGridActivity.class);
						}
						intent.putExtra("topic_type", voteTopic.getView_type());
					} else {
						intent.setClass(HDDetail.this, VotetextActivity_bak.class);
					}
					intent.putExtra("votetopic_id", vote_id);
					intent.putExtra("title", titleStr);
					intent.putExtra("des", detailStr);
					intent.putExtra("img_url", img_url);
					// With a count of one, entry 0 is the only subtopic, and its id and type go to
					// the vote page.
					intent.putExtra("votesubtopic_id", subList.get(0)
							.getVotesubtopic_id());
					intent.putExtra("subtopic_type", subList.get(0)
							.getSubtopic_type());
					intent.putExtra("isHd", 1);
					startActivity(intent);

					break;
				// 跳转到子投票页面
				case 2:
					Intent intent2 = new Intent(HDDetail.this,
							VoteSubTopicActivity.class);
					intent2.putExtra("topic_id", vote_id);
					intent2.putExtra("title", titleStr);
					intent2.putExtra("img_url", img_url);
					intent2.putExtra("isHd", 1);
					// The topic type is added only if the fetch thread has already filled
					// voteTopic.
					if (voteTopic != null) {
						intent2.putExtra("topic_type", voteTopic.getView_type());
					}
					startActivity(intent2);
					break;
				}
			}

		};
	}

	/**
	 * 为不同控件添加监听器
	 */
	public void initListener() {
		backLayout.setOnClickListener(new Click());

		joinBtn.setOnClickListener(new Click());
		voteBtn.setOnClickListener(new Click());
		cjBtn.setOnClickListener(new Click());

		// The vote button is off when vote_id is zero or less, and join is off when canjoin is 0;
		// cjBtn is always disabled here.
		if (vote_id <= 0) {
			voteBtn.setEnabled(false);
		}
		cjBtn.setEnabled(false);
		if (canjoin == 0) {
			joinBtn.setEnabled(false);
		}
	}

	/**
	 * 获取传过来的各种数据
	 */
	public void initData() {
		// 获取传来的数据
		hdId = getIntent().getIntExtra("hdId", -1);
		titleStr = getIntent().getStringExtra("title");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		detailStr = getIntent().getStringExtra("content");
		// A missing extra leaves canjoin and vote_id at 0, which disables the join and vote
		// buttons in initListener.
		canjoin = getIntent().getIntExtra("canjoin", 0);
		vote_id = getIntent().getIntExtra("vote_id", 0);
		img_url = getIntent().getStringExtra("img_url");

		// 初始化数据
		title.setTypeface(typeface);
		time.setTypeface(typeface);
		detail.setTypeface(typeface);

		title.setText(titleStr);

		// The time line is hidden if either time is null, empty or the text "null"; otherwise
		// start A and end B show as "A~B".
		if (startTime == null || startTime.equals("")
				|| startTime.equals("null") || endTime == null
				|| endTime.equals("") || endTime.equals("null")) {
			time.setVisibility(View.GONE);
		} else {
			time.setText(startTime + "~" + endTime);
		}

		// The content extra is rendered as HTML markup.
		detail.setText(Html.fromHtml(detailStr));

		// 当该活动含有投票的时候，此时去抓取投票的类型，获取到的类型在投票详情页面和投票项页面均有使用，做判断用
		if (vote_id > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String uid = SharedPreferencesTools.getValue(HDDetail.this, "uid", "uid");
					// The query carries the stored uid and the vote id. The response is used only
					// when ret is 1 and data holds at least one element, and Gson turns the first
					// element into voteTopic.
					String url = PublicValue.TESTURL + "showvotetopicbyid.do?appkey=zhb" + "&uniquecode=" + uid
							+ "&votetopicid=" + vote_id;
					String result = Tools.executeHttpGet(url);

					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("ret") == 1) {
								Gson gson = new Gson();
								JSONArray array= json.getJSONArray("data");
								if (array!= null && array.length()>0) {
									voteTopic = gson.fromJson(array.getString(0), VoteTopic.class);
								}
							}
						} catch (JSONException | JsonParseException e) {
							// A parse failure is only logged, and voteTopic then stays null.
							e.printStackTrace();
						}
					}
				}

			}).start();
		}
	}

	/**
	 * One instance is made per view, and onClick tells the views apart by comparing the clicked
	 * view with each field.
	 */
	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backLayout) {
				finish();
			}
			// 未登录时跳转到登录界面，否则跳转到报名页面
			if (v == joinBtn) {
				// PublicValue.USER serves as the login check; when it is set, hdId is passed to
				// the join page.
				if (PublicValue.USER == null) {
					Intent intent = new Intent(HDDetail.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HDDetail.this, HDJoinActivity.class);
					intent.putExtra("hdId", hdId);
					startActivity(intent);
				}
			}

			if (v == voteBtn) {
				// Each click creates a new task, since an AsyncTask instance can be executed only
				// once.
				subTask = new LoadSubTopic();

				subTask.execute();
			}
			if (v == cjBtn) {
				Intent intent = new Intent(HDDetail.this, HDCJActivity.class);
				intent.putExtra("hdId", hdId);
				startActivity(intent);

			}
		}
	}
	
	/**
	 * 获取子投票项数据
	 * 
	 */
	class LoadSubTopic extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			String uid = SharedPreferencesTools.getValue(HDDetail.this, "uid", "uid");

			// Result codes: null gives -1, empty gives 0, one item gives 1, more give 2; for
			// example, three subtopics give 2, which opens the subtopic list page.
			subList = voteserver.getSubTopic(vote_id, -1, 10,uid);
			if (subList == null) {
				return -1;
			} else if (subList.size() == 0) {
				return 0;
			} else if (subList.size() == 1) {
				return 1;
			} else {
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Counts 1 and 2 are passed to the handler, which builds the intent and starts the
			// next page.
			Message msg;
			switch (result) {
			case -1:
				// 网络请求错误
				Toast.makeText(HDDetail.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 没有子投票项
				Toast.makeText(HDDetail.this, "没有投票内容", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 子投票项只有一个，直接跳转到投票详情页面
				msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				break;
			case 2:
				// 存在多个子投票项
				msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				break;
			}
		}
	}
}
