/*
 * GridView that measures to its full content height instead of scrolling itself.
 */
package com.garlevel.szb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 弹出窗口里的表格，高度随内容全部展开
 */
public class PopGridView extends GridView {

	public PopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 fits within MeasureSpec's size bits, so the grid
		// lays out every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
