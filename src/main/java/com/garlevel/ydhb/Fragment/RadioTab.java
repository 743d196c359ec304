/*
 * Audio tab holding a ViewPager with a sliding tab strip over four fixed categories. onCreateView
 * only inflates the layout; onActivityCreated then finds the strip and pager, builds the category
 * list and wires an adapter that creates one page fragment per category. The adapter chooses the
 * page type from the category id.
 */
package com.garlevel.ydhb.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevel.UI.PagerSlidingTabStrip;
import com.garlevel.domain.Category;
import com.garlevel.tools.DisplayTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.Fragment.radioItem.RadioFragmentItem;
import com.garlevel.ydhb.Fragment.radioItem.RadioFragmentItem4Subject;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class RadioTab extends Fragment {
	
	private List<Category> categorys = new ArrayList<Category>();
	private PagerSlidingTabStrip pagerTab;
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_radio, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerTab = (PagerSlidingTabStrip) getView().findViewById(R.id.category);
		// The strip gets the full screen width before it is bound to the pager at the end.
		pagerTab.tabStripWidth = DisplayTools.getScreenWidth(getActivity());
		viewPager = (ViewPager) getView().findViewById(R.id.pager);
		// Each pager takes the next value of the shared counter, so pagers in separate RadioTab
		// instances get different view ids.
		viewPager.setId(PublicValue.VIWEPAGERID++);
		Category ysdw = new Category();
		Category xwkd = new Category();
		Category tzdbd = new Category();
		Category voiceShow = new Category();
		ysdw.setId(100001);
		ysdw.setTitle("有声读物");
		xwkd.setId(100000);
		xwkd.setTitle("新闻快读");
		tzdbd.setId(100004);
		tzdbd.setTitle(getString(R.string.media_tzdbd));
		voiceShow.setId(100005);
		voiceShow.setTitle(getString(R.string.media_voice_show));
		// List order sets tab order: ids 100000, 100001, 100004, 100005.
		categorys = new ArrayList<Category>();
		categorys.add(xwkd);
		categorys.add(ysdw);
		categorys.add(tzdbd);
		categorys.add(voiceShow);
		// Pages go through the child fragment manager, so they are nested inside this fragment.
		FragmentViewPageAdapter adapter = new FragmentViewPageAdapter(
				getChildFragmentManager());
		adapter.setCategory(categorys);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		pagerTab.setViewPager(viewPager);
	}

	private class FragmentViewPageAdapter extends FragmentStatePagerAdapter {
		private List<Category> categorys;

		/**
		 * Must run before the adapter is set on the pager, because getCount and getItem read this
		 * list.
		 */
		public void setCategory(List<Category> categorys) {
			this.categorys = categorys;
		}

		public FragmentViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentStatePagerAdapter can destroy off-screen pages, so this may build a fresh page
		 * for the same position more than once.
		 */
		@Override
		public Fragment getItem(int position) {
			Category cate = categorys.get(position);
			Fragment fragment = null;
			// Ids 100000 and 100004 (tabs 0 and 2) get a RadioFragmentItem; the others, 100001 and
			// 100005, get a RadioFragmentItem4Subject. Both receive the category id through Init.
			if (cate.getId()!=100000&&cate.getId()!=100004) {
				RadioFragmentItem4Subject subject = new RadioFragmentItem4Subject();
				fragment = subject;
				subject.Init(cate.getId());
			}else{
				RadioFragmentItem item = new RadioFragmentItem();
				fragment = item;
				item.Init(cate.getId());
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categorys.get(position).getTitle();
		}
	}
}
