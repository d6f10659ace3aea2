package com.norrolor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that can stop taking touches from its list, so a banner slider inside can
 * be swiped without starting a refresh.
 */
public class BannerSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean mDisableSwipeToRefresh;

    public BannerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableSwipeToRefresh(boolean disable) {
        mDisableSwipeToRefresh = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, every touch goes on to the children.
        return !mDisableSwipeToRefresh && super.onInterceptTouchEvent(ev);
    }
}
