/*
 * Shows a list of DynamicVideo items as square grid cells. Each cell loads the video's thumbnail
 * with rounded corners and lays a play icon over it. Clicks and long clicks on that icon go to an
 * optional listener. Cells are recycled through the ItemView tag, and the listeners are rebound on
 * every bind so they carry the current position and item.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class WVideoListAdapter extends BaseAdapter {

	private List<DynamicVideo> listItem;
	/**
	 * Optional. While it is null, clicks and long clicks are ignored.
	 */
	private VideoItemOnClickListener listener;
	private DisplayImageOptions.Builder mImageBuilder;
	private int itemWidth;

	/**
	 * itemWidth is in pixels and sets both sides of each cell. The corner radius is 2 dp.
	 */
	public WVideoListAdapter(Context context, List<DynamicVideo> list, int itemWidth) {
		listItem = list;
		this.itemWidth = itemWidth;
		int radius = Helper.dip2px(context, 2);
		mImageBuilder = CustomImageLoader.getInstance().getBuilder(CustomImageLoader.CustomImageType.DEFAULT);
		mImageBuilder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));

	}
	
	public void setListener(VideoItemOnClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public DynamicVideo getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable across changes.
		return position;
	}

	class ItemView {
		ImageView imageView;
		ImageView srcView;
	}
	
	public interface VideoItemOnClickListener{
		public void onClickItem(int position, DynamicVideo videoItem);
		public void onLongClickItem(int position, DynamicVideo videoItem);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView mItemView;
		if (convertView == null) {
			mItemView = new ItemView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
			mItemView.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			mItemView.srcView = (ImageView) convertView.findViewById(R.id.image_src_icon);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			convertView.setLayoutParams(params);
			// Pads the icon by a quarter of the cell on every side. For a 200 px cell that is 50
			// px each side, leaving a 100 px centred icon area.
			int pad=itemWidth/4;
			mItemView.srcView.setPadding(pad, pad, pad, pad);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		
		mItemView.srcView.setImageResource(R.drawable.video_thumb_icon_white);
		
		final DynamicVideo videoItem = getItem(position);
		mItemView.imageView.setTag(videoItem.getThumbPath());

		// The handlers sit on the icon view, not the whole cell, so only touches on srcView's
		// bounds trigger them.
		mItemView.srcView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClickItem(position, videoItem);
				}
			}
		});
		
		mItemView.srcView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(listener != null){
					listener.onLongClickItem(position, videoItem);
				}
				// Returning true consumes the long press even with no listener, so no click fires
				// after it.
				return true;
			}
		});

		// The thumbnail path is used for both the view tag and the download, with the shared
		// rounded options.
		CustomImageLoader.getInstance().downLoad(videoItem.getThumbPath(), mItemView.imageView, mImageBuilder, null);
		return convertView;
	}


}
