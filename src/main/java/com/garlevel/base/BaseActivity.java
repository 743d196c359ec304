/*
 * An Activity base that can close the screen on a rightward fling. setNeedBackGesture creates a
 * GestureDetector once, dispatchTouchEvent feeds it every touch before normal dispatch, and the
 * detector's fling callback delegates to the overridable onFling.
 */
package com.garlevel.base;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 带右滑返回手势的Activity基类
 */
public class BaseActivity extends Activity {

	private boolean needBackGesture = false;
	private GestureDetector gestureDetector;

	public void setNeedBackGesture(boolean needBackGesture) {
		this.needBackGesture = needBackGesture;
		// The detector is built once; turning the gesture off keeps it but stops feeding it
		// events.
		if (needBackGesture && gestureDetector == null) {
			gestureDetector = new GestureDetector(this,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// The first event can be null when the detector did not see the down
							// event.
							if (e1 == null || e2 == null) {
								return false;
							}
							return BaseActivity.this.onFling(e1, e2, velocityX,
									velocityY);
						}
					});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (needBackGesture && gestureDetector != null) {
			// Its result is ignored, so the gesture never stops touches from reaching the views.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 右滑（水平距离大于竖直距离的两倍）关闭页面；子类可覆盖
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float dx = e2.getX() - e1.getX();
		// Values are in pixels. A fling 200 px right and 80 px down at 500 px/s closes the screen
		// (160 < 200); 200 right and 120 down does not (240 > 200).
		if (dx > 120 && Math.abs(e2.getY() - e1.getY()) * 2 < dx
				&& velocityX > 200) {
			finish();
			return true;
		}
		return false;
	}
}
