/*
 * ViewPager that catches IllegalArgumentException from its own touch handling and treats that
 * event as neither intercepted nor consumed. Multi-touch gestures inside zoomable children
 * therefore do not end in an uncaught exception.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片(PhotoView)的ViewPager: 多指缩放时ViewPager可能抛出
 * IllegalArgumentException(pointerIndex out of range), 此时不拦截事件
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child, for example a pinch that is in
            // progress.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
