/*
 * ViewPager that adds an isLastPage flag, false by default, which callers set and read; it
 * overrides no paging or touch behaviour, so paging works as in the base ViewPager.
 */
package com.garlevel.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {
    private boolean isLastPage=false;
    private static int LEFT = 0;
    private static int RIGHT = 1;
    private int position;
    private boolean isFristScolle=true;
    private boolean isShow=false;
    private boolean returnValue=false;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    float xStart,xEnd,X;

}
