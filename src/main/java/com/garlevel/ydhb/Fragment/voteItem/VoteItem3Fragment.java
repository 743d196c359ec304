/*
 * Shows a two-sided vote subtopic: a header with title, description and picture, plus two options
 * taken from the first two vote items. Tapping either option's button marks that side with the
 * selected drawable and clears the other. It records the chosen item in the shared
 * SystemDataForApp.vote_map, keyed by its vote item id, and removes the other side's item, so
 * these buttons leave at most one of the pair in the map. onCreateView reads the arguments first,
 * then looks up views, fills them, attaches listeners and sizes the second viewpoint image, all
 * under one catch.
 */
package com.garlevel.ydhb.Fragment.voteItem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.ydhb.detail.VoteDetailActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class VoteItem3Fragment extends Fragment {
	//View
	private View v = null;
	private TextView title;
	private ImageView pic;
	private TextView newsDigest;
	private TextView support1_text;
	private TextView support2_text;
	private Button viewpoint1_count;
	private Button viewpoint2_count;
	private ImageView viewpoint1_img;
	private ImageView viewpoint2_img;
	private ImageView support1;
	private ImageView support2;
	private RelativeLayout vote_detail;
	
	//data
	private int postion = 0;
	private Votesubtopic votedata = null;
	/**
	 * getIntentData replaces this with the subtopic's own item list, which initImageView reads.
	 */
	private List<VoteItem> dataList = new ArrayList<VoteItem>();
	private int choose_num = 1;//可选择个数
	
	private FinalBitmapTools bitmapTools = null;//设置网络图片

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.fragment_vote_vs, container, false);
		getIntentData();
		try{
			initView();
			initData();
			initListener();
			
			
			// Runs last because it needs viewpoint2_img from initView and dataList from
			// getIntentData. An empty item list throws at get(0), and the surrounding catch
			// handles it.
			initImageView();
		}catch(Exception e){
			
		}
	
		return v;
	}
	
	@SuppressLint("NewApi")
	private void initImageView() {
		// getWidthForView returns 0 for every item, so height is 0 and the width set below is 0 /
		// 100 = 0 pixels, while the height fills the parent.
		int height = getWidthForView(dataList.get(0));
		Log.e("vote_height", " " + height);
		RelativeLayout.LayoutParams para;
		 para = (RelativeLayout.LayoutParams) viewpoint2_img.getLayoutParams();
		 para.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		 para.width = height / 100;
		 viewpoint2_img.setLayoutParams(para);
	}
	

	@SuppressLint("ResourceAsColor")
	private void initListener() {
		vote_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Opens the detail screen only when the description or image is non-empty; a
					// null field throws and the tap is ignored.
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
		 
		viewpoint1_count.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				support1.setBackgroundResource(R.drawable.icon_data_select);
				support2.setBackgroundColor(Color.TRANSPARENT);
				try{
					// Item 0 is put before item 1 is read. With only one item the put still
					// happens, then the remove throws and is caught. The icon change above has
					// already run either way.
					SystemDataForApp.vote_map.put(votedata.getVoteItems().get(0).getVoteitem_id(), votedata.getVoteItems().get(0));
					SystemDataForApp.vote_map.remove(votedata.getVoteItems().get(1).getVoteitem_id());
				}catch(Exception e){
					
				}
			}
		});
		viewpoint2_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				support2.setBackgroundResource(R.drawable.icon_data_select);
				support1.setBackgroundColor(Color.TRANSPARENT);
				try{
					// Item 1 is read first, so with fewer than two items the map is left
					// unchanged, though the icons above have already switched.
					SystemDataForApp.vote_map.put(votedata.getVoteItems().get(1).getVoteitem_id(), votedata.getVoteItems().get(1));
					SystemDataForApp.vote_map.remove(votedata.getVoteItems().get(0).getVoteitem_id());
				}catch(Exception e){
					
				}
			}
		});
		
	}
	
	private void initData() {
		// Has its own catch, so a missing second item leaves support2_text unset but onCreateView
		// still goes on to attach the listeners.
		try{
			bitmapTools = new FinalBitmapTools(getActivity());
			bitmapTools.forVoteImageLoader();
			// Stored for the toast text built in mHandler.
			choose_num = votedata.getSubtopic_type() ;
			Log.e("choose_num", "" + choose_num);
			
			
			title.setText(votedata.getTitle());
			newsDigest.setText(votedata.getDescription());
			bitmapTools.loadPicByUtils(pic, votedata.getImage());
			
			support1_text.setText(votedata.getVoteItems().get(0).getTitle());
			support2_text.setText(votedata.getVoteItems().get(1).getTitle());
		}catch(Exception e){
			
		}
	}

	private void initView() {
		title = (TextView) v.findViewById(com.viewpagerindicator.R.id.title);
		pic = (ImageView) v.findViewById(R.id.pic);
		newsDigest = (TextView) v.findViewById(R.id.newsDigest);
		viewpoint1_img = (ImageView) v.findViewById(R.id.viewpoint1_img);
		viewpoint2_img = (ImageView) v.findViewById(R.id.viewpoint2_img);
		viewpoint1_count = (Button) v.findViewById(R.id.viewpoint1_count);
		viewpoint2_count = (Button) v.findViewById(R.id.viewpoint2_count);
		support1 = (ImageView) v.findViewById(R.id.support1);
		support2 = (ImageView) v.findViewById(R.id.support2);
		vote_detail = (RelativeLayout) v.findViewById(R.id.vote_detail);
		
		support1_text = (TextView) v.findViewById(R.id.support1_text);
		support2_text = (TextView) v.findViewById(R.id.support2_text);
	}
	
	private void getIntentData() {
		votedata = (Votesubtopic) this.getArguments().getSerializable(SystemIntentData.intent_vote_data);
		postion = this.getArguments().getInt(SystemIntentData.intent_votetopic_postion);
		// Keeps a reference to the subtopic's list for initImageView.
		dataList = votedata.getVoteItems();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows a toast saying at most choose_num options may be chosen when a message with
			// what 0 arrives.
			case 0:
				Toast.makeText(getActivity(), "最多选择" + choose_num + "个", 400).show();
				break;
			}
		}
	};
	private int getWidthForView(VoteItem obj) {
		return 0;
	}
}
