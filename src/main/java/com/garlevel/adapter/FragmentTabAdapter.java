/*
 * Switches fragments in one container when the RadioGroup selection changes. The constructor adds
 * the first fragment and registers itself as the group's listener. onCheckedChanged matches the
 * checked id to a child index, shows the fragment at that index and hides the others in one
 * transaction. Fragments are added on first selection and only hidden afterwards, so they keep
 * their state. Buttons and fragments are paired by position, and an optional listener receives the
 * index after each switch.
 */
package com.garlevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 主界面的分页切换：在容器中显示第一个 fragment，RadioGroup 选中第 i 个按钮时显示 fragments 中第 i 个
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// 默认显示第一页
		fragmentActivity.getSupportFragmentManager().beginTransaction()
				.add(fragmentContentId, fragments.get(0)).commit();
		// This replaces any change listener already set on the group.
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Both bounds are checked, so buttons beyond the fragment list do nothing; with 4 buttons
		// and 3 fragments, checking the fourth matches no index.
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				for (int j = 0; j < fragments.size(); j++) {
					Fragment fragment = fragments.get(j);
					if (j == i) {
						// Adding only when not yet added avoids adding a fragment twice, which
						// FragmentManager rejects with an exception.
						if (!fragment.isAdded()) {
							ft.add(fragmentContentId, fragment);
						}
						ft.show(fragment);
					} else if (fragment.isAdded()) {
						ft.hide(fragment);
					}
				}
				// One commit applies the show and all the hides together.
				ft.commit();
				if (onRgsExtraCheckedChangedListener != null) {
					// The extra listener runs after the commit is queued and receives the matched
					// button's index.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/** 切换后的额外处理 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
