/*
 * Shows the subtopics of one vote topic as swipeable pages with a dot indicator, and submits the
 * user's choices once every subtopic has at least one. The subtopic list and the chosen items are
 * read from static data in SystemDataForApp. Each page is a fragment whose class depends on the
 * action extra, and it receives its subtopic and index as arguments. next() checks that the
 * chosen-item map covers every subtopic and hands it to VoteServer together with the topic id of
 * the first subtopic.
 */
package com.garlevel.ydhb.vote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlevel.UI.SlideImageFooterLayout;
import com.garlevel.ydhb.Fragment.voteItem.VoteItem0Fragment;
import com.garlevel.ydhb.Fragment.voteItem.VoteItem1Fragment;
import com.garlevel.ydhb.Fragment.voteItem.VoteItem2Fragment;
import com.garlevel.ydhb.Fragment.voteItem.VoteItem3Fragment;
import com.garlevel.domain.Member;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.PublicValue;
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VoteActivity extends FragmentActivity {

	private ViewGroup mImageCircleView = null;

	private ViewPager viewpager_vote ;
	
	private SlideImageFooterLayout mSlideLayout;
	
	private ImageView[] mImageCircleViews;

	private List<Votesubtopic> votes = null;
	
	private Button subitm_data;
	
	private int action=1;
	
	private int postion=0;
	
	private VoteServer server= new VoteServer();
	
	private int view_type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// initData must run before initSliding, which sizes the dots and pager from votes; any
		// exception during setup is only printed, leaving the screen partly built.
		try {
			getIntentData();
			initView();
			initData();
			initSliding();
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		subitm_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();			
			}
		});
		
	}
	
	
	private void getIntentData() {
		// Missing extras default to action 1 and position 0.
		action = getIntent().getIntExtra(SystemDataForApp.vote_action,1);
		postion = getIntent().getIntExtra(SystemIntentData.intent_vote_postion,
				0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
      		
	}
	
	private void initSliding()
	{
		int len = votes.size();
		mSlideLayout = new SlideImageFooterLayout(this);
		mSlideLayout.setCircleImageLayout(len);
		mImageCircleViews = new ImageView[len];
		for (int i = 0; i < mImageCircleViews.length; i++) {
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(
					mImageCircleViews[i], 10, 10));
		}
		
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		viewpager_vote.setAdapter(adapter);
		viewpager_vote.setCurrentItem(0);
		// With the limit equal to the page count, every page fragment stays alive while swiping.
		viewpager_vote.setOffscreenPageLimit(len);
		adapter.notifyDataSetChanged();
		viewpager_vote.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Marks the selected dot and resets all others; with three pages and position 1,
				// dot 1 becomes selected and dots 0 and 2 unselected.
				for (int i = 0; i < mImageCircleViews.length; i++) {
					mImageCircleViews[position]
							.setBackgroundResource(R.drawable.dot_selected1);
					if (position != i) {
						mImageCircleViews[i]
								.setBackgroundResource(R.drawable.dot_none1);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});

	}

	FragmentPagerAdapter adapter;



	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			// action 0, 1 and 2 each pick their own fragment class; any other value falls back to
			// VoteItem3Fragment.
			switch (action) {
			case 0:
				fragment = new VoteItem0Fragment();
				break;
			case 1:
				fragment = new VoteItem1Fragment();
				break;
			case 2:
				fragment = new VoteItem2Fragment();
				break;
			default:
				fragment = new VoteItem3Fragment();
				break;
			}
			Bundle args = new Bundle();
			// Every page gets its subtopic by index, so the page count and the size of votes must
			// stay equal.
			args.putSerializable(SystemIntentData.intent_vote_data ,votes.get(arg0));
			args.putInt(SystemIntentData.intent_votetopic_postion, arg0);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "ok";
		}

		@Override
		public int getCount() {
			return votes.size();
		}

	}


	private void initData() {
		votes = SystemDataForApp.voteItems;
	}

	private void initView() {
		viewpager_vote = (ViewPager) findViewById(R.id.viewpager_vote);
		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images_dzb);
		subitm_data= (Button) findViewById(R.id.subitm_data);
		if(view_type==1){
			subitm_data.setVisibility(View.GONE);
		}
		
	}

	public void goBack(View view) {
		super.onBackPressed();
	}
	
	public void next( ) {
		HashMap<Integer, VoteItem> vote_data = SystemDataForApp.vote_map;
		int len = votes.size();
		int num = 0;
		Set<Integer> keys = vote_data.keySet();
		// For each subtopic, num counts chosen items that belong to other subtopics, and num equal
		// to the map size means none belongs to it. Example: two chosen items both for subtopic 5
		// give num 2 for subtopic 7, so the warning names subtopic 7 by its 1-based position. An
		// empty map warns on the first subtopic.
		for (int i = 0; i < len; i++) {
			Iterator<Integer> iterator = keys.iterator();
			num = 0;
			Votesubtopic subtopic = votes.get(i);
			Integer subtopic_id = subtopic.getVotesubtopic_id();
			while (iterator.hasNext()) {
				VoteItem item = vote_data.get(iterator.next());
				if (!item.getVotesubtopic_id().equals(subtopic_id)) {
					num++;
				}
			}
			if (num == vote_data.size()) {
				Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				subitm_data.startAnimation(shakeAnim);
				String str = getResources().getString(R.string.vote_not_finish);
				String str_waring = String.format(str, i + 1);
				Toast.makeText(this, str_waring, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		Member u = PublicValue.USER;
		// Reached only when every subtopic has a choice; the topic id is taken from the first
		// subtopic.
		server.subitmVoteType0(u, vote_data, this,votes.get(0).getVotetopic_id()+"");
		
	}

}
