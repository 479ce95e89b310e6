package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.chat.database.ChatCache;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Lists contact groups with their links as children. A link counts as new when its last message id
 * from the list is greater than the highest id held in the local chat cache for that user.
 */
public class ChatLinkAdapter extends BaseExpandableListAdapter {

	private ArrayList<LinkGroupItem> groupList;
	private LayoutInflater inflater;
	private ChatCache chatCache;
	private String myId;
	private DisplayImageOptions.Builder mAvatarBuilder;

	public ChatLinkAdapter(Context context,
			ArrayList<LinkGroupItem> groupList, ChatCache chatCache,
			String myId) {
		this.groupList = groupList;
		inflater = LayoutInflater.from(context);
		this.chatCache = chatCache;
		this.myId = myId;
		// 25 dp is converted to pixels for the round avatar displayer, so the rounding scales with
		// screen density.
		int round = Helper.dip2px(context, 25);
		mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR);
		// The same circle placeholder covers loading, an empty avatar URI and a failed load.
		mAvatarBuilder
				.showImageOnLoading(R.drawable.avatar_default_circle)
				.showImageForEmptyUri(R.drawable.avatar_default_circle)
				.showImageOnFail(R.drawable.avatar_default_circle);
		mAvatarBuilder.displayer(new CustomImageLoader.CustomRoundDisplayer(round));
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
		TextView tvTitle;
		TextView tvNum;
		ImageView groupNewView;
	}
	
	class ChildViewHolder {
		ImageView avatarView;
		TextView titleView;
		TextView descView;
		TextView timeView;
		TextView newView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.chat_link_item_title, viewGroup, false);
			holder.ivArrow = (ImageView) view.findViewById(R.id.indicator_arrow);
			holder.tvTitle = (TextView) view.findViewById(R.id.chat_group_title);
			holder.tvNum = (TextView) view.findViewById(R.id.child_num);
			holder.groupNewView = (ImageView) view.findViewById(R.id.group_new_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Recycled views keep the previous arrow, count and dot, so every branch sets them again.
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
		} else {
			holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
		}
		holder.tvTitle.setText(getGroup(groupPosition).toString());
		LinkGroupItem mGroup = groupList.get(groupPosition);
		holder.tvNum.setText(String.valueOf(mGroup.getLinkList().size()));
		// The child count and the new dot show only while the group is collapsed.
		holder.tvNum.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
		if (getGroupNewNumber(groupPosition) > 0 && !isExpanded) {
			holder.groupNewView.setVisibility(View.VISIBLE);
		} else {
			holder.groupNewView.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	/**
	 * Counts children whose listed last id exceeds the locally cached max id; an empty group gives
	 * 0. Each bind of a group row does one cache lookup per child.
	 */
	private int getGroupNewNumber(int groupPosition) {
		int groupNewNum = 0;
		ArrayList<LinkItem> linkList = groupList.get(groupPosition).getLinkList();
		for (int i = 0; i < linkList.size(); i++) {
			LinkItem item = groupList.get(groupPosition).getLinkList().get(i);
			int localLastId = chatCache.getChatMaxId(item.getUserId());
			if (item.getLastId() > localLastId) {
				groupNewNum++;
			}
		}
		return groupNewNum;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		ChildViewHolder holder;
		if (view == null) {
			holder = new ChildViewHolder();
			view = inflater.inflate(R.layout.chat_link_item, viewGroup, false);
			holder.avatarView = (ImageView) view.findViewById(R.id.avator_view);
			holder.titleView = (TextView) view.findViewById(R.id.username_view);
			holder.descView = (TextView) view.findViewById(R.id.desc_view);
			holder.timeView = (TextView) view.findViewById(R.id.time_view);
			holder.newView = (TextView) view.findViewById(R.id.new_view);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}
		LinkItem item = groupList.get(groupPosition).getLinkList().get(childPosition);
		holder.titleView.setText(item.getUserName());
		CustomImageLoader.getInstance().downLoad(item.getAvatar(), holder.avatarView, mAvatarBuilder, null);
		setDescStyle(holder.descView, item.getContent(), item.getFileType());
		String time = DateFormat.formatChatTime(viewGroup.getContext(), item.getDate());
		holder.timeView.setText(time);
		// Same new-message rule as getGroupNewNumber, so the group dot and the child badges agree.
		int localLastId = chatCache.getChatMaxId(item.getUserId());
		ChatItem mChatItem = chatCache.queryLastChatItem(myId, item.getUserId());
		if (item.getLastId() > localLastId) {
			holder.newView.setVisibility(View.VISIBLE);
		} else {
			holder.newView.setVisibility(View.INVISIBLE);
		}
		// Content and time from the list were set above as a default. When the local cache already
		// holds this message or a newer one, its content and time replace them, so this must stay
		// after the default fill.
		if (mChatItem != null && mChatItem.getChatID() >= item.getLastId()) {
			setDescStyle(holder.descView, mChatItem.getContent(), mChatItem.getFileType());
			String localTime = DateFormat.formatChatTime(viewGroup.getContext(), mChatItem.getDate());
			holder.timeView.setText(localTime);
		}
		return view;
	}
	
	/**
	 * Text messages are grey; any other file type uses the button text colour. Escaped emoji in
	 * the content are turned into images sized to the current text size.
	 */
	private void setDescStyle(TextView textView, String content, int fileType) {
		if (fileType == ChatFileType.CHAT_TEXT.value) {
			textView.setTextColor(textView.getResources().getColor(R.color.grey));
		} else {
			textView.setTextColor(textView.getResources().getColor(R.color.primary_btn_text));
		}
		// 解析转义表情
		SpannableString msg = EmojiUtil.getInstance(textView.getContext()).formatTextEmoji(content, textView.getTextSize());
		textView.setText(msg);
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
