/*
 * Lets the user pick images or one video, or capture a new photo or video, and hands the choice
 * back to the calling activity as an intent result. onCreate reads the limits and the selection
 * type from the intent, and after the storage check a folder list fragment is shown. Tapping a
 * real folder opens a file grid, while the camera and recorder entries go through the camera
 * permission dispatcher to a capture intent. Picked and recorded videos are compressed behind a
 * progress dialog before returning, and every success path ends in setImageSelectResult or
 * setVideoSelectResult, which set RESULT_OK and finish. tempPath carries the capture file location
 * from the launch of the capture to onActivityResult.
 */
package com.norvetra.util.imageselect;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.netcompss.loader.VideoCompressionUtil;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SelectPhotoActivity extends BaseFragmentActivity implements OnClickFolderListener, OnClickMediaListener {

    /**
     * Cap on how many images the file grid may select; it defaults to 1 when the caller passes
     * none.
     */
    private int maxNumber;
    public static final String MAX_NUMBER = "MaxNumber";
    /**
     * Recording limit in seconds, passed to the camera as EXTRA_DURATION_LIMIT; the default is
     * 120.
     */
    private int videoMaxDuration = 120;
    public static final String VIDEO_MAX_DURATION = "video_max_duration";
    public static final String SELECT_VIDEO = "select_video";
    public static final String SELECT_IMAGES = "select_images";
    public static final String SELECT_TYPE = "select_type";

    /**
     * Holds a SelectType value, which is passed to the folder list to decide what it lists.
     */
    private int selectType = SelectType.IMAGE.value;


    /**
     * Request codes 101 and 102 tell the photo and video capture results apart in
     * onActivityResult.
     */
    private static final int PHOTO_CAPTURE_CODE = 101;
    private static final int VIDEO_CAPTURE_CODE = PHOTO_CAPTURE_CODE + 1;

    private CustomProgressDialog mProgressDialog;

    /**
     * File path handed to the camera app as its output and read back as the result's path; it is
     * saved across recreation.
     */
    private String tempPath;

    /**
     * A picked video whose length in whole minutes reaches this value is rejected in
     * selectVideoFinish.
     */
    private int SELECT_VIDEO_MAX_LENGTH = 5;

    /**
     * Kept as a field so the dialog's cancel listener can stop the running compression.
     */
    private VideoCompressionUtil compressionUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PERMISSION_SDCARD_PARENT = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);
        maxNumber = getIntent().getIntExtra(MAX_NUMBER, 1);
        videoMaxDuration = getIntent().getIntExtra(VIDEO_MAX_DURATION, 120);
        selectType = getIntent().getIntExtra(SELECT_TYPE, SelectType.IMAGE.value);

        // The folder list is not shown here; it appears from checkStoragePermission.
        requestSDCardPermission();
    }

    @Override
    public void checkStoragePermission() {
        // Reached from the base activity's storage check, and shows the folder list as the first
        // screen.
        startFragment();
    }

    private void startFragment() {
        FolderListFragment folderList = FolderListFragment.getInstance(selectType, this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, folderList);
        // Adding this first fragment to the back stack makes the count 1 while it shows, which
        // onBackPressed relies on.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Single taps need no handling here; finished choices arrive through selectImageFinish and
     * selectVideoFinish.
     */
    @Override
    public void onClickFileItem(FileItem fileItem, ArrayList<FileItem> itemListByChecked) {
    }

    @Override
    public void selectImageFinish(ArrayList<FileItem> list) {
        setImageSelectResult(list);
    }

    @Override
    public void selectVideoFinish(FileItem fileItem) {
        // The duration is cut down to whole minutes. With a limit of 5, a clip of 299999 ms counts
        // as 4 and passes, while a clip of 300000 ms counts as 5 and is refused with a toast.
        if (changeMinute(fileItem.getDuration()) >= SELECT_VIDEO_MAX_LENGTH) {
            Helper.toast(this, getString(R.string.video_duration_over));
        } else {
            // The thumbnail is taken from the original file before compression changes the path.
            String thumbPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
            fileItem.setThumbnailPath(thumbPath);
            startCompressVideo(fileItem);
        }
    }

    @Override
    public void onClickFolder(FolderInfo folder) {
        // PHOTOGRAPH and RECORD_VIDEO entries are shortcuts that start a capture; only real
        // folders open the file grid.
        if (folder.getFolderFunType() == FolderInfo.FolderFunType.PHOTOGRAPH) {
            startImageCapture();
        } else if (folder.getFolderFunType() == FolderInfo.FolderFunType.RECORD_VIDEO) {
            startVideoCapture();
        } else {
            // The grid gets the selection cap and reports back through this activity's listener
            // methods.
            FileItemFragment firstFragment = FileItemFragment.getInstance(folder, maxNumber, this);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Sets the enter, exit, pop-enter and pop-exit animations, so going back slides the
            // other way.
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            ft.replace(R.id.content, firstFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private int changeMinute(int duration) {
        // Integer division truncates, so 185000 ms gives 185 s and then 3 minutes.
        return duration / 1000 / 60;
    }

    private void startImageCapture() {
        // Runs requestPermissionImage at once if the camera permission is held; otherwise it asks
        // for the permission first or shows the rationale.
        SelectPhotoActivityPermissionsDispatcher.requestPermissionImageWithCheck(this);
    }

    private void startVideoCapture() {
        SelectPhotoActivityPermissionsDispatcher.requestPermissionVideoWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void requestPermissionImage() {
        tempPath = Helper.getTempImagePath();
        File sdcardTempFile = new File(tempPath);
        Uri uri;
        // From API 24 a file URI passed to another app throws, so a FileProvider content URI is
        // used instead. Its authority, the package name plus ".provider", has to match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(SelectPhotoActivity.this, this.getPackageName() + ".provider", sdcardTempFile);
        } else {
            uri = Uri.fromFile(sdcardTempFile);
        }
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes the photo to tempPath, and onActivityResult reads it back from there
        // because the result builds the item from tempPath, not from the returned intent.
        startActivityForResult(mIntent, PHOTO_CAPTURE_CODE);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void requestPermissionVideo() {
        // Sent before recording starts; onActivityResult sends the matching finish broadcast once
        // the recorder returns.
        Intent recording = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY");
        sendBroadcast(recording);
        tempPath = Helper.getTempVideoPath();
        File sdcardTempFile = new File(tempPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(SelectPhotoActivity.this, this.getPackageName() + ".provider",
                    sdcardTempFile);
        } else {
            uri = Uri.fromFile(sdcardTempFile);
        }
        Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // This limit is given in seconds.
        mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoMaxDuration);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(mIntent, VIDEO_CAPTURE_CODE);
        // Minutes are shown by integer division, so the default 120 reads as 2 while 90 would read
        // as 1.
        Helper.toast(this, String.format(getString(R.string.record_video_maxtime), videoMaxDuration / 60));
    }

    /**
     * Returns a captured video without compressing it; only a thumbnail is added before finishing.
     */
    private void skipVideoCompress(FileItem fileItem) {
        String targetFilePath = Helper.getTempVideoPath();
        Helper.log("video path:" + targetFilePath);
        String thumbnailPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
        fileItem.setThumbnailPath(thumbnailPath);
        setVideoSelectResult(fileItem);
    }

    /**
     * Creates the progress dialog only when none exists. Cancelling the dialog stops compression
     * and clears the field, so the next run builds a fresh dialog.
     */
    private synchronized void startCompressVideo(final FileItem fileItem) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    compressionUtil.exit(SelectPhotoActivity.this);
                    mProgressDialog = null;
                }
            });
            // The title starts at 0, and onProgress rewrites it with each progress value while the
            // dialog is showing.
            mProgressDialog.setTitle(String.format(getString(R.string.compressing), 0));
            mProgressDialog.show();
        }
        String targetFilePath = Helper.getTempVideoPath();
        Helper.log("video path:" + targetFilePath);
        String thumbnailPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
        fileItem.setThumbnailPath(thumbnailPath);
        // Output goes to a new temp video path, and the source file is left as it is.
        compressionUtil = new VideoCompressionUtil(this, fileItem.getPath(), targetFilePath, new VideoCompressionUtil.VideoCompressionListener() {
            @Override
            public void onProgress(int progress) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setTitle(String.format(getString(R.string.compressing), progress));
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String sourceVideoPath, String targetVideoPath) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // On success the item's path is swapped to the compressed file, and the thumbnail
                // taken from the original is kept.
                fileItem.setPath(targetVideoPath);
                setVideoSelectResult(fileItem);
            }

            @Override
            public void onFailed() {
                Helper.log(" Compression Error");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // On failure the item is still returned, with its original uncompressed path.
                setVideoSelectResult(fileItem);
            }
        });
        compressionUtil.compress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<FileItem> itemList = new ArrayList<>();
                FileItem mFileItem = new FileItem();
                // The captured photo file doubles as its own thumbnail.
                mFileItem.setPath(tempPath);
                mFileItem.setThumbnailPath(tempPath);
                itemList.add(mFileItem);
                setImageSelectResult(itemList);
            }
        } else if (requestCode == VIDEO_CAPTURE_CODE) {
            // Sent whatever the result code is, so it also follows a cancelled recording.
            Intent recording = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
            sendBroadcast(recording);
            if (resultCode == RESULT_OK) {
                FileItem mFileItem = new FileItem();
                mFileItem.setPath(tempPath);
                // This one device model skips compression and returns the recording as it was
                // recorded.
                if (Build.MODEL.equals("LON-AL00")) {
                    skipVideoCompress(mFileItem);
                } else {
                    startCompressVideo(mFileItem);
                }
            }
        }
    }

    private void setVideoSelectResult(FileItem item) {
        Intent intent = new Intent();
        intent.putExtra(SELECT_VIDEO, item);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setImageSelectResult(ArrayList<FileItem> list) {
        Intent intent = new Intent();
        // The caller reads the list under SELECT_IMAGES; a single captured photo also comes back
        // this way.
        intent.putParcelableArrayListExtra(SELECT_IMAGES, list);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // videoMaxDuration is not saved here; onCreate reads it from the intent again.
        outState.putInt(MAX_NUMBER, maxNumber);
        outState.putInt(SELECT_TYPE, selectType);
        // tempPath is saved because the activity may be recreated while the camera app is in
        // front, and onActivityResult still needs the file path afterwards.
        outState.putString("tempPath", tempPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These defaults match the ones used in onCreate.
        maxNumber = savedInstanceState.getInt(MAX_NUMBER, 1);
        selectType = savedInstanceState.getInt(SELECT_TYPE, SelectType.IMAGE.value);
        tempPath = savedInstanceState.getString("tempPath");
    }

    @Override
    public void onBackPressed() {
        // More than one entry means the file grid sits above the folder list, so back returns to
        // the list. With one entry the folder list is showing, and back cancels the whole picker.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher match the request code and call the capture handler, the denied
        // handler or the never-ask handler.
        SelectPhotoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shown when the system says a rationale is due. Confirming asks the system again through
     * request.proceed, and dismissing runs request.cancel, which ends in
     * checkCameraPermissionDenied.
     */
    @OnShowRationale({Manifest.permission.CAMERA})
    void checkCameraPermissionTips(final PermissionRequest request) {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_camera), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                request.proceed();
            }

            @Override
            public void onClearClick() {
                request.cancel();
            }
        });
    }


    /**
     * A plain denial needs no action, and the picker stays open.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA})
    void checkCameraPermissionDenied() {

    }

    /**
     * Called when the permission is refused and no rationale is due. Confirming the dialog opens
     * the app's permission settings, and dismissing it does nothing.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA})
    void checkCameraPermissionNeverDenied() {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_camera), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(SelectPhotoActivity.this);
            }

            @Override
            public void onClearClick() {

            }
        });
    }
}
