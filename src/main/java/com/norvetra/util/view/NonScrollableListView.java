/*
 * ListView measured with an almost unlimited AT_MOST height, so it grows to show every row and the
 * surrounding ScrollView does the scrolling.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView: 高度撑开显示全部条目, 用在ScrollView中
 */
public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because MeasureSpec stores the mode in the top two bits, so the size
        // must fit in the remaining 30.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
