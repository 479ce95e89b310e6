/*
 * Binds home list rows: each row shows an icon loaded from a URL, a title, a description and a
 * "new" marker. The adapter only inflates the row layout. All per-item binding happens in the
 * holder's setValue override, which sets every view on each call so recycled rows carry nothing
 * over.
 */
package com.norvetra.activity.home;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.notice.FunctionType;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

public class HomeAdapter2 extends BaseRecyclerAdapter<HomeItem> {

    public HomeAdapter2(Context mContext, List<HomeItem> mItemList) {
        super(mContext, mItemList);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNormal(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself; attaching here
        // would add the row to the parent twice.
        return new ViewHolder(inflater.inflate(R.layout.school_main_item, parent, false));
    }

    /**
     * Looks up the four child views once per inflated row, so binding an item only sets values and
     * never searches the view tree again.
     */
    class ViewHolder extends BaseRecyclerViewHolder<HomeItem> {
        SimpleDraweeView iconView;
        TextView titleView;
        TextView descView;
        ImageView newView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) findView(R.id.icon);
            titleView = (TextView) findView(R.id.title);
            descView = (TextView) findView(R.id.desc);
            newView = (ImageView) findView(R.id.new_type);
        }

        @Override
        public void setValue(HomeItem homeItem) {
            // With no URL the icon is cleared, so a recycled row does not keep the image it showed
            // before.
            if (!TextUtils.isEmpty(homeItem.getImageURL())) {
                Uri uri = Uri.parse(homeItem.getImageURL());
                iconView.setImageURI(uri);
            } else {
                iconView.setImageURI((Uri) null);
            }
            titleView.setText(homeItem.getTitle());
            // The marker depends only on the count's sign. For example, a count of 3 shows it, and
            // 0 or any negative count hides it. GONE also releases the marker's space in the row.
            if (homeItem.getMessageNum() > 0) {
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }
            // Only teacher-talk content goes through emoji formatting, sized to the description's text
            // size. Other types are shown as plain text.
            if (homeItem.getType() == FunctionType.TeacherTalk) {
                SpannableString msg = EmojiUtil.getInstance(itemView.getContext()).formatTextEmoji(homeItem.getContent(), descView.getTextSize());
                descView.setText(msg);
            } else {
                descView.setText(homeItem.getContent());
            }
        }
    }
}
