/*
 * Base for a single-list screen that keeps two adapter flags, refreshing and loading, in step with
 * the swipe spinner. The adapter exists from onCreate, is attached to the views in initViewWidget,
 * and is first filled in main through initMainData. The hooks requestHttpData, onRefresh and
 * onLoadMore set the flags, and subclasses add their request after the super call; onComplete then
 * clears both flags and the spinner. Row clicks and long clicks go to overridable methods that
 * only log by default.
 */
package com.norvetra.base.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.base.BaseFragment;
import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.norvetra.view.recyclerview.RecyclerRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Fragment：下拉刷新、加载更多、空数据提示和行点击。
 * getContentLayoutID() 的布局需包含 refresh_layout（RecyclerRefreshLayout，内含 RecyclerView recycler_view）
 * 和 empty_view（空数据提示）。
 * 首次显示时先显示 getCacheList() 的缓存数据，再 requestHttpData() 请求网络；请求结束后子类调用 onComplete()。
 */
public abstract class BaseListFragment<T> extends BaseFragment {

    /**
     * Created in onCreate, before initViewWidget runs, so it can be attached as soon as the
     * RecyclerView is found.
     */
    protected BaseRecyclerAdapter<T> adapter;
    protected RecyclerRefreshLayout refreshLayout;
    protected RecyclerView mRecyclerView;
    private View emptyView;

    /**
     * 页面布局
     */
    protected abstract int getContentLayoutID();

    /**
     * 创建列表的 Adapter
     */
    protected abstract BaseRecyclerAdapter<T> initAdapter(List<T> mItemList);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在子类注册通知之前创建，通知到达时 adapter 已存在
        adapter = initAdapter(new ArrayList<T>());
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views below are looked up in mView, so the inflate has to come before
        // initViewWidget.
        mView = inflater.inflate(getContentLayoutID(), container, false);
        initViewWidget();
    }

    /**
     * 初始化控件；子类先调用 super 再查找自己的控件
     */
    protected void initViewWidget() {
        refreshLayout = (RecyclerRefreshLayout) findViewId(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewId(R.id.recycler_view);
        emptyView = findViewId(R.id.empty_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration decoration = getDecoration();
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                BaseListFragment.this.onItemClick(holder, position);
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                BaseListFragment.this.onItemLongClick(holder, position);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseListFragment.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RecyclerRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                BaseListFragment.this.onLoadMore();
            }
        });
    }

    @Override
    protected void main() {
        initMainData();
    }

    /**
     * 首次显示：先显示缓存数据，再请求网络
     */
    protected void initMainData() {
        // A cached list, when there is one, is shown at once and later replaced by the network
        // result; the empty hint stays hidden while loading.
        List<T> cacheList = getCacheList();
        if (cacheList != null) {
            adapter.refreshDataList(cacheList);
        }
        emptyViewVisiable(false);
        showRefreshing();
        requestHttpData();
    }

    /**
     * 缓存的数据，没有缓存时返回 null
     */
    public List<T> getCacheList() {
        return null;
    }

    /**
     * 列表分割线，返回 null 时不加
     */
    public RecyclerView.ItemDecoration getDecoration() {
        return null;
    }

    /**
     * 请求网络数据（首次显示、切换帐号后），子类在此发出请求
     */
    public void requestHttpData() {
        // Sets the same adapter flag as showRefreshing, so a call from anywhere other than
        // initMainData also marks the list as refreshing.
        adapter.setRefreshing(true);
    }

    /**
     * 下拉刷新，子类在此重新请求第一页
     */
    public void onRefresh() {
        // Clears the loading flag first so a load-more still pending is not left marked while the
        // first page reloads.
        adapter.setLoading(false);
        adapter.setRefreshing(true);
    }

    /**
     * 滑到底部加载更多，子类在此请求下一页
     */
    public void onLoadMore() {
        // Subclasses keep this super call; only onComplete clears the flag again.
        adapter.setLoading(true);
    }

    /**
     * 请求结束：停止刷新和加载更多
     */
    public void onComplete() {
        adapter.setRefreshing(false);
        adapter.setLoading(false);
        // refreshLayout stays null until initViewWidget has run, so a request that ends earlier
        // clears the adapter flags without failing on the view.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 显示下拉刷新状态
     */
    protected void showRefreshing() {
        adapter.setRefreshing(true);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * 点击列表行
     */
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        Helper.log(getClass().getSimpleName() + " onItemClick: " + position);
    }

    /**
     * 长按列表行
     */
    public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
        Helper.log(getClass().getSimpleName() + " onItemLongClick: " + position);
    }

    /**
     * 显示或隐藏空数据提示
     */
    protected void emptyViewVisiable(boolean visible) {
        // emptyView is only set by initViewWidget, so calls made before the view exists are
        // ignored.
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected View findViewId(int id) {
        // Relies on mView from initView; calling it before initView fails on a null view.
        return mView.findViewById(id);
    }
}
