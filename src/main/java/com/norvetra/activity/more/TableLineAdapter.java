/*
 * Binds TableLineItem rows into a RecyclerView using one of three layouts chosen by item type: a
 * divider layout, or a line or avatar layout. getNormalViewType returns the ItemType ordinal, and
 * onCreateViewHolderNormal maps that same ordinal back to a layout, so the two must stay in step.
 * DividerHolder only switches off click handling. LineHolder fills the title, subtitle, unread dot
 * and icon, then picks a background from the item's GroupType so neighbouring rows read as one
 * group.
 */
package com.norvetra.activity.more;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 家校/我的 列表：分隔行、普通行和头像行，普通行按分组位置设置背景
 */
public class TableLineAdapter extends BaseRecyclerAdapter<TableLineItem> {
    /**
     * Avatar image options, built once per adapter and reused for every avatar bind.
     */
    private final DisplayImageOptions.Builder mAvatarBuilder;

    public TableLineAdapter(Context context, List<TableLineItem> itemList) {
        super(context, itemList);
        mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(context, 30);
    }

    @Override
    public int getNormalViewType(int position) {
        // The enum ordinal is used as the view type, and onCreateViewHolderNormal compares against
        // the same ordinals, so reordering ItemType keeps the two consistent.
        return getItemByPosition(position).getItemType().ordinal();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNormal(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == TableLineItem.ItemType.DIVIDER.ordinal()) {
            return new DividerHolder(inflater.inflate(R.layout.table_line_divider, parent, false));
        }
        // NORMAL falls through to table_line_item; only AVATAR gets its own layout. Both layouts
        // are bound by LineHolder, so they need the same view ids.
        int layout = viewType == TableLineItem.ItemType.AVATAR.ordinal() ? R.layout.table_line_avatar : R.layout.table_line_item;
        return new LineHolder(inflater.inflate(layout, parent, false));
    }

    /**
     * 分隔行不响应点击
     */
    class DividerHolder extends BaseRecyclerViewHolder<TableLineItem> {
        DividerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setValue(TableLineItem item) {
            // Runs on every bind, so a divider row stays unclickable and not long-clickable
            // whatever listener its item view held.
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            itemView.setClickable(false);
            itemView.setLongClickable(false);
        }
    }

    class LineHolder extends BaseRecyclerViewHolder<TableLineItem> {
        ImageView iconView;
        ImageView unreadView;
        TextView titleView;
        TextView subTitleView;

        LineHolder(View itemView) {
            super(itemView);
            iconView = findView(R.id.image);
            unreadView = findView(R.id.tb_view_unread);
            titleView = findView(R.id.title);
            subTitleView = findView(R.id.tb_view_right_subtitle);
        }

        @Override
        public void setValue(TableLineItem item) {
            titleView.setText(item.getTitle());
            subTitleView.setText(item.getSubTitle());
            // A null or empty subtitle hides the view, so rows without one keep no blank space.
            subTitleView.setVisibility(TextUtils.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);
            // Any count above zero shows the dot; zero or a negative count hides it.
            unreadView.setVisibility(item.getMessage() > 0 ? View.VISIBLE : View.GONE);
            // Avatar rows load with mAvatarBuilder options; all other rows use the loader's plain
            // call.
            if (item.getItemType() == TableLineItem.ItemType.AVATAR) {
                CustomImageLoader.getInstance().downLoad(item.getIconUrl(), iconView, mAvatarBuilder, null);
            } else {
                CustomImageLoader.getInstance().downLoad(item.getIconUrl(), iconView);
            }
            // Every branch sets a background, so a recycled view never keeps the previous row's.
            // SINGLE, and any value without a case, uses the single-row background.
            switch (item.getGroupType()) {
                case TOP:
                    itemView.setBackgroundResource(R.drawable.table_item_bg_first);
                    break;
                case MIDDLE:
                    itemView.setBackgroundResource(R.drawable.table_item_bg_middle);
                    break;
                case BOTTOM:
                    itemView.setBackgroundResource(R.drawable.table_item_bg_bottom);
                    break;
                default:
                    itemView.setBackgroundResource(R.drawable.table_item_bg_single);
                    break;
            }
        }
    }
}
