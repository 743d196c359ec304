// Working replacement for support-v4's GestureDetectorCompat (the r7 jar lacks it): hands every
// event on to android.view.GestureDetector (VideoNewsDetailActivity, RadioDetailActivity).
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorCompat {

	private final GestureDetector detector;

	public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
		detector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
