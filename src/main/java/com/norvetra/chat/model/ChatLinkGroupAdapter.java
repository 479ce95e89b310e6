package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Selection list for contacts grouped by class. Selected groups and selected users are kept as
 * separate id lists rather than positions, so a selection still matches after groupList is
 * reordered.
 */
public class ChatLinkGroupAdapter extends BaseExpandableListAdapter {

	private ArrayList<LinkGroupItem> groupList;
	private LayoutInflater inflater;
	private LinkGroupListener mLinkGroupListener;
	private ArrayList<String> groupIdList; // 选择群ID列表
	private ArrayList<String> linkIdList; // 选择好友ID列表
	private DisplayImageOptions.Builder mAvatarBuilder;

	/**
	 * Checkbox taps only report positions; the listener decides whether to call the add or remove
	 * methods and refresh the list.
	 */
	public interface LinkGroupListener {
		void onGroupSelect(int groupPosition);

		void onChildSelect(int groupPosition, int childPosition);
	}

	public ChatLinkGroupAdapter(Context context,
			ArrayList<LinkGroupItem> groupList, LinkGroupListener mLinkGroupListener) {
		this.groupList = groupList;
		inflater = LayoutInflater.from(context);
		this.mLinkGroupListener = mLinkGroupListener;
		groupIdList = new ArrayList<String>();
		linkIdList = new ArrayList<String>();
		mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(context, 25);
	}
	
	public boolean groupChecked(LinkGroupItem groupItem) {
		return groupIdList.contains(groupItem.getId());
	}

	/**
	 * Returns the selected group ids, not the groups given to the constructor, and hands out the
	 * live list, so changes made by callers alter what is shown checked.
	 */
	public ArrayList<String> getGroupIdList() {
		return groupIdList;
	}

	/**
	 * Removes one occurrence; an id that is not selected leaves the list unchanged.
	 */
	public void removeGroupId(LinkGroupItem groupItem) {
		groupIdList.remove(groupItem.getId());
	}

	/**
	 * Skips ids already present, so adding through this method never creates duplicates.
	 */
	public void addGroupId(LinkGroupItem groupItem) {
		if (!groupChecked(groupItem)) {
			groupIdList.add(groupItem.getId());
		}
	}
	
	public boolean linkChecked(LinkItem childItem) {
		return linkIdList.contains(childItem.getUserId());
	}

	public ArrayList<String> getLinkIdList() {
		return linkIdList;
	}

	public void removeLinkId(LinkItem childItem) {
		linkIdList.remove(childItem.getUserId());
	}

	public void addLinkId(LinkItem childItem) {
		if (!linkChecked(childItem)) {
			linkIdList.add(childItem.getUserId());
		}
	}

	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getLinkList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition).getClassName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getLinkList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	
	class ViewHolder {
		ImageView ivArrow;
		TextView titleView;
		ImageView checkBoxView;
	}
	
	class ChildViewHolder {
		ImageView avatarView;
		TextView titleView;
		ImageView checkBoxView;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.chat_link_group_item_title, viewGroup, false);
			holder.ivArrow = (ImageView) view.findViewById(R.id.indicator_arrow);
			holder.titleView = (TextView) view.findViewById(R.id.chat_group_title);
			holder.checkBoxView = (ImageView) view.findViewById(R.id.chat_group_checkbox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
		} else {
			holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
		}
		LinkGroupItem groupItem = groupList.get(groupPosition);
		// The selection image is set first; the empty-group check below overrides it with a
		// transparent image.
		if (groupIdList.contains(groupItem.getId())){
			holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
		} else { 
			holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
		}
		// An empty group has nothing to select, so its checkbox is hidden and disabled, which
		// keeps taps from reaching onGroupSelect.
		if (groupList.get(groupPosition).getLinkList().size() == 0) {
			holder.checkBoxView.setImageResource(R.drawable.trans);
			holder.checkBoxView.setEnabled(false);
		} else {
			holder.checkBoxView.setEnabled(true);
		}
		// The listener is replaced on every bind so a recycled row reports its current position,
		// not the one it was first built for.
		holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLinkGroupListener != null) {
					mLinkGroupListener.onGroupSelect(groupPosition);
				}
			}
		});
		holder.titleView.setText(getGroup(groupPosition).toString());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		ChildViewHolder holder;
		if (view == null) {
			holder = new ChildViewHolder();
			view = inflater.inflate(R.layout.chat_link_group_item, viewGroup, false);
			holder.avatarView = (ImageView) view.findViewById(R.id.avator_view);
			holder.titleView = (TextView) view.findViewById(R.id.username_view);
			holder.checkBoxView = (ImageView) view.findViewById(R.id.chat_child_checkbox);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}
		final LinkItem childItem = groupList.get(groupPosition).getLinkList().get(childPosition);
		holder.titleView.setText(childItem.getUserName());
		CustomImageLoader.getInstance().downLoad(childItem.getAvatar(), holder.avatarView, mAvatarBuilder, null);
		// Checked state is keyed by user id, so a user listed in several groups shows checked in
		// all of them.
		if (linkIdList.contains(childItem.getUserId())) {
			holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
		} else {
			holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
		}
		holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLinkGroupListener != null) {
					mLinkGroupListener.onChildSelect(groupPosition, childPosition);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

}
