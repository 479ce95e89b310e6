/*
 * Horizontal bar that builds one BottomNavItem per entry of ICONS and LABELS, gives them equal
 * widths, and keeps exactly one selected. A tap first asks the optional state listener, which may
 * refuse it. An accepted tap goes through setSelectItemView, which moves the selection and only
 * then tells the click listener. Item 0 starts selected without any callback.
 */
package com.norvetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ihimee.chs.R;

/**
 * 主界面底部的四个导航项（首页、学习、家校、我的），位置与 TabHost 下标一致
 */
public class BottomNavBar extends LinearLayout {
    private static final int[] ICONS = {R.drawable.nav_home, R.drawable.nav_study, R.drawable.nav_jx, R.drawable.nav_me};
    private static final int[] LABELS = {R.string.nav_home, R.string.nav_study, R.string.nav_jx, R.string.nav_me};

    /**
     * Sized by ICONS; LABELS is read with the same index, so it needs at least as many entries.
     */
    private final BottomNavItem[] items = new BottomNavItem[ICONS.length];
    private int currentPosition = 0;
    private IOnClickBottomNavListener mOnClickListener;
    private IOnClickBottomNavStateListener mStateListener;

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < items.length; i++) {
            // Final copy of i for the click listener to capture.
            final int position = i;
            items[i] = new BottomNavItem(context, ICONS[i], LABELS[i]);
            items[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 状态监听返回 false（如未登录）时不切换
                    if (mStateListener == null || mStateListener.onClickBottomNavItemState(position)) {
                        setSelectItemView(position);
                    }
                }
            });
            // A width of 0 with weight 1 shares the bar equally, so each of four items gets a
            // quarter.
            addView(items[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // No listener can be set yet inside the constructor, so this first selection notifies no
        // one.
        items[currentPosition].setSelected(true);
    }

    /**
     * 选中某一项；选中项变化时回调点击监听，让页面跟着切换
     */
    public void setSelectItemView(int position) {
        // Out-of-range positions and the already selected one are ignored, so tapping the current
        // item fires no callback. Calling this method directly bypasses the state listener.
        if (position < 0 || position >= items.length || position == currentPosition) {
            return;
        }
        items[currentPosition].setSelected(false);
        currentPosition = position;
        items[position].setSelected(true);
        if (mOnClickListener != null) {
            mOnClickListener.onClickBottomNavItem(items[position], position);
        }
    }

    public BottomNavItem getCurrentItemView() {
        return items[currentPosition];
    }

    public void setNavItemMessage(int index, boolean show) {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < items.length) {
            items[index].setMessageVisiable(show);
        }
    }

    public void setOnClickBottomNavListener(IOnClickBottomNavListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnClickBottomNavStateListener(IOnClickBottomNavStateListener listener) {
        this.mStateListener = listener;
    }

    public interface IOnClickBottomNavListener {
        void onClickBottomNavItem(BottomNavItem item, int position);
    }

    public interface IOnClickBottomNavStateListener {
        /**
         * @return false 拒绝这次点击
         */
        boolean onClickBottomNavItemState(int position);
    }
}
