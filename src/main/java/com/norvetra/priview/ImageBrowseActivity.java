/*
 * Reuses the browse screen's bottom bar: the preview layout's save-to-album button is relabeled as
 * delete and its sibling is hidden. A confirmed delete edits photoList in place.
 */
package com.norvetra.priview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.util.DialogUtil;
import com.ihimee.chs.R;

/**
 * 编辑时预览选中的图片：可从列表中移除当前图片（只改本地列表），
 * 退出时把剩下的列表以 RESULT_OK 交回调用者
 */
public class ImageBrowseActivity extends BaseBrowseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
		bottomLayout.addView(view);
		// 只保留一个按钮，改作“删除”
		bottomLayout.findViewById(R.id.save_local_image_btn).setVisibility(View.GONE);
		Button deleteBtn = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		deleteBtn.setText(R.string.delete);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	private void showDeleteDialog() {
		DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				removeCurrentImage();
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	private void removeCurrentImage() {
		// Removes the page the pager is showing; if that was the last one, the empty list is
		// handed back straight away.
		photoList.remove(mViewPager.getCurrentItem());
		if (photoList.size() == 0) {
			onBackPressed();
		} else {
			mAdapter.notifyDataSetChanged();
			// After the removal the pager's current index can point at a different image, so the
			// title is recomputed from it.
			firstTimeTitle(mViewPager.getCurrentItem());
		}
	}

	/**
	 * Back always reports RESULT_OK with the current list, even when nothing was removed.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(PHOTO_LIST, photoList);
		setResult(RESULT_OK, intent);
		finish();
	}
}
