/*
 * Shows one newspaper issue in a single container that switches between a page viewer and a
 * catalogue, with a bottom bar for leaving, jumping to a page, opening the catalogue and choosing
 * a past issue. All bar clicks go through one OnClick listener, which either swaps the two
 * fragments with hide and show transactions or opens one of two popups. The page label is never
 * set directly: TextReceiver, registered in onCreate and released in onDestroy, picks up
 * "text_action" broadcasts carrying the page number as a string.
 */
package com.garlevel.szb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class PaperActivity extends FragmentActivity {
	LinearLayout layout, numBtn, muluBtn, privorBtn, back;
	LayoutInflater inflater;
	TextView num_ban;
	FragmentManager manager;
	FragmentTransaction transaction;
	Fragment viewFragment;
	MyPopWindown windown;
	PrivorPopWindow popWindow;
	PopupWindow popupWindow;
	MyPopWindown.GridAdapter adapter;
	PaperServer server = new PaperServer();
	List<PaperPage> list = new ArrayList<>();// 对应的报纸列表
	List<PaperPage> tempList = null;
	List<String> numList = new ArrayList<>();
	Fragment catalogFragment;
	GridView gridView;

	/**
	 * Starts at 1. The first catalogue click swaps in a fresh CatalogFragment and raises this to
	 * 2, so every later click reuses that same instance and its isAdded() state.
	 */
	int catalog_count = 1;
	TextReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dzb_main);
		inflater = LayoutInflater.from(this);
		initView();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		viewFragment = new ViewPagerFragment();
		catalogFragment = new CatalogFragment();
		// viewFragment is added only here. Later clicks only hide or show it, so its isVisible()
		// tells which of the two views is current. It replaces the page viewer and catalogue that
		// a rotation restores, so the paper starts again from its pages with one view shown.
		transaction.replace(R.id.pager_layout, viewFragment).commit();
		initLinstener();
		receiver = new TextReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("text_action");
		registerReceiver(receiver, filter);
	}

	public void initView() {// 初始化视图
		numBtn = (LinearLayout) findViewById(R.id.num);
		muluBtn = (LinearLayout) findViewById(R.id.mulu);
		privorBtn = (LinearLayout) findViewById(R.id.privor);
		back = (LinearLayout) findViewById(R.id.back);
		num_ban = (TextView) findViewById(R.id.num_ban);
	}

	public void initLinstener() {// 初始化监听
		numBtn.setOnClickListener(new OnClick());
		muluBtn.setOnClickListener(new OnClick());
		privorBtn.setOnClickListener(new OnClick());
		back.setOnClickListener(new OnClick());
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.num://跳版
				// The number button has two roles: over the page viewer it opens the page-jump
				// popup anchored at the bottom of R.id.layout, and over the catalogue it only
				// switches back to the viewer.
				if (viewFragment.isVisible()) {//viewFragment可见
					windown = new MyPopWindown(PaperActivity.this);
					windown.setFocusable(true);
					windown.showAtLocation((View) findViewById(R.id.layout),
							Gravity.BOTTOM, 0, 0);
				}else{
					manager = getSupportFragmentManager();// 载入版面列表
					transaction = manager.beginTransaction();
					transaction.hide(catalogFragment);
					transaction.show(viewFragment);
					transaction.commit();
				}

				break;
			case R.id.mulu:
				manager = getSupportFragmentManager();
				transaction = manager.beginTransaction();
				if (catalog_count == 1) {
					catalogFragment = new CatalogFragment();
					catalog_count = catalog_count + 1;
				}
				// Three cases: if the catalogue is already shown, the begun transaction is dropped
				// without a commit; if it is added but hidden, the two fragments swap; if it is
				// not yet added, it is added to the viewer's container before the swap.
				if (catalogFragment.isAdded() && catalogFragment.isVisible()) {// 当前可见则不执行任何操作
					return;
				} else if (catalogFragment.isAdded()
						&& !catalogFragment.isVisible()) {
					transaction.hide(viewFragment);
					transaction.show(catalogFragment);
					transaction.commit();
				} else if (!catalogFragment.isAdded()) {
					transaction.add(R.id.pager_layout, catalogFragment);
					transaction.hide(viewFragment);
					transaction.show(catalogFragment);
					transaction.commit();
				}
				break;
			case R.id.privor:
				// PAPER is set only once a page load has succeeded, and the past-issue popup needs
				// its publish date as the reference, so until then only a toast is shown.
				if (SystemDataForApp.PAPER == null) {
					Toast.makeText(PaperActivity.this, "无往期数据", Toast.LENGTH_SHORT).show();
					return ;
				}
				popWindow = new PrivorPopWindow(PaperActivity.this);
				popWindow.setFocusable(true);
				popWindow.showAtLocation((View) findViewById(R.id.layout),
						Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}

		}

	}

	class TextReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The page number arrives as a string. For example, "3" parses to 3 and shows "03版",
			// while "12" shows "12版". A missing or non-numeric extra makes parseInt throw, and the
			// label keeps its old text.
			String num = intent.getStringExtra("item");
			int number;
			try {
				number = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				return;
			}
			if (number < 10) {
				num_ban.setText("0" + num + "版");
			} else {
				num_ban.setText(num + "版");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, closes whichever popup is still open.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
		if (windown != null && windown.isShowing()) {
			windown.dismiss();
		}

	}

}
