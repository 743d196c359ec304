/*
 * Shows one selectable vote subtopic from the fragment arguments: title, description and image
 * above a VoteGridAdapter grid, plus a submit button. onCreateView reads the arguments, then finds
 * the views, fills them and attaches listeners, and the adapter collects the user's picks in its
 * chooseData map. The submit button reads that map and, when it is not empty, hands it to
 * VoteServer with the current user and the vote topic id. The detail area and the grid options
 * open VoteDetailActivity.
 */
package com.garlevel.ydhb.Fragment.voteItem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.adapter.VoteGridAdapter;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.detail.VoteDetailActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.Map;

/**投票面板
 * 
 **/

@SuppressLint("HandlerLeak")
public class VoteItem1Fragment extends Fragment {
	private TextView title = null;
	// 图片
	private ImageView pic = null;
	// 摘要
	private TextView newsDigest = null;
	// 网格
	private GridView gridview = null;
	//提交按钮
	private Button bt = null;
	private View v = null;
	/**
	 * Position of this subtopic, read from the arguments.
	 */
	private int postion = 0;
	private Votesubtopic votedata = null;
	private VoteGridAdapter adapter = null;
	/**
	 * Selection limit taken from the subtopic type, passed to the adapter and shown in the limit
	 * toast.
	 */
	private int choose_num = 1;
	//工具类
	private FinalBitmapTools bitmapTools = null;
	//投票详情
	private RelativeLayout vote_detail = null;
	/**
	 * Created with the fragment and reused for every submission.
	 */
	private VoteServer server = new VoteServer();
	/**
	 * Passed to the grid adapter; message code 0 shows the selection-limit toast using choose_num.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(),
						"最多选择" + choose_num + "个", 400).show();
				break;
			}
		}

	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_vote_gridview, container, false);
		// Arguments are read before setup because initData uses votedata; an exception in any
		// setup step skips the remaining ones.
		getIntentData();
		try {
			initView();
			initData();
			initListnter();
		} catch (Exception e) {
		}
		return v;
	}
	//投票
	public void voteSubitm(View v) {
		// Shakes the submit button and asks for a choice when the adapter's chooseData map holds
		// no selection.
		Map<Integer, VoteItem> subitmData = adapter.chooseData;
		int len = subitmData.size();
		if (len == 0) {
			//选择一个
			Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.shake_x);
			bt.startAnimation(shakeAnim);
			Toast.makeText(getActivity(), R.string.please_choose_vote,
					Toast.LENGTH_SHORT).show();
		}
	}
	private void initListnter() {
		// 提交
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<Integer, VoteItem> chooseData = adapter.chooseData;
				int len = chooseData.size();
				// An empty selection only shows a warning; the vote is sent only when at least one
				// option is chosen.
				if (len == 0) {
					String str = getResources().getString(
							R.string.vote_not_finish_waring);
					Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The vote topic id is sent as a string, and the current user comes from
					// PublicValue.USER.
					server.subitmVoteType1(PublicValue.USER, chooseData, getActivity(),""+votedata.getVotetopic_id());
				}

			}
		});
		// 投票详情
		vote_detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Detail opens only when the subtopic has a non-empty description or image;
					// exceptions, such as one from a null field, are caught and the tap is
					// ignored.
					if (votedata.getDescription().equals("")
							&& votedata.getImage().equals("")) {
					} else {
						Intent intent = new Intent(getActivity(),
								VoteDetailActivity.class);
						intent.putExtra("title", votedata.getTitle());
						intent.putExtra("detail", votedata.getDescription());
						intent.putExtra("img", votedata.getImage());
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the detail area, option taps always open the detail screen, with that
				// option's title and image.
				Intent intent = new Intent(getActivity(),
						VoteDetailActivity.class);
				intent.putExtra("title", votedata.getVoteItems().get(position)
						.getTitle());
				 intent.putExtra("img",
				 votedata.getVoteItems().get(position).getImage());
				startActivity(intent);

			}
		});
	}

	private void initData() {
		bitmapTools = new FinalBitmapTools(getActivity());
		bitmapTools.forVoteImageLoader();
		// The subtopic type is used as the maximum number of choices.
		choose_num = votedata.getSubtopic_type();
		Log.e("choose_num",""+ choose_num);
		adapter = new VoteGridAdapter(getActivity(), votedata, mHandler,
				choose_num);
		gridview.setAdapter(adapter);
		title.setText(votedata.getTitle());
		newsDigest.setText(votedata.getDescription());
		bitmapTools.loadPicByUtils(pic, votedata.getImage());

	}

	private void initView() {
		// The title view id comes from the viewpagerindicator library's R class, not the app's.
		title = (TextView) v
				.findViewById(com.viewpagerindicator.R.id.title);
		// 图片
		pic = (ImageView) v.findViewById(R.id.pic);
		// 摘要
		newsDigest = (TextView) v.findViewById(R.id.newsDigest);
		// 网格
		gridview = (GridView) v.findViewById(R.id.gridview);
		// 提交按钮
		bt = (Button) v.findViewById(R.id.bt);
		vote_detail = (RelativeLayout) v.findViewById(R.id.vote_detail);

	}

	private void getIntentData() {
		votedata = (Votesubtopic) getArguments().getSerializable(
				SystemIntentData.intent_vote_data);
		postion = getArguments().getInt(SystemIntentData.intent_votetopic_postion);
	}
}
