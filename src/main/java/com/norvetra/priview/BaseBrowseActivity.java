/*
 * Full-screen pager for a list of BaseImage photos, with a top bar and an empty bottom layout that
 * subclasses fill. The list and start position come from the launching intent under PHOTO_LIST and
 * POSITION, or from saved state after recreation, and are saved back in onSaveInstanceState. Page
 * selection, tap and long press are forwarded to overridable hooks with the current index, so
 * subclasses such as the album view change titles and actions without touching pager setup.
 */
package com.norvetra.priview;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomViewPager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BaseBrowseActivity extends BaseActivity {
	public static final String PHOTO_LIST = "PhotoList";
	public static final String POSITION = "position";
	protected CustomViewPager mViewPager;
	protected ArrayList<BaseImage> photoList;
	protected PhotoBrowseAdapter mAdapter;
	protected TopBar mTopBar;
	protected LinearLayout bottomLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_browse_layout);
		int position;
		// savedInstanceState is null only on first launch; after recreation the saved list is
		// used, so deletions made before it are kept.
		if (savedInstanceState == null) {
			photoList = getIntent().getParcelableArrayListExtra(PHOTO_LIST);
			// Without a POSITION extra the pager opens at index 0.
			position = getIntent().getIntExtra(POSITION, 0);
		} else {
			photoList = savedInstanceState.getParcelableArrayList(PHOTO_LIST);
			position = savedInstanceState.getInt(POSITION, 0);
		}
		initLayout(position);
	}
	
	private void initLayout(int position) {
		// bottomLayout is assigned here during onCreate, so subclasses may use it only after
		// super.onCreate returns.
		bottomLayout = ((LinearLayout) findViewById(R.id.bottom_option_layout));
		mTopBar = (TopBar) findViewById(R.id.image_preview_topbar);
		mTopBar.setBackgroundColor(getResources().getColor(R.color.black_transparent));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});

		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		mAdapter = new PhotoBrowseAdapter(this, photoList, mOnViewTapListener, mOnLongClickListener);
		mViewPager.setAdapter(mAdapter);
		// Setting index 0 on a fresh pager does not change the current page and so fires no
		// onPageSelected, which is why the title is also set directly below.
		mViewPager.setCurrentItem(position);
		firstTimeTitle(position);
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		public void onPageSelected(int position) {
			Helper.log("ViewPage.size:" + mViewPager.getChildCount() + "  onPageSelected:" + position);
			// The title is one-based: index 2 in a five-photo list reads "3/5".
			mTopBar.setTitle((position + 1) + "/" + photoList.size());
			onImagePageSelected(position);
			// Returns the newly selected page's big image to normal zoom through the adapter's
			// stored holder.
			mAdapter.resetView(position);
		}
		
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		public void onPageScrollStateChanged(int state) {
		}
	};
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(PHOTO_LIST, photoList);
		// Saving the current item lets the pager reopen on the same photo after recreation.
		outState.putInt(POSITION, mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void main() {
		
	}
	protected void firstTimeTitle(int currentPosition){
		mTopBar.setTitle((currentPosition + 1) + "/" + photoList.size());
	}
	
	protected void onImagePageSelected(int currentItem){
		
	}
	
	protected void onImageLongClick(int currentPosition){
		
	}
	protected void onImageClick(int currentPosition) {
		onBackPressed();
	}
	/**
	 * 图片点击事件
	 */
	PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
		
		@Override
		public void onViewTap(View view, float x, float y) {
			int index = mViewPager.getCurrentItem();
			onImageClick(index);
		}
	};
	/**
	 * 图片长按事件
	 */
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int index = mViewPager.getCurrentItem();
			onImageLongClick(index);
			// Returning false leaves the long press unconsumed, so the view's own handling still
			// proceeds.
			return false;
		}
	};
}
