/*
 * Adapts a list of study items to a ListView that shows each title and duration. The row whose
 * position equals the player's current position is drawn in the primary color and every other row
 * in black.
 */
package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvetra.util.audiopaly.MusicPlayer;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 播放列表：标题和时长，当前播放的一项以主题色显示
 */
public class MusicAdapter extends BaseAdapter {

	private ArrayList<StudyItem> datas;
	private MusicPlayer mPlayer;

	public MusicAdapter(ArrayList<StudyItem> list, MusicPlayer player) {
		datas = list;
		mPlayer = player;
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
		// The position doubles as the row ID, because items carry no numeric ID here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
		}
		StudyItem item = datas.get(position);
		TextView titleView = (TextView) convertView.findViewById(R.id.title_view);
		TextView durationView = (TextView) convertView.findViewById(R.id.duration_view);
		titleView.setText(item.getTitle());
		durationView.setText(item.getDuration());
		// Both the text and the color are set on every call, so a recycled row does not keep a
		// highlight left over from an earlier position.
		int color = parent.getResources().getColor(position == mPlayer.getPosition() ? R.color.primary : R.color.black);
		titleView.setTextColor(color);
		durationView.setTextColor(color);
		return convertView;
	}
}
