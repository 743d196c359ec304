/*
 * Shows one text-vote subtopic passed in the fragment arguments: its title, description and image
 * above a grid of options driven by VotetextGridAdapter. onCreateView reads the arguments, then
 * finds the views, fills them and attaches listeners, in that order, because each step uses what
 * the one before it set. Tapping the detail area or an option opens VoteDetailActivity, but only
 * when the subtopic has a description or an image.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.adapter.VotetextGridAdapter;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.ydhb.detail.VoteDetailActivity;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;

/**
 * 文本投票
 * 
 */
@SuppressLint("HandlerLeak")
public class VoteItem0Fragment extends Fragment {
	private TextView title = null;
	// 图片
	private ImageView pic = null;
	// 摘要
	private TextView newsDigest = null;
	// 网格
	private GridView gridview = null;
	// 投票详情
	private RelativeLayout vote_detail = null;
	/**
	 * Position of this subtopic, read from the arguments.
	 */
	private int postion = 0;
	private Votesubtopic votedata = null;
	private View v = null;
	private VotetextGridAdapter adapter = null;
	/**
	 * Maximum number of options the user may pick; set from the subtopic type in initData and
	 * shown in the limit toast.
	 */
	private int choose_num = 1;

	private FinalBitmapTools bitmapTools = null;

	/**
	 * Given to the grid adapter; message code 0 shows a toast naming the selection limit
	 * choose_num.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MyApplication.getInstance(),
						"最多选择" + choose_num + "个", 400).show();
				break;
			}
		}

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_vote_text, container, false);
		// Arguments must be read first because initData dereferences votedata. Any exception in
		// the three setup steps stops the remaining ones, and the partly set-up view is still
		// returned.
		getIntentData();
		try {
			initView();
			initData();
			initListener();
		} catch (Exception e) {
		}
		return v;
	}

	private void initListener() {
		vote_detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Nothing opens when both the description and the image are empty strings; a
					// null field throws, and the catch ignores the tap.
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
				try {
					// Uses the same subtopic-level check but sends the tapped option's own title
					// and image; no detail text is passed for options.
					if (votedata.getDescription().equals("")
							&& votedata.getImage().equals("")) {
					} else {
						Intent intent = new Intent(getActivity(),
								VoteDetailActivity.class);
						intent.putExtra("title", votedata.getVoteItems()
								.get(position).getTitle());
						intent.putExtra("img", votedata.getVoteItems()
								.get(position).getImage());
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			}
		});
	}

	private void initData() {
		bitmapTools = new FinalBitmapTools(getActivity());
		bitmapTools.forVoteImageLoader();
		// The subtopic type doubles as the selection limit passed to the adapter.
		choose_num = votedata.getSubtopic_type();
		Log.e("choose_num", "" + choose_num);
		adapter = new VotetextGridAdapter(getActivity(), votedata, mHandler,
				choose_num);
		gridview.setAdapter(adapter);
		title.setText(votedata.getTitle());
		newsDigest.setText(votedata.getDescription());
		bitmapTools.loadPicByUtils(pic, votedata.getImage());

	}

	private void initView() {
		// The title id comes from the viewpagerindicator library's R class, not the app's.
		title = (TextView) v
				.findViewById(com.viewpagerindicator.R.id.title);
		// 图片
		pic = (ImageView) v.findViewById(R.id.pic);
		// 摘要
		newsDigest = (TextView) v.findViewById(R.id.newsDigest);
		// 网格
		gridview = (GridView) v.findViewById(R.id.gridview);
		// 投票详情
		vote_detail = (RelativeLayout) v.findViewById(R.id.vote_detail);
	}

	private void getIntentData() {
		votedata = (Votesubtopic) getArguments().getSerializable(
				SystemIntentData.intent_vote_data);
		postion = getArguments().getInt(SystemIntentData.intent_votetopic_postion);
	}
}
