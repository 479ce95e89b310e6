/*
 * Feeds rows for cached study items to a list widget using the classic BaseAdapter pattern. The
 * list passed in is held by reference, so later changes to it show once the view refreshes.
 * getView inflates study_item only for a new row, caches its child views in an ItemHolder stored
 * as the view's tag, and on reuse pulls them back from that tag. Each bound row hides the new
 * marker, clears the state text, shows the duration, and picks a type icon for audio, video or
 * picture books.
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

public class StudyCacheAdapter extends BaseAdapter {

	private ArrayList<StudyItem> datas;

	public StudyCacheAdapter(ArrayList<StudyItem> list) {

		datas = list;

	}

	class ItemHolder {
		ImageView icon;
		TextView title;
		TextView stateView;
		ImageView newType;
		TextView duration;
		ImageView typeView;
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
		// The row ID is just the position, so IDs change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyItem item = datas.get(position);
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			LayoutInflater inflate = LayoutInflater.from(parent.getContext());
			// Inflating with a null parent means the layout root's layout params are not applied.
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
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Every bind requests the image again, so a reused row's icon is repointed at the current
		// item.
		CustomImageLoader.getInstance().downLoad(item.getImageUrl(), holder.icon);

		// The title must be non-null, since it is trimmed.
		holder.title.setText(item.getTitle().trim());

		holder.newType.setVisibility(View.GONE);
		holder.stateView.setText("");
		holder.duration.setText(item.getDuration());

		// Only these three types set an icon; for any other type a reused row keeps the icon it
		// showed before.
		StudyItemType fileType = item.getFileType2();
		if (fileType == StudyItemType.AUDIO)// audio文件
		{
			holder.typeView.setImageResource(R.drawable.music_icon);
		} else if (fileType == StudyItemType.VIDEO) {
			holder.typeView.setImageResource(R.drawable.video_icon);
		} else if(fileType == StudyItemType.PICTURE_BOOK){
			holder.typeView.setImageResource(R.drawable.interactive_icon);
		}
		return convertView;
	}

}
