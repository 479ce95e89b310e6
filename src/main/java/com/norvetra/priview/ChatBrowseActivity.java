/*
 * Long-pressing a photo offers to save the big-image URL of the photo currently shown.
 */
package com.norvetra.priview;

import com.norvetra.util.DialogUtil;

/**
 * 聊天、作业中的图片浏览：只看图，长按可保存大图到手机
 */
public class ChatBrowseActivity extends BaseBrowseActivity {

	@Override
	protected void onImageLongClick(int currentPosition) {
		DialogUtil.showSavePhoto(this, photoList.get(currentPosition).getBigImage());
	}
}
