/*
 * Adapter base that subclasses extend by creating data holders and, optionally, by choosing row
 * types. The adapter keeps the data list and, when moreEnable is on and the list is not empty,
 * counts one extra row of type TYPE_FOOTER after the last item. Binding skips that footer row,
 * attaches the current click and long-click listeners to data rows, and hands each item to its
 * holder's setValue. The loading and refreshing flags are only stored and returned; the adapter
 * itself never reads them.
 */
package com.norvetra.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：持有数据列表，还有更多数据时在列表末尾显示“加载更多”行，
 * 记录刷新/加载更多的状态，并把行的点击、长按交给监听器。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** “加载更多”行的类型，和子类的类型区分开 */
    private static final int TYPE_FOOTER = -1;

    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself, not a copy, so refreshDataList, addDataList and clear change
     * that list too.
     */
    private List<T> mDataList;

    private boolean moreEnable = false;  //是否还有更多数据
    private boolean loading = false;     //正在加载更多
    private boolean refreshing = false;  //正在刷新

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.mInflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so later size and add calls never meet null.
        this.mDataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    /**
     * 创建数据行的 ViewHolder
     */
    public abstract BaseRecyclerViewHolder onCreateViewHolderNormal(LayoutInflater inflater, ViewGroup parent, int viewType);

    /**
     * 数据行的类型，默认 0
     */
    public int getNormalViewType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 items with moreEnable on give a count of 6, and position 5 gets type -1, so
        // subclass types must not use -1.
        return isFooter(position) ? TYPE_FOOTER : getNormalViewType(position);
    }

    @Override
    public int getItemCount() {
        return hasFooter() ? mDataList.size() + 1 : mDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(mInflater.inflate(R.layout.recycler_load_more_footer, parent, false));
        }
        return onCreateViewHolderNormal(mInflater, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer holder is not a BaseRecyclerViewHolder, so it gets no listeners.
        // getItemByPosition is therefore never called with the footer's index, which equals the
        // list size.
        if (!(holder instanceof BaseRecyclerViewHolder)) {
            return;
        }
        // 监听器在 setValue 之前设置，setValue 仍可以去掉某一行的点击或长按
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because rows can shift after binding. NO_POSITION appears while the row is
                    // being removed or a layout is pending.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(holder, pos);
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        mOnItemLongClickListener.onItemLongClick(holder, pos);
                    }
                    // Returning true marks the long press as consumed, so no click follows it.
                    return true;
                }
            });
        }
        ((BaseRecyclerViewHolder<T>) holder).setValue(getItemByPosition(position));
    }

    private boolean hasFooter() {
        // An empty list never shows the footer, even when moreEnable is on.
        return moreEnable && mDataList.size() > 0;
    }

    private boolean isFooter(int position) {
        return hasFooter() && position == mDataList.size();
    }

    public T getItemByPosition(int position) {
        return mDataList.get(position);
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * 用新数据替换列表
     */
    public void refreshDataList(List<T> dataList) {
        // Clearing and refilling the same list object keeps references obtained from getDataList
        // valid.
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        // Rebinds every row, the footer included.
        notifyDataSetChanged();
    }

    /**
     * 在列表末尾追加数据
     */
    public void addDataList(List<T> dataList) {
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void setMoreEnable(boolean moreEnable) {
        // Notifies only on a change, because toggling the flag adds or removes the footer row.
        if (this.moreEnable != moreEnable) {
            this.moreEnable = moreEnable;
            notifyDataSetChanged();
        }
    }

    public boolean isMoreEnable() {
        return moreEnable;
    }

    /**
     * No notify here, since this flag does not change what is shown.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        // Rebinds so that rows already on screen pick up the new listener.
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * 数据行的 ViewHolder：findView 查找子 View，setValue 显示一条数据
     */
    public static abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            // The cast is unchecked; asking for the wrong View type fails with ClassCastException
            // where the result is assigned.
            return (V) itemView.findViewById(id);
        }

        public abstract void setValue(T item);
    }

    /**
     * 列表末尾的“加载更多”行
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
