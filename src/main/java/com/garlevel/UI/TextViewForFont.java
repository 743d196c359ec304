/*
 * TextView whose constructors load a Typeface from the app's assets at the path
 * SystemDataForApp.FONT_STYLE and apply it.
 */
package com.garlevel.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;

public class TextViewForFont extends TextView {

    Typeface typeface;
    public TextViewForFont(Context context) {
        super(context);
        initFont(context);
    }

    public TextViewForFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }
    public void initFont(Context context)
    {
        // Each call creates a new Typeface from the asset instead of reusing an existing one.
        typeface = Typeface.createFromAsset(context.getAssets(),SystemDataForApp.FONT_STYLE);
        this.setTypeface(typeface);
    }

}
