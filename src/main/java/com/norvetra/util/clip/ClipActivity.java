/*
 * Shows a centre square crop of an image whose path comes in the intent. On confirm it writes the
 * crop to a temporary file and returns that path with RESULT_OK. main() decodes the image
 * downsampled so its longer side is roughly at most MAX_SIZE, crops it and keeps the result in
 * clipBitmap for the confirm button. An unreadable image ends the screen with RESULT_CANCELED, and
 * so does back.
 */
package com.norvetra.util.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 图片裁剪：按裁剪方式取图片中间部分，预览后确定，结果写入临时文件，
 * 以 resultImagePath 返回（RESULT_OK）
 */
public class ClipActivity extends BaseActivity {

	public static final String IMAGE_PATH = "imagePath";
	public static final String CROP_MODE = "crop_mode";
	public static final String RESULT_IMAGE_PATH = "resultImagePath";

	/** 裁剪时长边不超过这个像素，避免大图占满内存 */
	private static final int MAX_SIZE = 1280;

	/**
	 * 裁剪方式
	 */
	public enum CropMode {
		SQUARE  // 正方形，边长为短边
	}

	/**
	 * Set by main(); it stays null until then, and saveClipImage ignores taps while it is null.
	 */
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_activity);
		TopBar topBar = (TopBar) findViewById(R.id.clip_topbar);
		topBar.setTitle(getString(R.string.clip_title));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
			}
		});
		findViewById(R.id.clip_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClipImage();
			}
		});
	}

	@Override
	protected void main() {
		String imagePath = getIntent().getStringExtra(IMAGE_PATH);
		CropMode cropMode = (CropMode) getIntent().getSerializableExtra(CROP_MODE);
		// A missing path skips decoding, and both a missing path and a failed decode end in the
		// cancel branch below.
		Bitmap source = imagePath == null ? null : decodeBitmap(imagePath);
		if (source == null) {
			Helper.toast(this, getString(R.string.image_invalid));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// A missing crop_mode extra falls back to SQUARE.
		clipBitmap = cropBitmap(source, cropMode == null ? CropMode.SQUARE : cropMode);
		((ImageView) findViewById(R.id.clip_image_view)).setImageBitmap(clipBitmap);
	}

	private Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; a missing or non-image file leaves them
		// non-positive, and that returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// The sample size doubles until the longer side fits. For example, 4000x3000 gives 4000,
		// then 2000, then 1000, so sampleSize is 4 and the bitmap is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		// The second pass decodes the pixels at that sample size; it can still return null, which
		// main treats as an invalid image.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap cropBitmap(Bitmap source, CropMode cropMode) {
		switch (cropMode) {
			case SQUARE:
			default:
				// The square uses the short side and is centred: 1000x750 gives size 750, x=125,
				// y=0.
				int size = Math.min(source.getWidth(), source.getHeight());
				int x = (source.getWidth() - size) / 2;
				int y = (source.getHeight() - size) / 2;
				return Bitmap.createBitmap(source, x, y, size, size);
		}
	}

	private void saveClipImage() {
		if (clipBitmap == null) {
			return;
		}
		String resultPath = Helper.getTempImagePath();
		// On a save failure the screen stays open with clipBitmap kept, so the user can tap
		// confirm again.
		if (!Helper.savePic(clipBitmap, resultPath)) {
			Helper.toast(this, getString(R.string.clip_save_failed));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(RESULT_IMAGE_PATH, resultPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED with no path extra.
		setResult(RESULT_CANCELED);
		finish();
	}
}
