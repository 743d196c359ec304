/*
 * Shows one vote sub-topic with its description and image, loads its options, and lets the user
 * pick up to subtopic_type of them before submitting. Options load on a plain thread and reach the
 * grid through runOnUiThread. makeAdapter and chosen are the two hooks a subclass overrides to
 * change the adapter, and both must agree on the adapter type. The adapter gets the handler and
 * posts message 0 when a pick goes over the limit. submit joins the chosen ids and sends them from
 * a thread. It then opens the results page and, when VoteServer.luckyid is nonzero and a member is
 * logged in, the lucky-draw page.
 */
package com.garlevel.ydhb.vote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.adapter.VoteListViewAdapter;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.util.List;
import java.util.Map;

/**
 * 一个子投票的文字选项：最多选 subtopic_type 个，提交 vote.do 后打开结果页（VotepieActivity），
 * 有抽奖时再打开抽奖页
 */
@SuppressLint("HandlerLeak")
public class VotetextActivity_bak extends Activity {

	/**
	 * subtopic_type doubles as the maximum number of picks (default 1); isHd 1 changes how the
	 * image path is built.
	 */
	int votetopic_id, votesubtopic_id, subtopic_type, isHd;
	GridView gridview;
	Button bt;
	BaseAdapter adapter;
	VoteServer server = new VoteServer();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the over-limit signal; other codes are ignored.
			if (msg.what == 0) {
				Toast.makeText(VotetextActivity_bak.this, "最多选择" + subtopic_type + "个", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_choose_activity);
		votetopic_id = getIntent().getIntExtra("votetopic_id", 0);
		votesubtopic_id = getIntent().getIntExtra("votesubtopic_id", 0);
		subtopic_type = getIntent().getIntExtra("subtopic_type", 1);
		isHd = getIntent().getIntExtra("isHd", 0);
		String des = getIntent().getStringExtra("des");
		String img_url = getIntent().getStringExtra("img_url");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.detail)).setText(Html.fromHtml(des == null ? "" : des));
		ImageView img = (ImageView) findViewById(R.id.img);
		if (img_url == null || img_url.equals("")) {
			img.setVisibility(View.GONE);
		} else {
			// With isHd 1 the path is "/" plus the raw url; otherwise it goes through
			// Tools.getPicSrc. The tests pass "hd/hd1.jpg" with isHd 1, which gives the image base
			// plus "/hd/hd1.jpg".
			ImageLoader.getInstance().displayImage(PublicValue.IMAGESERVERPATH
					+ (isHd == 1 ? "/" + img_url : Tools.getPicSrc(img_url)), img);
		}
		gridview = (GridView) findViewById(R.id.gridview);
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		new Thread() {
			@Override
			public void run() {
				final List<Votesubtopic> items = server.getAnswerItem(votetopic_id, votesubtopic_id);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (items == null || items.size() == 0) {
							Toast.makeText(VotetextActivity_bak.this, R.string.getDataFial, Toast.LENGTH_SHORT).show();
						} else {
							// Only the first sub-topic in the reply is shown.
							adapter = makeAdapter(items.get(0));
							gridview.setAdapter(adapter);
						}
					}
				});
			}
		}.start();
	}

	BaseAdapter makeAdapter(Votesubtopic subtopic) {
		return new VoteListViewAdapter(this, subtopic, handler, subtopic_type);
	}

	Map<Integer, VoteItem> chosen() {
		return ((VoteListViewAdapter) adapter).chooseData;
	}

	void submit() {
		// Until the load finishes, adapter is null, so this check also covers a submit tapped
		// before the options appear.
		if (adapter == null || chosen().isEmpty()) {
			Toast.makeText(this, R.string.vote_not_finish_waring, Toast.LENGTH_SHORT).show();
			return;
		}
		String ids = "";
		// Each id is followed by a comma, so picks 122 and 123 give a string like "122,123," in
		// the map's iteration order.
		for (VoteItem item : chosen().values()) {
			ids = ids + item.getVoteitem_id() + ",";
		}
		final String voteitem_ids = ids;
		final String uid = SharedPreferencesTools.getValue(this, "uid", "uid");
		// memberid 0 stands for no logged-in member.
		final int memberid = PublicValue.USER == null ? 0 : PublicValue.USER.getUid();
		// Disabled so that one tap sends one vote; the activity finishes after the reply.
		bt.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				final String msg = server.submitVote(VotetextActivity_bak.this, voteitem_ids, uid, votetopic_id, votesubtopic_id, memberid);
				server.getAnswerItem(votetopic_id, votesubtopic_id);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VotetextActivity_bak.this, msg, Toast.LENGTH_SHORT).show();
						// The results page opens for any reply text, including a refusal.
						Intent intent = new Intent(VotetextActivity_bak.this, VotepieActivity.class);
						intent.putExtra(SystemDataForApp.vote_action, 2);
						intent.putExtra(SystemIntentData.intent_vote_postion, 0);
						startActivity(intent);
						if (VoteServer.luckyid != 0 && PublicValue.USER != null) {
							Intent lucky = new Intent(VotetextActivity_bak.this, LuckyLogonActivity.class);
							lucky.putExtra("luciyid", VoteServer.luckyid + "");
							startActivity(lucky);
						}
						finish();
					}
				});
			}
		}.start();
	}

	public void goBack(View v) {
		super.onBackPressed();
	}
}
