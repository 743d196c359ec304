/*
 * Left sliding-menu grid whose taps either switch the fragment shown in the host activity's
 * tabContent container or launch another screen. onCreateView fills the grid, takes the host's
 * support FragmentManager and then attaches the click listener. Every tap ends in one transaction
 * that hides fragments.get(current), shows fragments.get(num) and stores num into current. Both
 * indices are static, so every instance of this fragment shares the last selection.
 */
package com.garlevel.ydhb.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garlevel.adapter.GridViewAdapter;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.szb.PaperActivity;
import com.garlevel.tsbl.BaoLiaoActivity;
import com.garlevel.tsbl.TouSuActivity;
import com.garlevel.ydhb.other.BrowserActivity;
import com.garlevel.ydhb.vote.VoteMainActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * The lint check is suppressed because every dependency arrives through the constructor with
 * arguments below rather than through a Bundle.
 */
@SuppressLint("ValidFragment")
public class LeftMenuFragment extends Fragment {

	GridViewAdapter adapter;
	List<Fragment> fragments;
	FragmentManager manager;
	FragmentTransaction transaction;
	/**
	 * Index into fragments of the fragment now shown; static, starting at 0.
	 */
	static int current = 0;
	int tabContent;
	/**
	 * Index of the fragment to show after a tap. Taps that only launch an activity leave it
	 * unchanged.
	 */
	static int num=0;
	Fragment fragment;
	SlidingMenu menu;
	GridView gridView;
	FragmentActivity fragmentActivity;
	public LeftMenuFragment(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int tabContent, SlidingMenu menu) {
		this.fragments = fragments;
		this.tabContent = tabContent;
		this.fragmentActivity = fragmentActivity;
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Icons and the label ids passed below are parallel arrays of 15 entries each. Grid
		// position n uses the nth of both, and the click handler tests the same positions, so
		// reordering one means reordering the other and the checks.
		int[] images = new int[] { R.drawable.icon_1, R.drawable.icon_2,
				R.drawable.icon_3, R.drawable.icon_5, R.drawable.icon_6,
					R.drawable.icon_20, R.drawable.icon_19, R.drawable.icon_7,
					R.drawable.icon_8, R.drawable.icon_13, R.drawable.icon_12,
					R.drawable.icon_21, R.drawable.icon_16, R.drawable.icon_17,
					R.drawable.icon_18};
		View v = inflater.inflate(R.layout.left_slide_menu, container, false);
		gridView=(GridView)v.findViewById(R.id.left_menu_grid);
		adapter = new GridViewAdapter(getActivity(), images ,new int[]{
				R.string.left_menu_str1, R.string.left_menu_str2,
				R.string.left_menu_str3,  R.string.left_menu_str5, R.string.left_menu_str6,
				R.string.left_menu_str20,R.string.left_menu_str19, R.string.left_menu_str7,R.string.left_menu_str8,
				R.string.left_menu_str22, R.string.left_menu_str12,
				R.string.left_menu_str21,
				R.string.left_menu_str16,R.string.left_menu_str17,
				R.string.left_menu_str18});
		gridView.setAdapter(adapter);
		// The host's manager is used, not the child manager, because the switched fragments live
		// in the host's tabContent container.
		manager = fragmentActivity.getSupportFragmentManager();
		fragment = fragments.get(current);
		initListener();
		return v;
	}
	
	public void initListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				transaction = manager.beginTransaction();
				// Positions 0, 1, 3 and 4 select fragment indices 0, 1, 4 and 5, and slide the
				// menu closed so the chosen fragment is visible.
				if (position==0) {
					num=0;
					if (menu.isMenuShowing()) {
						menu.showContent();
					}
				}
				if (position==1) {
					num=1;
					if (menu.isMenuShowing()) {
						menu.showContent();
					}
				}
				if (position==2) {//报纸
					Intent intent = new Intent(getActivity(), PaperActivity.class);
					startActivity(intent);
				}
				if (position==3) {
					num=4;
					if (menu.isMenuShowing()) {
						menu.showContent();
					}
				}
				if (position==4) {
					num=5;
					if (menu.isMenuShowing()) {
						menu.showContent();
					}
				}

				if (position==6) {//投票
					// With SystemDataForApp.votes null, a toast appears instead of the vote
					// screen.
					if(SystemDataForApp.votes==null){
						Toast.makeText(getActivity(), R.string.no_vote , Toast.LENGTH_SHORT).show();
					}else{
						Intent mintent = new Intent(getActivity(), VoteMainActivity.class);
						startActivityForResult(mintent, 16);
					}
				}
				if (position==7) {//我要投诉
					Intent intent = new Intent(getActivity(), TouSuActivity.class);
					startActivity(intent);
				}
				if (position==8) {//我要爆料
					Intent intent = new Intent(getActivity(), BaoLiaoActivity.class);
					startActivity(intent);
				}
				if (position==9) {
					// Positions 9 to 14 open BrowserActivity with a page address under "url" and
					// its title under "wbName".
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", "http://convenience.example/convenient/index.php?m=Brules&a=brules");
					intent.putExtra("wbName", "违章查询");
					startActivity(intent);
				}
				if (position==10) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", "http://convenience.example/convenient/index.php?m=Tel&a=tel");
					intent.putExtra("wbName", "常用电话");
					startActivity(intent);
				}
				if (position==11) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", "http://convenience.example/convenient/index.php?m=Express&a=express");
					intent.putExtra("wbName", "快递查询");
					startActivity(intent);
				}
				if (position==12) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", "http://convenience.example/convenient/index.php?m=Pub&a=pub");
					intent.putExtra("wbName", "公交线路");
					startActivity(intent);
				}
				if (position==13) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", "http://convenience.example/convenient/index.php?m=Train&a=train");
					intent.putExtra("wbName", "列车时刻");
					startActivity(intent);
				}
				if (position==14) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", "http://convenience.example/convenient/index.php?m=Plane&a=plane");
					intent.putExtra("wbName", "民航航班");
					startActivity(intent);
				}

				// The first time a fragment is chosen, it is added to tabContent; later taps only
				// toggle visibility, so fragments keep their state. Example: with current 0,
				// tapping position 3 adds fragments.get(4) if needed, hides index 0, shows index 4
				// and sets current to 4. Since current equals num at the start of each tap, a tap
				// that only starts an activity hides and shows the same fragment.
				if (!fragments.get(num).isAdded()) {
					transaction.add(tabContent, fragments.get(num));
				}
				transaction.hide(fragments.get(current));
				transaction.show(fragments.get(num));
				transaction.commit();
				current = num;
			
			}
			
		});
	}
}
