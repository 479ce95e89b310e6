/*
 * Shows or edits one piece of media homework: a description, a list of audio clips, an image grid
 * and a video grid. The three lists belong to this view, and the image and video lists are shared
 * by reference with the grid adapters. So each change to them is followed by resetMediaLayout,
 * which toggles visibility and notifies the adapters. configLayout sets the editable mode. That
 * mode chooses between the EditText and the read-only TextView, decides whether the time shows and
 * whether audio and videos can be deleted, and changes what getItemValue reads back. Item actions
 * go out through IMediaWorkViewListener; deletions are applied here first, then reported.
 */
package com.norvetra.homework;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.chat.ChatPlayManager;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.WImageListAdapter;
import com.norvetra.homework.model.WVideoListAdapter;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 一份多媒体作业（布置的作业或学生作答）：头像、文字、录音列表、图片和视频。
 * 可编辑时文字用输入框，录音和视频可删除；只读时显示 setItemValue 给出的内容
 */
public class MediaWorkItemView extends LinearLayout {
	private ImageView avatarView;
	private EditText descEdit;
	private TextView descView;
	private TextView timeView;
	private LinearLayout audioLayout;
	private GridView imageGrid;
	private GridView videoGrid;

	private boolean editable = false;
	/**
	 * Set only by setItemValue; shown as the time line in read-only mode and returned unchanged by
	 * getItemValue there.
	 */
	private String createTime;
	private List<AudioItem> audioList = new ArrayList<AudioItem>();
	/**
	 * Handed to WImageListAdapter at construction, so it is changed in place with clear and addAll
	 * and never reassigned.
	 */
	private ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
	/**
	 * Handed to WVideoListAdapter at construction, so it too is only changed in place.
	 */
	private List<DynamicVideo> videoList = new ArrayList<DynamicVideo>();
	private WImageListAdapter imageAdapter;
	private WVideoListAdapter videoAdapter;
	private IMediaWorkViewListener mListener;

	public interface IMediaWorkViewListener {
		void onAudioItemDelete(AudioItem audioItem);

		void onClickImageItem(boolean editable, int position, ArrayList<BaseImage> list);

		void onClickVideoItem(DynamicVideo videoItem);

		void onVideoItemDelete(DynamicVideo videoItem);
	}

	public MediaWorkItemView(Context context) {
		super(context);
		initLayout(context);
	}

	public MediaWorkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	private void initLayout(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.w_media_work_item, this);
		avatarView = (ImageView) findViewById(R.id.avatar_view);
		descEdit = (EditText) findViewById(R.id.desc_edit);
		descView = (TextView) findViewById(R.id.desc_view);
		timeView = (TextView) findViewById(R.id.time_view);
		audioLayout = (LinearLayout) findViewById(R.id.audio_layout);
		imageGrid = (GridView) findViewById(R.id.image_grid);
		videoGrid = (GridView) findViewById(R.id.video_grid);

		imageAdapter = new WImageListAdapter(context, imageList);
		imageAdapter.setListener(new WImageListAdapter.GridImageOnClickListener() {
			@Override
			public void onItemClick(int position, BaseImage imageItem) {
				if (mListener != null) {
					// Sends a new list holding the same image objects, so removing or reordering
					// in the receiver leaves the grid's own list alone.
					mListener.onClickImageItem(editable, position, new ArrayList<BaseImage>(imageList));
				}
			}
		});
		imageGrid.setAdapter(imageAdapter);

