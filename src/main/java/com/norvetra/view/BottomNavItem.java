/*
 * One navigation cell inflated into itself. The constructor fills the icon and label from resource
 * ids once. setMessageVisiable shows or hides the dot and uses GONE, so a hidden dot takes no
 * space.
 */
package com.norvetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * 底部导航的一项：图标、文字和新消息红点；选中状态由 setSelected 传给图标和文字的 selector
 */
public class BottomNavItem extends FrameLayout {
    private View messageView;

    public BottomNavItem(Context context, int iconRes, int labelRes) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bottom_nav_item, this, true);
        ((ImageView) findViewById(R.id.nav_item_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.nav_item_label)).setText(labelRes);
        messageView = findViewById(R.id.nav_item_message);
    }

    public void setMessageVisiable(boolean visible) {
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
