/*
 * A SwipeRefreshLayout that keeps pull-to-refresh and also reports when a RecyclerView child is
 * scrolled down to its end. onViewAdded attaches one shared scroll listener to each RecyclerView
 * child. That listener reads loadMoreEnable and the listener set through the two setters at scroll
 * time, so both can change after inflation.
 */
package com.norvetra.view.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新的 RecyclerView 容器；开启加载更多后，列表向上滑到底部时回调 onLoadMore。
 * 唯一的子 View 为 RecyclerView。
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    private boolean loadMoreEnable = false;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Each scroll event that meets every condition calls onLoadMore again, so the listener must
     * cope with repeated calls while a load is running. canScrollVertically(1) being false means
     * no content is left below.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 只在向上滑动、已到底部且没有在刷新时加载更多
            if (dy > 0 && loadMoreEnable && !isRefreshing() && mOnLoadMoreListener != null
                    && !recyclerView.canScrollVertically(1)) {
                mOnLoadMoreListener.onLoadMore();
            }
        }
    };

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only RecyclerView children get the scroll listener. Any other child is added normally
        // without load-more reporting.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(mScrollListener);
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
