/*
 * Supplies a list or grid view with one square, center-cropped image cell for each string in the
 * list given to the constructor. Cells are recycled through a tag holder. The string "+" draws a
 * fixed add-photo icon, and every other string is passed to the shared image loader to fetch.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class DynamicImageAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied, so the caller's later changes appear once the view
	 * refreshes.
	 */
	private ArrayList<String> mImages;
	
	public DynamicImageAdapter(ArrayList<String> images ){
		this.mImages = images;
	}
	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ItemHolder mItemHolder = null ;
		if( convertView == null ){
			mItemHolder = new ItemHolder();
			// Inflated with a null parent, so the cell's size comes from the layout params set
			// below and not from the XML root.
			convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.imageview_layout, null );
			mItemHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			// Cell side is (screen width minus 80dp in pixels) / 4. For example, a 1080px screen
			// at density 3 gives 80*3+0.5 → 240, and (1080-240)/4 = 210px.
			int width = viewGroup.getResources().getDisplayMetrics().widthPixels ;
			float density = viewGroup.getResources().getDisplayMetrics().density;
			int marginSize = 80;
			marginSize = (int) (marginSize * density + 0.5f);
			width = (width - marginSize) / 4 ;
			mItemHolder.imageView.setLayoutParams( new RelativeLayout.LayoutParams(width, width));
			mItemHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(mItemHolder);
		}else{
			mItemHolder = (ItemHolder) convertView.getTag();
		}
		// Reset on every bind, for new and recycled cells alike.
		mItemHolder.imageView.setBackgroundResource(R.drawable.item_background);
		
		// "+" marks the add-photo cell. A null entry throws NullPointerException here.
		if( mImages.get(position).equals("+")){
			mItemHolder.imageView.setImageResource(R.drawable.icon_photo_add);
		}else{
			CustomImageLoader.getInstance().downLoad(mImages.get(position), mItemHolder.imageView);
		}
		
		return convertView;
	}
	
	class ItemHolder{
		ImageView imageView ;
	}

}
