/*
 * Holds the main news pager and its tab strip, with one page for each entry of the shared
 * PublicValue.CATEGORYS list. The root view is built once and reused on later onCreateView calls,
 * so the pager, adapter and pages survive when the view is torn down. While the view exists, a
 * receiver listens for a city change. It renames the region category in the shared list and tells
 * the adapter and the strip to redraw, which makes the adapter recreate its pages.
 */
package com.garlevel.ydhb.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.Fragment.indexItem.IndexFragmentItem;
import com.garlevel.ydhb.Fragment.indexItem.MovieFragment;
import com.garlevel.ydhb.init.MyApplication;
import com.garlevel.ydhb.proxy.RightScrollMeunProxy;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class IndexTab extends Fragment {
	ViewPager pager;// 新闻文章
	PagerSlidingTabStrip category;// 选项卡
	FragmentViewPageAdapter adapter;
	Context context;
	private View rootView;
	CategoryReciever receiver;
	RightScrollMeunProxy proxy;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A receiver is registered on the application context at every onCreateView call, and
		// unregistered in onDestroyView.
		receiver = new CategoryReciever();

		IntentFilter filter = new IntentFilter();
		filter.addAction("city_action");
		MyApplication.getInstance().registerReceiver(receiver, filter);

		// On reuse, the cached view may still be attached to its old container. A view can have
		// only one parent, so it is removed from that container before it is returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.news_fragment, null);
			pager = (ViewPager) rootView.findViewById(R.id.pager);
			pager.setId(PublicValue.VIWEPAGERID++);

			category = (PagerSlidingTabStrip) rootView
					.findViewById(R.id.category);
			Tools.getScreenWidth(getActivity());
			category.tabStripWidth = PublicValue.WIDTH;
			// The adapter keeps the shared category list itself, so a title changed by
			// CategoryReciever shows up in getPageTitle.
			adapter = new FragmentViewPageAdapter(getChildFragmentManager(),
					PublicValue.CATEGORYS);
			pager.setAdapter(adapter);
			category.setViewPager(pager);

		}
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyApplication.getInstance().unregisterReceiver(receiver);
	}

	class CategoryReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String city = intent.getStringExtra("cityname");
			// Only the first category flagged with getIsRegion() == 1 is renamed. It takes the
			// city name without its last character, so a four-character name keeps its first
			// three.
			for (int i = 0; i < PublicValue.CATEGORYS.size(); i++) {
				if (PublicValue.CATEGORYS.get(i).getIsRegion() == 1) {
					PublicValue.CATEGORYS.get(i).setTitle(
							city.substring(0, city.length() - 1));
					break;
				}
			}
			adapter.notifyDataSetChanged();
			category.notifyDataSetChanged();
		}

	}

	private class FragmentViewPageAdapter extends FragmentStatePagerAdapter {
		int count = 0;
		private List<Category> categorys;

		public FragmentViewPageAdapter(FragmentManager fm,
				List<Category> categorys) {
			super(fm);
			this.categorys = categorys;
		}

		@Override
		public Fragment getItem(int position) {
			Category cate = this.categorys.get(position);
			Fragment fragment;
			// A category whose trimmed title equals 影院 gets a MovieFragment. Every other category
			// gets an IndexFragmentItem set up with its id, position, title and region flag.
			if("影院".equals(cate.getTitle().trim())){
				fragment = new MovieFragment();
			}else{
				IndexFragmentItem item = new IndexFragmentItem();
				item.setCategory(cate.getId(), 0, position, cate.getTitle(),
						cate.getIsRegion());
				fragment = item;
				
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return this.categorys.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.categorys.get(position).getTitle();
		}

		@Override
		public int getItemPosition(Object object) {
			// After a data change, force every page to be recreated once
			if (count > 0) {
				count--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			count = getCount();
			super.notifyDataSetChanged();
		}

	}
}
