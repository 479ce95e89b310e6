/*
 * Lets the signed-in user view their profile and change the avatar and birthday. For a new avatar
 * the user picks one photo, a scaled copy is cropped square, and the result is uploaded with a
 * progress dialog. On success the returned URL is stored in memory and in the login cache, a
 * UPDATE_USER_AVATAR notice goes out, and the local cropped image is shown. A date dialog starts
 * from the stored birthday or today, and only a changed date is posted; on success the in-memory
 * person is updated and the views redrawn. Request codes route each screen result in
 * onActivityResult, and pending requests are cancelled in onDestroy.
 */
package com.norvetra.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.dateselect.DateSelectUtil;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MySelfActivity extends BaseActivity {
	/**
	 * These request codes tell onActivityResult whether the result is a photo pick or a crop.
	 */
	private static final int PICTURE_CROP = 103;
	private static final int SELECT_PICTURE = 102;

	/**
	 * Progress dialog for the avatar upload; null whenever it is not shown.
	 */
	private CustomProgressDialog mDialog;

	private ImageView photoImage;

	private UISingleView myNickNameView;
	private UISingleView myBirthdayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_self_layout);
		initTopBar();
		photoImage = (ImageView) findViewById(R.id.more_photo_img_view);
		myNickNameView = (UISingleView) findViewById(R.id.self_nickname_view);
		myNickNameView.haveChild(false);
		myBirthdayView = (UISingleView) findViewById(R.id.self_birthday_view);
		initListener();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.topbar_widget);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	@Override
	protected void main() {
		// Fills the views from the in-memory person.
		initUserInfo();
	}

	private void initListener() {
		findViewById(R.id.self_upload_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		myBirthdayView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				showDateDialog();
			}
		});
	}

	private void initUserInfo() {
		myNickNameView.setRightSubTitle(getPerson().getNickName());
		// An empty or missing birthday shows a placeholder instead of a blank value.
		if (TextUtils.isEmpty(getPerson().getBirthday())) {
			myBirthdayView.setRightSubTitle(getString(R.string.unset_birthday));
		} else {
			myBirthdayView.setRightSubTitle(getPerson().getBirthday());
		}
		loadAvatar(getPerson().getAvatar());
	}

	/**
	 * Used both for the person's stored avatar path and for the local cropped file after upload.
	 */
	private void loadAvatar(String avatarPath) {
		DisplayImageOptions.Builder mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(this, 30);
		CustomImageLoader.getInstance().downLoad(avatarPath, photoImage, mAvatarBuilder, null);
	}

	private void showPhotoDialog() {
		Intent intent = new Intent();
		// Limits the pick to one photo, which is why the result is read at index 0.
		intent.putExtra(SelectPhotoActivity.MAX_NUMBER, 1);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, SELECT_PICTURE);
	}

	private void startPhotoZoom(String filePath) {
		// The picked photo is scaled into a temp file, and the crop screen works on that copy.
		String imagePath = Helper.getTempImagePath();
		ScalePhoto.scalePhoto(filePath, imagePath);
		Intent intent = new Intent(this, ClipActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
		startActivityForResult(intent, PICTURE_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECT_PICTURE:
				if (resultCode == RESULT_OK) {
					ArrayList<FileItem> listItem = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
					FileItem mFileItem = listItem.get(0);
					File file = new File(mFileItem.getPath());
					// A zero length covers both a missing and an empty file, and gives a toast
					// instead of a crop.
					if (file.length() > 0) {
						startPhotoZoom(mFileItem.getPath());
					} else {
						Helper.toast(this, getString(R.string.image_invalid));
					}
				}
				break;
			// 截取图片
			case PICTURE_CROP:
				if (resultCode == RESULT_OK) {
					String resultPath = data.getStringExtra("resultImagePath");
					// The cropped file path from the crop screen is what gets uploaded.
					requestUploadAvatar(resultPath);
				}
				break;
			default:
				break;
		}
	}

	/** 弹出时间选择框 */
	private void showDateDialog() {
		// Today's date is the default, and the stored birthday is used if set.
		String current = DateFormat.date(System.currentTimeMillis());
		if (!TextUtils.isEmpty(getPerson().getBirthday())) {
			current = getPerson().getBirthday();
		}
		DateSelectUtil.showDateDialog(this, current, new DateSelectUtil.OnDateSelectListener() {

			@Override
			public void onDateSelected(String currentTime) {
				// An unchanged date sends no request.
				if (!currentTime.equals(getPerson().getBirthday())) {
					requestChangeUserInfo(currentTime);
				}
			}
		});
	}

	private void requestUploadAvatar(final String localAvatarPath) {
		try {
			// The dialog opens at 0% before the post starts; onProgress updates its title and
			// onFinish removes it.
			showDialogView(getString(R.string.upload_image_now) + " 0%");
			IhimeeHttpParams params   =new IhimeeHttpParams();
			params.put("Key", getKey());
			// Adding the file may throw FileNotFoundException; the catch below removes the dialog
			// that was just shown.
			params.put("file1", new File(localAvatarPath));
			IhimeeClient.post(this, "https://mapi.app.example/api/UpdateHeadImg_7_0.ashx", params, new RequestInterface() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					uploadAvatarHttpSuccess(jsonObject, localAvatarPath);
				}

				@Override
				public void onProgress(int percent) {
					super.onProgress(percent);
					showDialogView(getString(R.string.upload_image_now) + " " + percent+"%");
				}

				@Override
				public void onFailure(String errorResponse) {
					super.onFailure(errorResponse);
					Helper.toast(MySelfActivity.this, errorResponse);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					removeDialog();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			removeDialog();
		}
	}

	private void uploadAvatarHttpSuccess(JSONObject jsonObject,String localAvatarPath){
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		if (ParseJSON.baseModel(this, model)) {
			// The server returns the new avatar URL under Result.Avatar.
			String avatarUrl = jsonObject.optJSONObject("Result").optString("Avatar");
			updateLocalAvatar(avatarUrl);
			// Other screens, such as the "me" list fragment, patch their person row when this
			// notice arrives.
			NoticeManageCenter.getInstance().sendNotice(new Intent(NoticeAction.UPDATE_USER_AVATAR));// 通知中心修改头像
			Helper.toast(MySelfActivity.this, R.string.update_success);
			// Shows the local cropped file rather than downloading the returned URL.
			loadAvatar(localAvatarPath);
		}
	}

	/** 更新内存和本地缓存中的头像地址 */
	private void updateLocalAvatar(String avatarUrl) {
		// Both the in-memory person and the stored last-login user get the new URL, so a later
		// load from the cache shows it too; the cache is closed after saving.
		getPerson().setAvatar(avatarUrl);
		LoginCache cache = new LoginCache(this);
		UserInfo userInfo = cache.getLastLoginUser();
		userInfo.setAvatar(avatarUrl);
		cache.saveUser(userInfo);
		cache.close();
	}

	/** 请求修改用户信息 */
	private void requestChangeUserInfo(final String mDate) {
		IhimeeHttpParams params   =new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("Birthday", mDate);
		IhimeeClient.post(this, "https://mapi.app.example/api/UpdateUserInfo_7_0.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				changeUserInfoHttpSuccess(mDate, jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(MySelfActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void changeUserInfoHttpSuccess(String mDate,JSONObject jsonObject){
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		if(ParseJSON.baseModel(this,model)){
			// Only the in-memory person gets the new birthday; initUserInfo then redraws the views
			// from it.
			getPerson().setBirthday(mDate);
			initUserInfo();
			Helper.toast(MySelfActivity.this, R.string.update_success);
		}
	}

	private void showDialogView(String title) {
		// The first call creates and shows the dialog; later calls only change the title while it
		// is showing. Cancelling it aborts this activity's requests and drops the dialog.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this, R.style.myDialog);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setTitle(title);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Helper.log("onProgress onCancel");
					IhimeeClient.cancel(MySelfActivity.this);
					removeDialog();
				}
			});
			mDialog.show();
		} else if (mDialog.isShowing()) {
			mDialog.setTitle(title);
		}
	}

	private void removeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Set to null so the next upload creates a new dialog.
			mDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any upload or update request still running for this activity.
		IhimeeClient.cancel(this);
	}
}
