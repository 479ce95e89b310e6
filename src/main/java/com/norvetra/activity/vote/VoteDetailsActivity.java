/*
 * Shows one vote item's page in a web fragment, with a top bar whose right button shares the item.
 * The VoteItem comes from the launching intent under the key "VoteItem". It is written back to the
 * saved-state bundle and merged into the intent again on re-creation, so onCreate always reads it
 * from one place. The rest is a pick-then-crop chain driven by onActivityResult with request codes
 * 11 and 12. A photo is chosen in SelectPhotoActivity, scaled to a temp file and cropped square in
 * ClipActivity.
 */
package com.norvetra.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.norvetra.WebFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class VoteDetailsActivity extends BaseFragmentActivity {
	private TopBar topBar;
	private static final int SELECT_PICTURE = 11;
	private static final int PICTURE_CROP = 12;
	private WebFragment webFragment;
	private VoteItem voteItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_details);

		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.jx_details));
		topBar.setRightBackground(R.drawable.share_normal);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				share();
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});

		// On re-creation the saved bundle holds the VoteItem under the same key, so copying it
		// into the intent lets the next line read the item the same way for a fresh start and a
		// restore.
		if (savedInstanceState != null) {
			getIntent().putExtras(savedInstanceState);
		}

		voteItem = getIntent().getParcelableExtra("VoteItem");

		initWebFragment();
	}

	/**
	 * Builds the share payload as a fixed-order array: app logo path, item title, item content,
	 * item share URL; ShareUtil receives it positionally.
	 */
	private void share() {
		String imagePath = AppConfigUtil.getAppLogoPath(this);

		ShareUtil shareUtil = new ShareUtil(this);
		shareUtil.share(getString(R.string.share_str),
				new String[] { imagePath, voteItem.getTitle(), voteItem.getContent(), voteItem.getShareUrl() });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back after merging the bundle into the intent.
		outState.putParcelable("VoteItem", voteItem);
	}

	private void initWebFragment() {
		// The page shown is the item's share URL, the same address passed to the share sheet.
		String urlPath = voteItem.getShareUrl();

		webFragment = WebFragment.getInstance(urlPath, new WebFragment.WebViewListener() {

			@Override
			public void setShareContent(String content) {
			}

			@Override
			public void onPageFinished(WebView view, boolean hasLoadError) {
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.web_view, webFragment);
		// The add is put on the back stack, but onBackPressed below finishes the activity directly
		// instead of popping this transaction.
		ft.addToBackStack(null);
		ft.commit();
	}

	private void joinOnHttpRequest(String imagePath) {
	}

	private void joinOnHttpSuccess(JSONObject jsonObj) {
		// Reloads the web page so it reflects the server's state after a successful join request.
		webFragment.refresh();
	}

	private void selectImage() {
		Intent intent = new Intent();
		// Limits the picker to one image; onActivityResult relies on this by reading only index 0.
		intent.putExtra(SelectPhotoActivity.MAX_NUMBER, 1);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, SELECT_PICTURE);
	}

	/**
	 * 裁剪照使用
	 * 
	 * @param imagePath
	 */
	private void startPhotoZoom(String imagePath) {
		// The picked image is scaled into a temp file first, and the crop screen receives that
		// copy, not the original path.
		String targetPath = Helper.getTempImagePath();
		ScalePhoto.scalePhoto(imagePath, targetPath);

		Intent intent = new Intent(this, ClipActivity.class);
		intent.putExtra("imagePath", targetPath);
		intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
		startActivityForResult(intent, PICTURE_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PICTURE:
			if (resultCode == RESULT_OK) {
				// The picked images come back as a parcelable list under
				// SelectPhotoActivity.SELECT_IMAGES.
				ArrayList<FileItem> mSelectImages = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);

				FileItem mFileItem = mSelectImages.get(0);

				File file = new File(mFileItem.getPath());
				// File.length() returns 0 for a missing or empty file, so both cases end in the
				// invalid-image toast instead of opening the crop screen.
				if (file.length() > 0) {
					startPhotoZoom(mFileItem.getPath());
				} else {
					Helper.toast(this, getString(R.string.image_invalid));
				}
			}
			break;
		case PICTURE_CROP:
			if (resultCode == RESULT_OK) {
				data.getStringExtra("resultImagePath");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes immediately instead of letting the default handler pop the fragment back stack
		// first.
		finish();
	}
}
