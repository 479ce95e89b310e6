/*
 * Lets the user write a group post of text plus up to nine pictures and publish it. Pictures
 * picked or edited in other screens come back through onActivityResult into imageList, and
 * resetImageGrid then rebuilds the grid cells from that list. On send, the post is saved in the
 * local cache under a new negative id and handed to the upload service, and the screen closes with
 * RESULT_OK. Going back asks for confirmation while there is text or any picture, and the chosen
 * pictures survive recreation through the saved state.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicImageAdapter;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 发布圈子动态：文字加最多9张图片。发送时动态以负数ID存入 FriendCache，再交给 VideoUploadService 上传。
 * 子类（视频动态）改写 getDynamicItem、giveUpContent 和 getDynamicType。extras：class_id、class_name
 */
public class WndGroupDynamicTextEditor extends BaseActivity {
	public static final String CLASS_ID = "class_id";
	public static final String CLASS_NAME = "class_name";
	private static final int SELECT_IMAGE = 1;
	private static final int EDIT_IMAGE = 2;
	private static final int MAX_IMAGE = 9;
	private static final String ADD_ITEM = "+";

	private EditText contentEdit;
	/**
	 * Chosen pictures, feeding the grid, the post and the saved state alike.
	 */
	private ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
	/**
	 * Thumbnail paths shown by the grid, built from imageList plus the ADD_ITEM marker, so a grid
	 * position below imageList.size() is the same index in imageList.
	 */
	private ArrayList<String> gridItems = new ArrayList<String>();
	private DynamicImageAdapter imageAdapter;
	private String classId;
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_editor_layout);
		classId = getIntent().getStringExtra(CLASS_ID);
		className = getIntent().getStringExtra(CLASS_NAME);
		// Restores pictures after recreation; it must run before getDynamicType is read below,
		// since the type depends on imageList.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("imageList") != null) {
			ArrayList<BaseImage> saved = savedInstanceState.getParcelableArrayList("imageList");
			imageList.addAll(saved);
		}

		TopBar topBar = (TopBar) findViewById(R.id.editor_topbar);
		topBar.setTitle(getString(getDynamicType() == DynamicType.VIDEO ? R.string.dynamic_publish_video
				: R.string.dynamic_publish_text));
		topBar.setRightBtnText(getString(R.string.jx_chat_send));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				sendDynamic();
			}
		});
		contentEdit = (EditText) findViewById(R.id.editor_content);

		GridView imageGrid = (GridView) findViewById(R.id.editor_image_grid);
		// Subclasses returning VIDEO hide the grid, so imageAdapter stays null and resetImageGrid
		// must not be reached for them.
		if (getDynamicType() == DynamicType.VIDEO) {
			imageGrid.setVisibility(View.GONE);
		} else {
			imageAdapter = new DynamicImageAdapter(gridItems);
			imageGrid.setAdapter(imageAdapter);
			imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The "+" cell can only be the last cell; any other position is a picture
					// index passed straight to editImage.
					if (ADD_ITEM.equals(gridItems.get(position))) {
						selectImage();
					} else {
						editImage(position);
					}
				}
			});
			resetImageGrid();
		}
	}

	@Override
	protected void main() {
		contentEdit.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("imageList", imageList);
	}

	/**
	 * 图片不满9张时最后一格为添加
	 */
	private void resetImageGrid() {
		gridItems.clear();
		for (BaseImage image : imageList) {
			gridItems.add(image.getSmallImage());
		}
		// With 9 pictures no "+" cell is added, so no more can be picked; e.g. 7 pictures give 8
		// cells.
		if (imageList.size() < MAX_IMAGE) {
			gridItems.add(ADD_ITEM);
		}
		imageAdapter.notifyDataSetChanged();
	}

	private void selectImage() {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		// Limits the picker to the free slots, e.g. 9 - 4 = 5 when four are already chosen.
		intent.putExtra(SelectPhotoActivity.MAX_NUMBER, MAX_IMAGE - imageList.size());
		startActivityForResult(intent, SELECT_IMAGE);
	}

	private void editImage(int position) {
		Intent intent = new Intent(this, ImageBrowseActivity.class);
		// The browser returns the possibly changed list, which replaces imageList in
		// onActivityResult.
		intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, imageList);
		intent.putExtra(BaseBrowseActivity.POSITION, position);
		startActivityForResult(intent, EDIT_IMAGE);
	}

	/**
	 * 有图片为图片动态，否则为文字动态
	 */
	protected DynamicType getDynamicType() {
		return imageList.isEmpty() ? DynamicType.TEXT : DynamicType.IMAGE;
	}

	/**
	 * 要发送的动态（文字以外的部分）；没有内容时提示并返回 null
	 */
	protected DynamicItem getDynamicItem() {
		if (TextUtils.isEmpty(getContent()) && imageList.isEmpty()) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return null;
		}
		DynamicItem item = new DynamicItem();
		item.setType(getDynamicType().value);
		// A new list, so later changes to imageList do not change the item's list.
		item.setImagesURL(new ArrayList<BaseImage>(imageList));
		return item;
	}

	/**
	 * 是否有编辑过的内容，返回时需确认放弃
	 */
	protected boolean giveUpContent() {
		return !TextUtils.isEmpty(getContent()) || !imageList.isEmpty();
	}

	private String getContent() {
		return contentEdit.getText().toString().trim();
	}

	private void sendDynamic() {
		DynamicItem item = getDynamicItem();
		if (item == null) {
			return;
		}
		FriendCache cache = new FriendCache(this, getPerson().getId());
		// The new id sits below both zero and the smallest stored id: a smallest id of -3 gives
		// -4, and an empty cache or only positive ids give -1. The negative id marks the post as
		// unsent until FriendCache.updateDynamicId swaps it.
		item.setDynamicID(Math.min(cache.getMinDynamicId(), 0) - 1);
		item.setUserID(Integer.valueOf(getPerson().getId()));
		item.setNickName(getPerson().getNickName());
		item.setUserHeadURL(getPerson().getAvatar());
		item.setContent(getContent());
		item.setCreateTime(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// The class id is stored as the visible range; FriendCache links the post to that class
		// and queryUnSendDynamic matches on it.
		item.setVisibleRange(classId);
		item.setCreateLocation("");
		// The post is cached before the upload service starts, and the cache is closed at once
		// because each FriendCache holds its own helper.
		cache.insertDynamic(item);
		cache.close();

		Intent intent = new Intent(this, VideoUploadService.class);
		// The whole item goes to the service under the key dynamic_id, carrying its negative local
		// id.
		intent.putExtra("dynamic_id", item);
		intent.putExtra("DynamicTitle", className);
		startService(intent);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The dialog's other button does nothing, so the editor stays open.
		if (giveUpContent()) {
			DialogUtil.showSureDialog(this, getString(R.string.dynamic_give_up), new DialogUtil.AlertDialogListener() {
				@Override
				public void onSureClick() {
					finish();
				}

				@Override
				public void onClearClick() {
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results keep the current pictures.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == SELECT_IMAGE) {
			ArrayList<FileItem> files = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
			// Each file's path is used as both thumbnail and full image, since the picture is
			// still local.
			for (FileItem file : files) {
				BaseImage image = new BaseImage();
				image.setSmallImage(file.getPath());
				image.setBigImage(file.getPath());
				imageList.add(image);
			}
			resetImageGrid();
		} else if (requestCode == EDIT_IMAGE) {
			ArrayList<BaseImage> edited = data.getParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST);
			// Replaces rather than merges, so pictures removed in the browser are dropped here
			// too.
			imageList.clear();
			imageList.addAll(edited);
			resetImageGrid();
		}
	}
}
