/*
 * Shows a tab strip over a pager with four fixed categories, each page being a ConsumeFragmentItem
 * set up with one category id. Once the activity exists, the pager and strip are looked up and the
 * category list is filled. The adapter is then attached, and the strip is bound to the pager last,
 * so it sees pages and titles that are already in place.
 */
package com.garlevel.ydhb.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevel.UI.MyViewPager;
import com.garlevel.UI.PagerSlidingTabStrip;
import com.garlevel.domain.Category;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.Fragment.consumeItem.ConsumeFragmentItem;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class ConsumeTab extends Fragment {
	private PagerSlidingTabStrip pagerTab;
	private MyViewPager viewPager;
	private List<Category> categorys = new ArrayList<Category>();

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_comsume_main, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerTab = (PagerSlidingTabStrip) getView().findViewById(
				R.id.consume_category);
		Tools.getScreenWidth(getActivity());
		// The strip takes its width from the shared PublicValue.WIDTH, which is read right after
		// Tools.getScreenWidth has been called with this activity.
		pagerTab.tabStripWidth = PublicValue.WIDTH;

		viewPager = (MyViewPager) getView().findViewById(R.id.consume_pager);
		// PublicValue.VIWEPAGERID is a shared counter, so each pager built this way gets the next
		// value, for example 5 and then 6. Pagers in different tabs therefore never share the view
		// id that their pages' fragments are placed under.
		viewPager.setId(PublicValue.VIWEPAGERID++);

		Category qmsb = new Category();
		Category zkxx = new Category();
		Category ljqy = new Category();
		Category consumeNews = new Category();

		consumeNews.setId(100002);
		consumeNews.setTitle("消费新闻");
		ljqy.setId(100003);
		ljqy.setTitle("龙江企业幸福样本");
		qmsb.setId(0);
		qmsb.setTitle("全民商铺");
		zkxx.setId(1);
		zkxx.setTitle("折扣信息");

		// Tab order comes from this add order and not from the ids: 100002, 0, 100003, 1. The
		// list outlives the view, so a recreated view starts it again instead of adding to it.
		this.categorys.clear();
		this.categorys.add(consumeNews);
		this.categorys.add(qmsb);
		this.categorys.add(ljqy);
		this.categorys.add(zkxx);

		FragmentViewPageAdapter adapter = new FragmentViewPageAdapter(
				getChildFragmentManager());
		adapter.setCategory(this.categorys);
		viewPager.setAdapter(adapter);
		pagerTab.setViewPager(viewPager);
	}

	class FragmentViewPageAdapter extends FragmentStatePagerAdapter {
		private List<Category> categorys;

		public FragmentViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Keeps the caller's list itself rather than a copy, so later getItem, getCount and
		 * getPageTitle calls read ConsumeTab.categorys directly.
		 */
		public void setCategory(List<Category> categorys) {
			this.categorys = categorys;
		}

		@Override
		public Fragment getItem(int position) {
			ConsumeFragmentItem item = new ConsumeFragmentItem();
			// Each call makes a new page fragment and passes it only the category id; for example,
			// position 1 gives Init(0).
			item.Init(this.categorys.get(position).getId());
			return item;
		}

		@Override
		public int getCount() {
			return this.categorys.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.categorys.get(position).getTitle();
		}
	}
}
