/*
 * Builds the row of page-indicator dots for an image slider. setCircleImageLayout creates one
 * ImageView per page with the first marked selected, getCircleImageLayout returns them by index,
 * and getLinearLayout wraps a view in a padded container. setCircleImageLayout must run before any
 * lookup.
 */
package com.garlevel.UI;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldemex.tiennews.hebei.R;

/**
 * 翻页底部的圆点指示
 */
public class SlideImageFooterLayout {

	private Context context;
	private ImageView[] circles;

	public SlideImageFooterLayout(Context context) {
		this.context = context;
	}

	/** 生成count个圆点，第一个为选中 */
	public void setCircleImageLayout(int count) {
		circles = new ImageView[count];
		for (int i = 0; i < count; i++) {
			circles[i] = new ImageView(context);
			circles[i].setBackgroundResource(i == 0 ? R.drawable.dot_selected1 : R.drawable.dot_none1);
		}
	}

	public ImageView getCircleImageLayout(int index) {
		// The index must be within 0..count-1 of the last setCircleImageLayout call.
		return circles[index];
	}

	/** 把圆点包进一个带边距的布局，宽高单位dp */
	public View getLinearLayout(View view, int width, int height) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		int pad = (int) (4 * density);
		layout.setPadding(pad, 0, pad, 0);
		// Example: width and height 8 at density 2.0 give a 16x16 px dot with 8 px padding on each
		// side.
		layout.addView(view, new LinearLayout.LayoutParams((int) (width * density), (int) (height * density)));
		return layout;
	}
}
