/*
 * Shows a list of BaseImage items as square grid cells. Each cell loads the item's small image URL
 * with rounded corners, and taps are passed to an optional listener. The constructors fix the cell
 * size and build the display options once. getView reuses recycled cells through the ItemView tag,
 * rebinds the click handler for the current position and starts the download.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 通用的图片列表，图片路径为网络URL
 */
public class WImageListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. Changes made to the caller's list show up after
	 * notifyDataSetChanged.
	 */
	private List<BaseImage> listItem;
	/**
	 * Optional. While it is null, taps on cells do nothing.
	 */
	private GridImageOnClickListener listener;
	/**
	 * Built once and passed to every download, so all cells share one rounded-corner displayer.
	 */
	private DisplayImageOptions.Builder mImageBuilder;
	/**
	 * Side length of each square cell in pixels, used as both width and height.
	 */
	private int itemWidth;

	/**
	 * The default cell is 92 dp converted to pixels. The corner radius is 2 dp.
	 */
	public WImageListAdapter(Context context, List<BaseImage> list) {
		listItem = list;
		this.itemWidth = Helper.dip2px(context, 92);
		int radius = Helper.dip2px(context, 2);
		mImageBuilder = CustomImageLoader.getInstance().getBuilder(CustomImageLoader.CustomImageType.DEFAULT);
		mImageBuilder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));

	}

	/**
	 * The caller passes the cell size already in pixels. The corner radius is still 2 dp.
	 */
	public WImageListAdapter(Context context, List<BaseImage> list, int itemWidth) {
		listItem = list;
		this.itemWidth = itemWidth;
		int radius = Helper.dip2px(context, 2);
		mImageBuilder = CustomImageLoader.getInstance().getBuilder(CustomImageLoader.CustomImageType.DEFAULT);
		mImageBuilder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));

	}
	
	public void setListener(GridImageOnClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public BaseImage getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Cached in the cell's tag so that recycled cells skip findViewById.
	 */
	class ItemView {
		ImageView imageView;
		ImageView srcView;
	}
	
	public interface GridImageOnClickListener{
		public void onItemClick(int position, BaseImage imageItem);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView mItemView;
		if (convertView == null) {
			mItemView = new ItemView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
			mItemView.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			mItemView.srcView = (ImageView) convertView.findViewById(R.id.image_src_icon);
			// Size is applied only when a cell is inflated. Recycled cells keep it, which holds
			// because itemWidth never changes.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			convertView.setLayoutParams(params);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		
		final BaseImage imageItem = getItem(position);
		mItemView.imageView.setTag(imageItem.getSmallImage());

		// A new handler replaces the old one on every bind, so a recycled cell reports its current
		// position and item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(position, imageItem);
				}
			}
		});

		CustomImageLoader.getInstance().downLoad(imageItem.getSmallImage(), mItemView.imageView, mImageBuilder, null);
		return convertView;
	}


}
