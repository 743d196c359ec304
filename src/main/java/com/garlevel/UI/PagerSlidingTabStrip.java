/*
 * A horizontally scrolling tab row tied to a ViewPager. setViewPager installs a page listener and
 * builds one TextView per adapter page inside a single LinearLayout. Page scroll callbacks store
 * the position and offset and trigger a redraw, and onDraw slides an indicator bar between the
 * current tab and the next. Selecting a page recolors the titles and scrolls the chosen tab to the
 * middle. tabStripWidth must be set before setViewPager or notifyDataSetChanged for the tabs to
 * share that width.
 */
package com.garlevel.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的横向选项卡，当前页下方画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** 选项卡总宽度（屏幕宽），用于平分选项卡 */
	public int tabStripWidth;

	/**
	 * At most this many tabs split tabStripWidth; with more pages each tab still gets one fifth
	 * and the row scrolls.
	 */
	private static final int VISIBLE_TABS = 5;
	private static final int SELECTED_COLOR = 0xFFD32F2F;
	private static final int NORMAL_COLOR = Color.DKGRAY;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * The pager's page index and fractional swipe offset, read by onDraw to place the bar.
	 */
	private int currentPosition;
	private float currentOffset;
	private final Paint indicatorPaint = new Paint();
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// ViewGroups skip onDraw by default; this turns it back on so the indicator is painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The bar is 3 dp tall, converted to pixels with the screen density.
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This takes the pager's single page-change listener slot; setting another listener later
		// would replace it and stop the strip's updates.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
				scrollToTab(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// position is the left one of the two visible pages. For example, position 2 with
				// offset 0.25 means a quarter of the way toward page 3.
				currentPosition = position;
				currentOffset = offset;
				invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	/** 适配器标题变化后重建选项卡 */
	public void notifyDataSetChanged() {
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		// Old tabs are removed so that calling this again after the titles change does not
		// duplicate them.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		// Example: tabStripWidth 1080 with 3 pages gives each tab at least 360 px; with 8 pages
		// the divisor caps at 5, giving 216 px. If the width was never set, tabs just wrap their
		// text.
		int minWidth = tabStripWidth > 0 && count > 0 ? tabStripWidth / Math.min(count, VISIBLE_TABS) : 0;
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setSingleLine();
			tab.setPadding(pad, 0, pad, 0);
			tab.setMinWidth(minWidth);
			// The index is copied to a final local so each click listener keeps its own page.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The indicator restarts under the pager's current page with no partial offset.
		currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabColors(currentPosition);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	private void scrollToTab(int position) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Lines up the tab's center with the strip's center, and HorizontalScrollView clamps
			// the value at the ends. For example, a tab at left 600 and width 200 in a 1080 px
			// strip scrolls to 600 - 880/2 = 160.
			scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// While swiping, both edges move linearly toward the next tab. A left edge of 0 with the
		// next tab's left at 200 and offset 0.5 gives 100.
		if (next != null && currentOffset > 0) {
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		// Drawn in content coordinates along the bottom edge, so the bar scrolls together with the
		// tabs.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
