/*
 * Lists homework items, one row each, showing a cover image, a title, a formatted time, a
 * submission count and a "new" marker. getView recycles rows through ItemHolder and then sets
 * every field again on each bind, so a reused row keeps none of its old values.
 */
package com.norvetra.homework.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.ihimee.chs.R;

import java.util.List;

public class WListAdapter extends BaseAdapter {

	/**
	 * Held by reference. Rows reflect changes after notifyDataSetChanged.
	 */
	private List<HomeworkItem> listItem;
	
	public WListAdapter(List<HomeworkItem> list){
		listItem = list;
	}
	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public HomeworkItem getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when items move.
		return position;
	}
	
	class ItemHolder{
		ImageView iconView;
		TextView titleView;
		TextView timeView;
		ImageView newView;
		TextView countView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if(convertView == null){
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_list_item, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
			holder.newView = (ImageView) convertView.findViewById(R.id.new_imageview);
			holder.countView = (TextView) convertView.findViewById(R.id.count_view);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		final HomeworkItem mItem = getItem(position);
		// Uses the two-argument download overload with no custom display options.
		CustomImageLoader.getInstance().downLoad(mItem.getCoverUrl(), holder.iconView);
		// A null or empty audio list counts as text homework, which shows its description. Any
		// audio gives the fixed voice-homework label.
		if(mItem.getAudioFileList() == null || mItem.getAudioFileList().size() == 0){
			holder.titleView.setText(mItem.getDesc());
		}else{
			holder.titleView.setText("语音作业");
		}
		String time = DateFormat.formatPhotoTime(parent.getContext(), mItem.getTime());
		holder.timeView.setText(time);
		// Progress reads current over total, e.g. 3/25. The text is cleared when the total is zero
		// or less.
		if(mItem.getTotalStu() > 0){
			holder.countView.setText(mItem.getCurrentStu() + "/" + mItem.getTotalStu());
		}else{
			holder.countView.setText("");
		}
		// The marker shows when there is at least one new message or SWorkID is 0. For example,
		// newMessage 0 with SWorkID 5 hides it. GONE also frees the marker's layout space.
		if(mItem.getNewMessage() > 0 || mItem.getSWorkID() == 0){
			holder.newView.setVisibility(View.VISIBLE);
		}else{
			holder.newView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
