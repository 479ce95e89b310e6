/*
 * Pull-to-refresh layout whose one-argument constructor delegates to the two-argument one, so both
 * creation paths set the spinner to the primary color.
 */
package com.norvetra.util.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.ihimee.chs.R;

/**
 * 下拉刷新布局(刷新圈用主题色); 回调接口沿用 SwipeRefreshLayout.OnRefreshListener
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.primary);
    }
}
