package com.norvetra;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 显示给定View列表的PagerAdapter; 给了点击监听时, 每页点击都交给它
 */
public class MyPagerAdapter extends PagerAdapter {

    private final List<View> views;
    private final View.OnClickListener clickListener;

    public MyPagerAdapter(List<View> views) {
        this(views, null);
    }

    public MyPagerAdapter(List<View> views, View.OnClickListener clickListener) {
        this.views = views;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 列表被替换后(notifyDataSetChanged), 已不在列表中的页面要重建
     */
    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
