/*
 * Screen helpers: dip2px delegates to Tools.dip2px, and getScreenWidth reads the activity's
 * current display width in pixels.
 */
package com.garlevel.tools;

import android.app.Activity;
import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayTools {

	public static int dip2px(Context context, float dpValue) {
		return Tools.dip2px(context, dpValue);
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
