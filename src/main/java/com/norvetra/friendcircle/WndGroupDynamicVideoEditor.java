/*
 * A post editor for a video post, built on the text editor. On first creation it opens the video
 * picker straight away, and cancelling that first pick backs out of the screen. The chosen
 * FileItem lives in videoItem and is saved across recreation. resetLayout mirrors videoItem in the
 * preview area and on the add/remove button. getDynamicItem turns the selection into a video
 * DynamicItem for the parent class, or shows a toast and returns null when nothing is chosen.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.ihimee.chs.R;

public class WndGroupDynamicVideoEditor extends WndGroupDynamicTextEditor {

	/**
	 * Two request codes separate the automatic first pick, whose cancel closes the editor, from
	 * later picks made with the button.
	 */
	private static final int SELECT_VIDEO_FIRST = 10;
	private static final int SELECT_VIDEO = 11;
	private ImageView changeVideoBtn;
	private RelativeLayout videoLayout;
	private ImageView videoImageView;
	private FileItem videoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub viewStub = (ViewStub) findViewById(R.id.video_create_layout);
		viewStub.inflate();

		videoLayout = (RelativeLayout) findViewById(R.id.video_preivew_layout);
		videoImageView = (ImageView) findViewById(R.id.video_preivew);
		changeVideoBtn = (ImageView) findViewById(R.id.change_other_video);
		// On recreation the saved item is restored, or is null if none was saved, and the layout
		// is redrawn to match.
		if (savedInstanceState != null) {
			videoItem = savedInstanceState.getParcelable("videoItem");
			resetLayout();
		} else {
			// The picker opens on the first onCreate only, not on recreation.
			selectVideo(SELECT_VIDEO_FIRST);
		}

		initViewListener();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoItem != null) {
			outState.putParcelable("videoItem", videoItem);
		}
	}

	private void initViewListener() {
		videoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo();
			}
		});

		changeVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles its role. With no video it opens the picker; with one it
				// clears the selection and hides the preview.
				if (videoItem == null) {
					selectVideo(SELECT_VIDEO);
				} else {
					videoItem = null;
					resetLayout();
				}
			}
		});
	}

	/**
	 * Call this after every change to videoItem so the preview and the button icon stay in step
	 * with it.
	 */
	private void resetLayout() {
		if (videoItem == null) {
			videoLayout.setVisibility(View.GONE);
			changeVideoBtn.setImageResource(R.drawable.icon_photo_add);
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			changeVideoBtn.setImageResource(R.drawable.icon_photo_remove);
			CustomImageLoader.getInstance().downLoad(
					videoItem.getThumbnailPath(), videoImageView);
		}
	}

	private void selectVideo(int requestCode) {
		Intent intent = new Intent();
		intent.putExtra(SelectPhotoActivity.SELECT_TYPE, SelectType.VIDEO.value);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void selectVideoResult(int resultCode, Intent data) {
		// A cancelled or failed pick leaves the current selection as it was.
		if (resultCode == RESULT_OK) {
			videoItem = data.getParcelableExtra(SelectPhotoActivity.SELECT_VIDEO);
			resetLayout();
		}
	}

	private void playVideo() {
		if (videoItem != null) {
			Bundle bundle = new Bundle();
			bundle.putString("VideoPath", videoItem.getPath());
			bundle.putString("videoTitle", videoItem.getFileName());
			IntentUtil.start_activity(this, VideoPlayActivity.class, bundle);
		}
	}

	@Override
	protected DynamicItem getDynamicItem() {
		if (videoItem != null) {
			DynamicVideo mDynamicVideo = new DynamicVideo();
			mDynamicVideo.setThumbPath(videoItem.getThumbnailPath());
			mDynamicVideo.setPath(videoItem.getPath());
			// The duration is passed on as its decimal text; for example, 15000 becomes "15000".
			mDynamicVideo.setDuration(videoItem.getDuration() + "");
			DynamicItem mDynamicItem = new DynamicItem();
			mDynamicItem.setType(DynamicType.VIDEO.value);
			mDynamicItem.setVideoItem(mDynamicVideo);
			return mDynamicItem;
		} else {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return null;
		}
	}
	@Override
	protected boolean giveUpContent() {
		// True when the text part reports content or when a video is selected.
		return super.giveUpContent() || videoItem != null;
	}
	@Override
	protected DynamicType getDynamicType() {
		return DynamicType.VIDEO;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_VIDEO_FIRST:
			// Cancelling the first pick leaves the editor. Any other result falls through into the
			// SELECT_VIDEO case and is handled like a later pick.
			if (resultCode == RESULT_CANCELED) {
				onBackPressed();
				break;
			}
		case SELECT_VIDEO:
			selectVideoResult(resultCode, data);
			break;
		default:
			break;
		}
	}
}
