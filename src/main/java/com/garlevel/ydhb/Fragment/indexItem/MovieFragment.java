/*
 * Holds two MovieFragmentItem tabs, with sid -100 and -101, behind a RadioGroup and swaps them
 * inside R.id.movieInfoContent through the child fragment manager. After recreation the children
 * are found again by tags "f0" and "f1"; otherwise new ones are created. FragmentTabAdapter adds
 * the first tab right away and adds the second the first time it is chosen. Each switch hides the
 * current tab and shows the chosen one, sliding in a direction set by tab order.
 */
package com.garlevel.ydhb.Fragment.indexItem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class MovieFragment extends Fragment{
	MovieFragmentItem lastMovieInfo;
	MovieFragmentItem movieReviewInfo;
	
     private RadioGroup tabGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.movie_fragment_layout,null);
		tabGroup = (RadioGroup) v.findViewById(R.id.movieInfoTab);
		
		if(savedInstanceState!=null){
			// These tags match the ones FragmentTabAdapter uses when it adds each fragment.
			lastMovieInfo = (MovieFragmentItem) getChildFragmentManager().findFragmentByTag("f0");
			movieReviewInfo = (MovieFragmentItem) getChildFragmentManager().findFragmentByTag("f1");
		}
		initTab();
		return v;
	}

	private void initTab() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		
		tabGroup.getChildAt(0).setSelected(true);

		// Restored fragments are shown or hidden here so the first tab is the visible one. New
		// fragments only get their sid here; the adapter adds them.
		if(lastMovieInfo == null) {
			lastMovieInfo = new MovieFragmentItem();
			lastMovieInfo.setSid(-100);
		}else{
			ft.show(lastMovieInfo);
		}
		
		if(movieReviewInfo == null) {
			movieReviewInfo = new MovieFragmentItem();
			movieReviewInfo.setSid(-101);
		}else{
			ft.hide(movieReviewInfo);
		}
		
		ft.commit();
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(lastMovieInfo);
		fragmentList.add(movieReviewInfo);
		
		// The adapter is kept only by the listener it sets on tabGroup.
		new FragmentTabAdapter(fragmentList, R.id.movieInfoContent, tabGroup);

	}
	
	
	private class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
		private List<Fragment> fragments; 
		private RadioGroup rgs; 
		private int fragmentContentId; 
		private int currentTab; 
		
		/**
		 * 构造函数
		 * 
		 * @param fragments
		 *            Fragment列表
		 * @param fragmentContentId
		 *            需要进行切换的空间资源
		 * @param rgs
		 *            单选按钮组
		 */
		public FragmentTabAdapter(List<Fragment> fragments,
				int fragmentContentId, RadioGroup rgs) {
			this.fragments = fragments;
			this.rgs = rgs;
			this.fragmentContentId = fragmentContentId;
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			Fragment fragment1 = fragments.get(0);

			// The check stops a restored first tab from being added a second time.
			if (!fragment1.isAdded()) { 
				ft.add(fragmentContentId, fragment1,"f0"); 
				ft.commit();
			}
			rgs.setOnCheckedChangeListener(this);
		}

		/**
		 * 单选按钮切换事件
		 */
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// The checked button's child index chooses the fragment, so the order of fragments
			// must match the order of the radio buttons.
			for (int i = 0; i < rgs.getChildCount(); i++) { 
				if (rgs.getChildAt(i).getId() == checkedId) { 
					Fragment fragment = fragments.get(i); 
					FragmentTransaction ft = obtainFragmentTransaction(i);
					if(!fragment.isAdded()){
						ft.add(fragmentContentId, fragment,"f"+i);
					};
					// currentTab starts at 0, the tab shown first.
					ft.hide(fragments.get(currentTab));
					ft.show(fragment);
					
					currentTab = i;
					
					ft.commit(); 
				} 
			}
		}

		private FragmentTransaction obtainFragmentTransaction(int index) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// Going to a higher index slides left, otherwise right; for example, tab 0 to tab 1
			// uses slide_left_in and slide_left_out.
			if (index > currentTab) {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			return ft;
		}
	}
  
}
