/*
 * ImageView that refuses touch events whose raw x lies in a 20-pixel band at either edge, measured
 * against PublicValue.WIDTH. It does not handle those edge touches, and all other touches dispatch
 * normally.
 */
package com.garlevel.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garlevel.tools.PublicValue;

public class SlidingImageView extends ImageView {
    public SlidingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingImageView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dispatch_x=ev.getRawX();
        Log.v("yyyy","dispatch_x:"+dispatch_x);
        // Example with WIDTH 720: x = 20 or x = 710 returns false, while x = 700 is dispatched
        // because the right-hand test is strict.
        if((dispatch_x<=20)||(dispatch_x>(PublicValue.WIDTH-20)))
        {
            return false;
        }
        else
            return super.dispatchTouchEvent(ev);
    }


}
