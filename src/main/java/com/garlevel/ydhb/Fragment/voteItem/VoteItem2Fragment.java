/*
 * Shows one vote subtopic as a grid of options. The subtopic arrives as a fragment argument: its
 * title, description and picture fill the header, and its items feed a VoteGridPieAdapter.
 * onCreateView reads the arguments, looks up the views, fills them and then attaches click
 * handlers, in that order, because each step uses fields set by the one before. The subtopic type
 * becomes the selection limit handed to the adapter together with mHandler, which turns a message
 * with what 0 into a toast naming that limit.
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

import com.garlevel.adapter.VoteGridPieAdapter;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.ydhb.detail.VoteDetailActivity;
import com.caldemex.tiennews.hebei.R;

@SuppressLint("HandlerLeak")
public class VoteItem2Fragment extends Fragment{

	//View
	private View v = null;
	private TextView title;
	private ImageView pic;
	private TextView newsDigest;
	private GridView gridview;
	private RelativeLayout vote_detail;
	
	//data
	private int postion = 0;
	private Votesubtopic votedata = null;
	private VoteGridPieAdapter adapter = null;
	/**
	 * The maximum number of options the user may pick; initData replaces it with the subtopic
	 * type.
	 */
	private int choose_num = 1;//可选择个数
	private VoteServer server = new VoteServer();
	
	private FinalBitmapTools bitmapTools = null;//设置网络图片

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.fragment_vote_gridview_pie, container, false);
		// Runs outside the try, so the arguments are read before any view setup. The remaining
		// steps share one catch, so a failure part way leaves the later steps undone, but the
		// inflated view is still returned.
		getIntentData();
		try{
			initView();
			initData();
			initListener();
		}catch(Exception e){
			
		}
	
		return v;
	}

	private void initListener() {
		vote_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The detail screen opens only when the subtopic has a description or an
					// image. A null description or image throws and is caught here, so the tap
					// does nothing.
					if(!votedata.getDescription().equals("")|| 
							 !votedata.getImage().equals("")){
						Intent intent = new Intent(getActivity(), VoteDetailActivity.class);
						intent.putExtra("title", votedata.getTitle());
						intent.putExtra("detail", votedata.getDescription());
						intent.putExtra("img", votedata.getImage());
						startActivity(intent);
					}
				}catch(Exception e){
					
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens the detail screen for the tapped option with only its title and image and no
			// detail text; position indexes the subtopic's item list directly.
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent = new Intent(getActivity(), VoteDetailActivity.class);
				intent.putExtra("title", votedata.getVoteItems().get(position).getTitle());
				intent.putExtra("img", votedata.getVoteItems().get(position).getImage());
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		bitmapTools = new FinalBitmapTools(getActivity());
		bitmapTools.forVoteImageLoader();
		// Example: a subtopic type of 3 is passed to the adapter as the limit, and the toast would
		// say that at most 3 may be chosen.
		choose_num = votedata.getSubtopic_type() ;
		Log.e("choose_num", "" + choose_num);
		// The adapter gets mHandler so that it can send messages back to this fragment.
		adapter = new VoteGridPieAdapter(getActivity(), votedata,mHandler, choose_num);
		gridview.setAdapter(adapter);
		
		title.setText(votedata.getTitle());
		newsDigest.setText(votedata.getDescription());
		bitmapTools.loadPicByUtils(pic, votedata.getImage());
	}

	private void initView() {
		title = (TextView) v.findViewById(com.viewpagerindicator.R.id.title);
		pic = (ImageView) v.findViewById(R.id.pic);
		newsDigest = (TextView) v.findViewById(R.id.newsDigest);
		gridview = (GridView) v.findViewById(R.id.gridview);
		vote_detail = (RelativeLayout) v.findViewById(R.id.vote_detail);
	}
	
	private void getIntentData() {
		votedata = (Votesubtopic) this.getArguments().getSerializable(SystemIntentData.intent_vote_data);
		postion = this.getArguments().getInt(SystemIntentData.intent_votetopic_postion);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 0 is handled; other messages are ignored.
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "最多选择" + choose_num + "个", 400).show();
				break;
			}
		}
	};
}
