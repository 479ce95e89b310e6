/*
 * Feeds rows for cached picture items to a list widget, following the same holder-in-tag pattern
 * as the study cache list. getView inflates study_item only for a new row, finds its views once
 * including time_view, and reuses them from the tag afterwards. Each bound row loads the icon,
 * shows the trimmed title, duration and time, hides the new marker and the type icon, and clears
 * the state text. The given list is held by reference, and the row ID is the position.
 */
package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class StudyPictureCacheAdapter extends BaseAdapter {

	private ArrayList<StudyPictureItem> datas;

	public StudyPictureCacheAdapter(ArrayList<StudyPictureItem> list) {

		datas = list;

	}

	class ItemHolder {
		ImageView icon;
		TextView title;
		TextView stateView;
		ImageView newType;
		TextView duration;
		ImageView typeView;
		TextView timeView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyPictureItem item = datas.get(position);
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			LayoutInflater inflate = LayoutInflater.from(parent.getContext());
			// Reuses the study item layout, which also holds the time view read below.
			convertView = inflate.inflate(R.layout.study_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.icon_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title_view);
			holder.stateView = (TextView) convertView
					.findViewById(R.id.state_view);
			holder.newType = (ImageView) convertView
					.findViewById(R.id.new_imageview);
			holder.duration = (TextView) convertView
					.findViewById(R.id.duration_view);
			holder.typeView = (ImageView) convertView
					.findViewById(R.id.type_view);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time_view);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		CustomImageLoader.getInstance().downLoad(item.getImageUrl(), holder.icon);

		// The title must be non-null, since it is trimmed.
		holder.title.setText(item.getTitle().trim());

		holder.newType.setVisibility(View.GONE);
		holder.stateView.setText("");
		holder.duration.setText(item.getDuration());
		holder.timeView.setText(item.getTime());
		// The time view is shown and the type icon hidden on every bind, so a reused row always
		// looks the same whatever it showed before.
		holder.timeView.setVisibility(View.VISIBLE);
		holder.typeView.setVisibility(View.GONE);
		
		return convertView;
	}

}
