/*
 * Extends the shared photo pager with album actions: the bottom bar gets a delete button and a
 * save button, and the title shows the current photo's creation time instead of a position count.
 * Deleting asks for confirmation, calls the delete-picture endpoint with the user key and photo
 * id, and on a validated reply removes the photo from photoList, broadcasts DELETE_FAVORITES_IMAGE
 * with its id and refreshes the pager. Leaving returns the possibly shortened list to the caller
 * as PHOTO_LIST with RESULT_OK.
 */
package com.norvetra.priview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class AlbumBrowseActivity extends BaseBrowseActivity {
	Button saveToLocal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first, since it sets bottomLayout and builds the pager that this
		// inflated bar is added to.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
		bottomLayout.addView(view);
		initViewListener();
	}
	private void initViewListener(){
		// The button with the save_to_album_btn id is relabelled and used as the delete button
		// here.
		Button deleteBtn = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		deleteBtn.setText(R.string.delete);
		saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		saveToLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the big image URL of whichever page is showing at the moment of the tap.
				int index = mViewPager.getCurrentItem();
				BaseImage mBaseImage = photoList.get(index);
				Helper.savePhoto(AlbumBrowseActivity.this, mBaseImage.getBigImage());
			}
		});
	}
	@Override
	protected void firstTimeTitle(int currentPosition) {
		BaseImage mBaseImage = photoList.get(currentPosition);
		// Overrides the base position title; because the base page listener writes "index/total"
		// and then calls onImagePageSelected, which routes here, the time text is what remains
		// after each swipe.
		String time = DateFormat.formatPreviewTime(getString(R.string.time_format_preview), mBaseImage.getCreateTime());
		mTopBar.setTitle(time);
	}

	@Override
	protected void onImageClick(int currentPosition) {
		super.onImageClick(currentPosition);
		onBackPressed();
	}

	@Override
	protected void onImagePageSelected(int currentItem) {
		firstTimeTitle(currentItem);
	}

	//***************   删除图片     ********************
	private void showDeleteDialog() {
		DialogUtil.showSureDialog(AlbumBrowseActivity.this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				requestDeleteImage();
			}
			@Override
			public void onClearClick() {
			}
		});
	}

	private void requestDeleteImage(){
		int index = mViewPager.getCurrentItem();
		int id = photoList.get(index).getId();
		// The loading dialog opened here is closed in the request's onFinish callback.
		showCustomDialog(getString(R.string.delete_loading));
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("Id", "" + id);
		IhimeeClient.get(this, "https://mapi.example/api/deletePicture.ashx", params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				deleteImageHttpSuccess(jsonObject);
			}
			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(AlbumBrowseActivity.this, errorResponse);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}
	private void deleteImageHttpSuccess(JSONObject response){
   
		BaseModel model = ParseJSON.baseValidate(response);
		// Proceeds only when baseModel accepts the parsed reply; otherwise the list and pager stay
		// unchanged.
		if(ParseJSON.baseModel(this, model))
		{
			// The index is read again at reply time and that page's id is taken before removal, so
			// the broadcast id and the removed entry match.
			int index = mViewPager.getCurrentItem();
			int imageId = photoList.get(index).getId(); //获取ID
			deleteImageAction(imageId);
			photoList.remove(index);
			// With the last photo gone the screen closes and returns an empty list; otherwise
			// notifyDataSetChanged rebuilds every page because the adapter reports POSITION_NONE,
			// and the title is redrawn for the now-current page, e.g. deleting the second of three
			// photos leaves the former third one at index 1.
			if(photoList.size() == 0){
				onBackPressed();
			} else {
                mAdapter.notifyDataSetChanged();
				firstTimeTitle(mViewPager.getCurrentItem());
			}
			Helper.toast(this, getString(R.string.delete_success));
		}
	}

	private void deleteImageAction(int imageId){
		Intent intent = new Intent(NoticeAction.DELETE_FAVORITES_IMAGE);
		intent.putExtra("image_id", imageId);
		NoticeManageCenter.getInstance().sendNotice(intent);
	}

	@Override
	public void onBackPressed() {
		// The list travels back in the result intent so the caller can mirror deletions made here.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(PHOTO_LIST, photoList);
		setResult(RESULT_OK, intent);
		finish();
	}

}
