/*
 * Builds one table-style row from the table_item layout, with an optional icon, title, subtitle,
 * right-hand text, unread badge and chevron. The first content comes from the UITableView XML
 * attributes read in the constructor. Later content arrives through setInfo or the single setters,
 * and each one also shows or hides the matching child view. A tap anywhere on the row goes to the
 * ClickListener with index 0.
 */
package com.norvetra.util.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class UISingleView extends LinearLayout {
    private ImageView photoView, rightArrows;
    private TextView titleView, subTitleView,unRead,rightSubtitle;
    /**
     * Optional listener; taps are dropped while it is null.
     */
    private ClickListener mClickListener;

    public UISingleView(Context context, AttributeSet attr) {
        super(context, attr);
        // Must run first, because the child views it looks up are used in the lines below.
        inflateView();

        // UITableView 属性下标: 0 标题, 1 副标题, 2 图标, 3 背景
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.UITableView);
        String titleStr = ta.getString(R.styleable.UITableView_tableTitle);
        String subTitleStr = ta.getString(R.styleable.UITableView_tableSubtitle);
        int iconID = ta.getResourceId(R.styleable.UITableView_tableIcon, 0);
        int backgroundID = ta.getResourceId(R.styleable.UITableView_tableBackground, 0);
        ta.recycle();
        setClickable(true);

        if (backgroundID == 0)
            this.setBackgroundResource(R.drawable.table_item_bg_single);
        else
            setBackgroundResource(backgroundID);
        unRead.setTextSize(9);

        // An empty title keeps the layout's own text, while an empty subtitle hides its view.
        if (!TextUtils.isEmpty(titleStr)) {
            titleView.setText(titleStr);
        }
        if (!TextUtils.isEmpty(subTitleStr)) {
            subTitleView.setText(subTitleStr);
        } else {
            subTitleView.setVisibility(GONE);
        }
        // With no icon attribute, the icon keeps whatever visibility the layout gives it.
        if (iconID != 0) {
            photoView.setImageResource(iconID);
            photoView.setVisibility(VISIBLE);
        }

        rightArrows=(ImageView)findViewById(R.id.chevron);
        // callback
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // Always 0, since a single row has no other index to report.
                    mClickListener.onClick(0);
                }
            }
        });
    }

    private void inflateView() {
        // Inflated with attachToRoot true, so the row's children become children of this
        // LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.table_item, this, true);
        photoView = (ImageView) findViewById(R.id.image);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.subtitle);
        unRead = (TextView) findViewById(R.id.tb_view_unread);
        rightSubtitle=(TextView) findViewById(R.id.tb_view_right_subtitle);
    }

    //是否有子目录，有了这个右边的小三角
    public void haveChild(boolean bool){
        // INVISIBLE rather than GONE keeps the space the chevron takes when it is hidden.
        if (bool) {
            rightArrows.setVisibility(VISIBLE);
        }else {
            rightArrows.setVisibility(INVISIBLE);
        }
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * An icon URL wins over a drawable id. A drawable id of 0 or more counts as set, and the icon
     * is hidden only when neither is given. A color of -1 leaves the title color unchanged; -1 is
     * also the int value of opaque white. The subtitle is hidden only when it is null, so an empty
     * string still shows an empty subtitle view.
     */
    public void setInfo(BasicItem basicItem) {
        this.titleView.setText(basicItem.getTitle());
        if (!TextUtils.isEmpty(basicItem.getIconURl())) {
            photoView.setVisibility(VISIBLE);
            CustomImageLoader.getInstance().downLoad(basicItem.getIconURl(),
                photoView);
        } else if (basicItem.getDrawable() > -1) {
            photoView.setVisibility(VISIBLE);
            photoView.setImageResource(basicItem.getDrawable());
        } else {
            photoView.setVisibility(GONE);
        }
        if (basicItem.getColor() != -1) {
            titleView.setTextColor(basicItem.getColor());
        }
        if (!(basicItem.getSubtitle() == null)) {
            this.subTitleView.setText(basicItem.getSubtitle());
            this.subTitleView.setVisibility(VISIBLE);
        } else {
            this.subTitleView.setVisibility(GONE);
        }

        // Both helpers also hide their views when the item has nothing to show.
        setRightSubTitle(basicItem.getRightSubtitle());
        setUnRead(basicItem.getUnRead());

    }

    public void setLeftDrawable(int drawable){
        photoView.setVisibility(VISIBLE);
        photoView.setImageResource(drawable);
    }

    /**
     *  设置右边的文本
     * @param rightSubTitleStr
     */
    public void setRightSubTitle(String rightSubTitleStr){
        // Null or empty text hides the right-hand view instead of showing it blank.
        if (!TextUtils.isEmpty(rightSubTitleStr)) {
            rightSubtitle.setText(rightSubTitleStr);
            rightSubtitle.setVisibility(VISIBLE);
        }else{
            rightSubtitle.setVisibility(GONE);
        }
    }

    /**
     * Show the unread flag
     * @param unReadStr
     *
     */
    public void setUnRead(String unReadStr) {
        if (!TextUtils.isEmpty(unReadStr)) {
            unRead.setText(unReadStr);
            unRead.setVisibility(VISIBLE);
        } else {
            unRead.setVisibility(GONE);
        }
    }

    /**
     * Show the unread flag
     * @param hasUnRead
     */
    public void setUnRead(boolean hasUnRead) {
        // Sets the badge to a 12 dp square by changing its layout params in place, and leaves its
        // text as it is. The cast requires the badge's parent in table_item to be a
        // RelativeLayout.
        if (hasUnRead) {
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) unRead.getLayoutParams();
            params.height= Helper.dip2px(getContext(),12);
            params.width= Helper.dip2px(getContext(),12);
            unRead.setVisibility(VISIBLE);
        } else {
            unRead.setVisibility(GONE);
        }
    }

    /**
     * Show the unread flag
     * @param unReadNumber
     */
    public void setUnRead(int unReadNumber) {
        // Counts above 99 are capped: 150 shows "99+" and 7 shows "7". Zero or a negative number
        // hides the badge.
        if (unReadNumber > 0) {
            if (unReadNumber > 99) {
                unRead.setText("99+");
            } else {
                unRead.setText(unReadNumber + "");
            }
            unRead.setVisibility(VISIBLE);
        } else {
            unRead.setVisibility(GONE);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(int index);
    }

}
