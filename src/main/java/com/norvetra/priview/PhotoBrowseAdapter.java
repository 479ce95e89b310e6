/*
 * Pager adapter that builds one page per BaseImage, each holding a small and a big PhotoView
 * loaded from the image's two URLs through the shared image loader with the same display options.
 * Tap and long-press listeners come from the owning activity and are attached to both views on
 * every page. Holders are remembered by position so the activity can reset zoom on the selected
 * page through resetView.
 */
package com.norvetra.priview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseAdapter extends PagerAdapter {

	private HashMap<Integer, ViewHolder> mapView;
	private LayoutInflater inflater;
	/** 图片点击监听器 **/
	private PhotoViewAttacher.OnViewTapListener clickListener;
	private View.OnLongClickListener mLongClickListener;
	private DisplayImageOptions.Builder mBuilder;
	
	private ArrayList<BaseImage> photoItems;
	public PhotoBrowseAdapter(Context context, ArrayList<BaseImage> photoItems, PhotoViewAttacher.OnViewTapListener onClickListener, View.OnLongClickListener mLongClickListener){
		inflater = LayoutInflater.from(context);
		this.photoItems = photoItems;
		clickListener = onClickListener;
		this.mLongClickListener = mLongClickListener;
		mapView = new HashMap<Integer, PhotoBrowseAdapter.ViewHolder>();
		mBuilder = CustomImageLoader.getInstance().getDefaultBuilder();
		// Empty or failed URLs show picture_fail, and a transparent color is shown while an image
		// is loading.
		mBuilder.showImageForEmptyUri(R.drawable.picture_fail).showImageOnLoading(R.color.transparent).showImageOnFail(R.drawable.picture_fail);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
		// all pages, which keeps pages aligned with photoItems after an item is removed.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		Helper.log("destroyItem()   ViewGroup.size()--" + container.getChildCount() + "   position:" + position);
	}
	
	@Override
	public int getCount() {
		return photoItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view as the page key, so identity comparison
		// is enough.
		return view == object;
	}

	protected class ViewHolder {
		private PhotoView smallImage;
		private PhotoView bigImage;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		BaseImage item = photoItems.get(position);
		
		ViewHolder viewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.photo_browse_item, null);
		viewHolder.smallImage = (PhotoView) view.findViewById(R.id.small_image);
		viewHolder.bigImage = (PhotoView) view.findViewById(R.id.big_image);
		
		viewHolder.smallImage.setOnViewTapListener(clickListener);
		viewHolder.smallImage.setOnLongClickListener(mLongClickListener);
		viewHolder.bigImage.setOnViewTapListener(clickListener);
		viewHolder.bigImage.setOnLongClickListener(mLongClickListener);
		// An entry is replaced whenever its position is rebuilt; destroyItem does not remove
		// entries.
		mapView.put(position, viewHolder);
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), viewHolder.smallImage, mBuilder, null);
		CustomImageLoader.getInstance().downLoad(item.getBigImage(), viewHolder.bigImage, mBuilder, null);
		
		container.addView(view);
		return view;
	}
	
	public void resetView(int position){
		if(mapView.containsKey(position)){
			ViewHolder viewHolder = mapView.get(position);
			// Scale 1.0 returns the big image to unzoomed size; positions never instantiated are
			// skipped by the containsKey check.
			viewHolder.bigImage.setScale(1.0f);
		}
	}

}
