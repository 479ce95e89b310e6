/*
 * Binds the shared list of VoteItem objects to rows of vote_item_layout. Each row shows date and
 * title, loads the image through CustomImageLoader, and shows content and description only when
 * they are non-empty. The list is the caller's instance, not a copy, so the caller changes it and
 * then calls notifyDataSetChanged.
 */
package com.norvetra.activity.vote;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class VoteListAdapter extends BaseAdapter {
	private ArrayList<VoteItem> list;
	private LayoutInflater inflater;

	public VoteListAdapter(Context mContext, ArrayList<VoteItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Recycled rows carry their ViewHolder as the tag, so the view lookups happen only when a
		// row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.vote_item_layout, null);

			viewHolder.dateView = (TextView) convertView.findViewById(R.id.date_view);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_view);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.content_view);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.picture_view);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.desc_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		VoteItem item = list.get(position);

		viewHolder.dateView.setText(item.getDate());
		viewHolder.titleView.setText(item.getTitle());

		// Both branches set visibility explicitly because a recycled row may have hidden this view
		// for an earlier item.
		if (!TextUtils.isEmpty(item.getContent())) {
			viewHolder.contentView.setVisibility(View.VISIBLE);
			viewHolder.contentView.setText(item.getContent());
		} else {
			viewHolder.contentView.setVisibility(View.GONE);
		}

		// Called for every bind so a recycled row's image is replaced by the current item's URL.
		CustomImageLoader.getInstance().downLoad(item.getImageUrl(), viewHolder.imageView);

		if (!TextUtils.isEmpty(item.getDesc())) {
			viewHolder.descView.setVisibility(View.VISIBLE);
			viewHolder.descView.setText(item.getDesc());
		} else {
			viewHolder.descView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView dateView;
		TextView titleView;
		TextView contentView;
		ImageView imageView;
		TextView descView;
	}
}