		videoAdapter = new WVideoListAdapter(context, videoList, Helper.dip2px(context, 92));
		videoAdapter.setListener(new WVideoListAdapter.VideoItemOnClickListener() {
			@Override
			public void onClickItem(int position, DynamicVideo videoItem) {
				if (mListener != null) {
					mListener.onClickVideoItem(videoItem);
				}
			}

			@Override
			public void onLongClickItem(int position, final DynamicVideo videoItem) {
				// Deletion is offered only in editable mode. After confirmation the video is
				// removed locally, the grids are refreshed, and then the host is told.
				if (editable) {
					DialogUtil.showSureDialog(getContext(), getContext().getString(R.string.w_delete_video),
							new DialogUtil.AlertDialogListener() {
								@Override
								public void onSureClick() {
									videoList.remove(videoItem);
									resetMediaLayout();
									if (mListener != null) {
										mListener.onVideoItemDelete(videoItem);
									}
								}

								@Override
								public void onClearClick() {
								}
							});
				}
			}
		});
		videoGrid.setAdapter(videoAdapter);
		// Starts read-only with text shown and no length limit, so a view that is never configured
		// acts as a viewer.
		configLayout(false, true, 0);
	}

	public void setOnClickMediaListener(IMediaWorkViewListener listener) {
		this.mListener = listener;
	}

	/**
	 * editable 可编辑；showText 是否显示文字部分；textMaxLength 大于0时限制输入长度
	 */
	public void configLayout(boolean editable, boolean showText, int textMaxLength) {
		this.editable = editable;
		descEdit.setVisibility(editable && showText ? VISIBLE : GONE);
		// Read-only text shows only if some text was already set. When configLayout runs before
		// setItemValue, the TextView stays hidden until setItemValue decides its visibility from
		// the description.
		descView.setVisibility(!editable && showText && !TextUtils.isEmpty(descView.getText()) ? VISIBLE : GONE);
		// A zero or negative limit leaves any earlier filter in place rather than removing it.
		if (textMaxLength > 0) {
			descEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(textMaxLength) });
		}
		resetMediaLayout();
	}

	public void setAvatar(String avatarUrl) {
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		imageLoader.downLoad(avatarUrl, avatarView, imageLoader.getBuilder(getContext(), 21), null);
	}

	/**
	 * 显示已有的作业内容
	 */
	public void setItemValue(MediaWorkItem item) {
		// Visibility here depends only on whether the description is empty; it does not recheck
		// the showText passed to configLayout.
		descView.setText(item.getDesc());
		descView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? GONE : VISIBLE);
		createTime = item.getCreateTime();
		// Lists are refilled in place because the adapters hold these same list objects.
		audioList.clear();
		audioList.addAll(item.getAudioList());
		imageList.clear();
		imageList.addAll(item.getImageList());
		videoList.clear();
		videoList.addAll(item.getVideoList());
		resetMediaLayout();
	}

	/**
	 * 当前内容；编辑时时间取现在
	 */
	public MediaWorkItem getItemValue() {
		MediaWorkItem item = new MediaWorkItem();
		// Editable mode reads the trimmed input and stamps the current local time. Read-only mode
		// returns the loaded text and the createTime it was given.
		if (editable) {
			item.setDesc(descEdit.getText().toString().trim());
			item.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		} else {
			item.setDesc(descView.getText().toString());
			item.setCreateTime(createTime);
		}
		// The element objects are not copied; they are only added to the new item's lists. Callers
		// can count or append there without changing this view's lists.
		item.getAudioList().addAll(audioList);
		item.getImageList().addAll(imageList);
		item.getVideoList().addAll(videoList);
		return item;
	}

	public void addAudioItem(AudioItem audioItem) {
		audioList.add(audioItem);
		resetMediaLayout();
	}

	public void setImageValues(ArrayList<BaseImage> images) {
		imageList.clear();
		imageList.addAll(images);
		resetMediaLayout();
	}

	public void addVideoItem(DynamicVideo videoItem) {
		videoList.add(videoItem);
		resetMediaLayout();
	}

	private void resetMediaLayout() {
		// The time line appears only in read-only mode with a non-empty createTime; editing always
		// hides it.
		if (!editable && !TextUtils.isEmpty(createTime)) {
			timeView.setVisibility(VISIBLE);
			timeView.setText(DateFormat.formatPhotoTime(getContext(), createTime));
		} else {
			timeView.setVisibility(GONE);
		}
		resetAudioLayout();
		imageGrid.setVisibility(imageList.size() > 0 ? VISIBLE : GONE);
		imageAdapter.notifyDataSetChanged();
		videoGrid.setVisibility(videoList.size() > 0 ? VISIBLE : GONE);
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * 每段录音一行，点击播放或停止，编辑时可删除
	 */
	private void resetAudioLayout() {
		// Rows are rebuilt from scratch on every change, so each row's index and listeners always
		// match the current list.
		audioLayout.removeAllViews();
		for (int i = 0; i < audioList.size(); i++) {
			final AudioItem audioItem = audioList.get(i);
			final AudioContainterItemView itemView = new AudioContainterItemView(getContext());
			// Duration is shown as seconds with a quote mark, so 5 is shown as 5".
			itemView.setValue(i, audioItem.getDuration() + "\"");
			itemView.setDeleteBtnEnabled(editable);
			itemView.setOnClickDelListener(new AudioContainterItemView.AudioViewOnClickListener() {
				@Override
				public void onClickDel(int position) {
					// If the clip being deleted is the one playing, playback stops first. Only the
					// audio rows are then rebuilt, and afterwards the listener is told.
					if (ChatPlayManager.getInstance().isPlaying(audioItem.getPlayPath())) {
						ChatPlayManager.getInstance().stop();
					}
					audioList.remove(audioItem);
					resetAudioLayout();
					if (mListener != null) {
						mListener.onAudioItemDelete(audioItem);
					}
				}
			});
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the row view along with the clip path to the shared player.
					ChatPlayManager.getInstance().play(audioItem.getPlayPath(), itemView);
				}
			});
			audioLayout.addView(itemView);
		}
		// The audio section disappears when the last clip is removed.
		audioLayout.setVisibility(audioList.size() > 0 ? VISIBLE : GONE);
	}
}
