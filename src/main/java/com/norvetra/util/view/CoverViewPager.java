/*
 * Shows cover images in a ViewPager with a title line and a page indicator, and can flip pages
 * automatically. setItemList builds one ImageView per item into the list that backs the pager
 * adapter, then returns to the first page. Any page change, whether from a swipe or from the
 * timer, updates the timer position, the indicator and the title together. setItemList stops the
 * timer and only startCoverPageTimer starts it, so callers start it again after loading new items.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.MyPagerAdapter;
import com.norvetra.util.DeviceUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 封面页面切换控件
 */
public class CoverViewPager extends RelativeLayout {

    private ViewPager mViewPager;
    private TextView titleView;
    private FlowIndicator flowIndicator;

    private CustomTimer customTimer;
    private ArrayList<CoverItem> coverList;
    private ArrayList<View> coverViewList;
    private MyPagerAdapter coverAdapter;

    /**
     * Both flags are stored so setItemList can apply them again to newly loaded items.
     */
    private boolean titleVisibe = true,indicatorVisiable=true;

    public CoverViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    public CoverViewPager(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cover_head_viewpager, this);
        mViewPager = (ViewPager) findViewById(R.id.c_view_pager);
        titleView = (TextView) findViewById(R.id.c_title);
        flowIndicator = (FlowIndicator) findViewById(R.id.c_indicator);

        // The pager height scales 145 units against a reference width of 320. A 1080 px wide
        // display gives 1080/320 = 3.375, which becomes a height of 489 px after truncation.
        float scaleSize = DeviceUtil.getDisplayWidth(getContext()) / 320f;
        float height = 145*scaleSize;
        mViewPager.getLayoutParams().height = (int) height;

        initValues();
    }

    private void initValues() {
        // timerHandler is an instance field initializer, which runs before the rest of the
        // constructor body, so it is already set when it is passed here.
        customTimer = new CustomTimer(timerHandler);
        coverList = new ArrayList<CoverItem>();
        coverViewList = new ArrayList<View>();

        // The adapter is built on coverViewList itself; setItemList refills that same list and
        // then notifies the adapter.
        coverAdapter = new MyPagerAdapter(coverViewList);
        mViewPager.setAdapter(coverAdapter);
        flowIndicator.setCount(coverViewList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tells the timer the current page on every selection, including the selections it
                // causes itself through timerHandler.
                customTimer.setCurrentPosition(position);
                flowIndicator.setSeletion(position);
                if (titleVisibe) {
                    // Relies on coverList and coverViewList having the same size and order, which
                    // setItemList keeps.
                    titleView.setText(coverList.get(position).getTitle());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setTitleVisible(boolean visible) {
        titleVisibe = visible;
        if (visible) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setFlowIndicatorVisiable(boolean visible){
        indicatorVisiable = visible;
        flowIndicator.setVisibility(visible?VISIBLE:View.INVISIBLE);
    }

    public void setItemList(ArrayList<CoverItem> mCoverList, CoverItemOnClick onClickListener) {
        // The timer stops even when the new list is null or empty, and in that case the old covers
        // stay on screen.
        cancelCoverPageTimer();
        if (mCoverList == null || mCoverList.size() == 0)
            return;
        coverList.clear();
        coverList.addAll(mCoverList);
        coverViewList.clear();
        final int itemSize = coverList.size();
        for (int i = 0; i < itemSize; i++) {
            final CoverItem item = coverList.get(i);
            ImageView coverImage = new ImageView(getContext());
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverImage.setLayoutParams(mParams);
            coverViewList.add(coverImage);
            // Each listener captures its own item, so a tap reports the CoverItem for that page.
            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        onClickListener.onClick(item);
                    }
                }
            });
            Glide.with(getContext()).load(item.getImageURL()).into(coverImage);
        }
        coverAdapter.notifyDataSetChanged();
        flowIndicator.setCount(itemSize);

        // 重置图片, 选择框为第一个
        mViewPager.setCurrentItem(0);
        flowIndicator.setSeletion(0);

        // The indicator shows only for two or more items, even when it was asked to be visible; a
        // single cover hides it.
        if (indicatorVisiable&&itemSize>1){
            flowIndicator.setVisibility(VISIBLE);
        }else {
            flowIndicator.setVisibility(INVISIBLE);
        }

        // Applies the title flag again so the title view's visibility matches it after a reload.
        setTitleVisible(titleVisibe);
        if (titleVisibe && coverList.size() > 0)
            titleView.setText(coverList.get(0).getTitle());
    }


    /*
     * 启动封面切换定时器
     */
    public void startCoverPageTimer() {
        cancelCoverPageTimer();
        customTimer.setTag("CoverPage");
        // With one item there is nothing to flip, so the timer stays off.
        if(getItemSize()>1){
            customTimer.startTimer(getItemSize(), 5000, 5000);
        }
    }

    public ViewPager getViewPager(){
        return mViewPager;
    }

    /*
     * 关闭封面切换定时器
     */
    public void cancelCoverPageTimer() {
        customTimer.cancelTimer();
    }

    public int getItemSize() {
        return coverList == null ? 0 : coverList.size();
    }

    /**
     * Moving the pager here fires onPageSelected, which passes the position back to the timer.
     */
    private CustomTimer.CustomTimerHandler timerHandler = new CustomTimer.CustomTimerHandler() {
        @Override
        public void timeResult(int position) {
            mViewPager.setCurrentItem(position);
        }
    };

    public interface CoverItemOnClick {
        void onClick(CoverItem item);
    }
}
