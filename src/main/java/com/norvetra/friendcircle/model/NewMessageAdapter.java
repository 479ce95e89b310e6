/*
 * Binds a list of feed notifications to rows. Each row shows a rounded avatar, the sender's name,
 * a formatted time, a preview of the original post and the notification body. The preview is text
 * when the message type equals the text dynamic type, and an image otherwise. The body is
 * emoji-formatted text, a playable voice clip or a praise icon, chosen by the notification's
 * comment type. Rows are recycled through a tag holder, so every bind resets each visibility it
 * depends on.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class NewMessageAdapter extends BaseAdapter {
	private ArrayList<DynamicMessage> datas;
	/**
	 * Built once in the constructor and reused for every avatar load. Its corner radius is 5dp,
	 * converted through Helper.dip2px.
	 */
	private DisplayImageOptions.Builder mDefBuilder;

	public NewMessageAdapter(Context context, ArrayList<DynamicMessage> list) {
		this.datas = list;
		int round = Helper.dip2px(context, 5);
		mDefBuilder = CustomImageLoader.getInstance().getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR);
		mDefBuilder.displayer(new CustomImageLoader.CustomRoundDisplayer(round));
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
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jx_new_message_item, null);
			mViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
			mViewHolder.previewView = (ImageView) convertView.findViewById(R.id.preview_view);
			mViewHolder.previewTextView = (TextView) convertView.findViewById(R.id.preview_text_view);
			mViewHolder.praiseView = (ImageView) convertView.findViewById(R.id.praise_view);
			mViewHolder.usernameView = (TextView) convertView.findViewById(R.id.username_view);
			mViewHolder.descView = (TextView) convertView.findViewById(R.id.desc_view);
			mViewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
			mViewHolder.commentView = (CommentPlayView) convertView.findViewById(R.id.comment_play_view);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		DynamicMessage message = datas.get(position);

		// Both preview views are set on every bind, because a recycled row may still show the
		// other kind of preview.
		if (message.getMsgType() == DynamicType.TEXT.value) {
			mViewHolder.previewView.setVisibility(View.INVISIBLE);
			mViewHolder.previewTextView.setVisibility(View.VISIBLE);
			// Gives text previews a white-smoke background in place of an image.
			mViewHolder.previewTextView.setBackgroundColor(parent.getResources().getColor(R.color.white_smoke));
			mViewHolder.previewTextView.setText(message.getDesc());
		} else {
			mViewHolder.previewTextView.setVisibility(View.INVISIBLE);
			mViewHolder.previewView.setVisibility(View.VISIBLE);
			CustomImageLoader.getInstance().downLoad(message.getPhotoPath(), mViewHolder.previewView);
		}

		// Avatars load with the rounded-corner builder rather than the loader's default options.
		CustomImageLoader.getInstance().downLoad(message.getHeadImage(), mViewHolder.avatarView, mDefBuilder, null);

		mViewHolder.usernameView.setText(message.getNickName());
		String timeStr = DateFormat.formatPhotoTime(parent.getContext(), message.getTime());
		mViewHolder.timeView.setText(timeStr);

		// All three body views are hidden first, and then at most one is shown. A comment type
		// matching none of the three leaves the body empty.
		mViewHolder.descView.setVisibility(View.GONE);
		mViewHolder.commentView.setVisibility(View.GONE);
		mViewHolder.praiseView.setVisibility(View.GONE);
		if (message.getType() == CommentType.TEXT.type) {
			mViewHolder.descView.setVisibility(View.VISIBLE);
			// Emoji are sized to the description view's current text size, so they match the
			// surrounding text.
			SpannableString msg = EmojiUtil.getInstance(parent.getContext()).formatTextEmoji(message.getContent(), mViewHolder.descView.getTextSize());
			mViewHolder.descView.setText(msg);
		} else if (message.getType() == CommentType.VOICE.type) {
			mViewHolder.commentView.setVisibility(View.VISIBLE);
			mViewHolder.commentView.setInfo(message.getVoiceDuration(), message.getVoicePath());
		} else if (message.getType() == CommentType.PRAISE.type) {
			mViewHolder.praiseView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView avatarView;
		ImageView previewView;
		TextView previewTextView;
		ImageView praiseView;
		TextView usernameView;
		TextView descView;
		TextView timeView;
		CommentPlayView commentView;
	}
}
