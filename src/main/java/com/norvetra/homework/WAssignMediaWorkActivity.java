/*
 * Lets a user compose a homework assignment from text, recorded audio, photos and videos, then
 * uploads it all in one multipart post. It first fetches a scene configuration from the server.
 * Until that arrives, the editing area and the function bar stay hidden; once it does, resetLayout
 * applies the scene's audio length, item limits and text length. The function bar and the item
 * view call back into this activity, which keeps its own image, video and audio lists for limit
 * checks and passes picker and editor results back to the item view. The send button reads the
 * item view's current value, builds the upload, and on success broadcasts a notice and finishes,
 * while a screen wake lock is held between onResume and onPause.
 */
package com.norvetra.homework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.MediaWorkParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation pairs with WAssignMediaWorkActivityPermissionsDispatcher, which calls the four
 * annotated microphone methods below, so those methods stay package-private rather than private.
 */
@RuntimePermissions
public class WAssignMediaWorkActivity extends BaseActivity implements MediaWorkFunLayout.IWFunctionLayoutListener,
        MediaWorkItemView.IMediaWorkViewListener {
    /**
     * Request codes for startActivityForResult, routed in onActivityResult. SELECT_PHOTO_FIRST is
     * handled like SELECT_PHOTO, except that a cancel on it closes this screen.
     */
    private static final int SELECT_PHOTO_FIRST = 10;
    private static final int SELECT_PHOTO = 11;
    private static final int EDIT_PHOTO = 12;
    private static final int SELECT_VIDEO = 13;
    private static final int PLAY_VIDEO = 14;
    /**
     * Keys shared by openAssignHomework, onCreate and the saved-state methods, so all of them must
     * use the same names.
     */
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";

    private TopBar mTopBar;

    private MediaWorkItemView mediaWorkView;

    private MediaWorkFunLayout funLayout;
    /**
     * Null until the scene request succeeds. resetLayout, startLoadAnimation and checkEditContent
     * branch on it, and the limit checks in startRecord, onClickVideo and selectPhoto dereference
     * it without a check.
     */
    private MediaWorkScene mediaWorkScene;
    /**
     * Never reassigned, so it stays true. It is passed to mediaWorkView.configLayout and makes
     * image taps open the editor instead of the read-only browser.
     */
    private boolean editorEnable = true;

    private String itemID;
    private int itemType;

    /**
     * Activity-side copies used to count the slots left against the scene limits, kept current by
     * picker, editor, recorder and delete callbacks; requestAddMediaWork reads its lists from
     * mediaWorkView instead.
     */
    private ArrayList<BaseImage> imageList;
    private List<DynamicVideo> videoList;
    private List<AudioItem> audioList;

    /**
     * Used as the tag of the wake lock.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Reached only through the dispatcher, either at once when RECORD_AUDIO is already held or
     * after the user grants it.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void microphonePermission() {
        startRecord();
    }

    /**
     * The dispatcher matches its own request code and then calls microphonePermission,
     * microphonePermissionNeverDenied or microphonePermissionDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WAssignMediaWorkActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shown when the system reports that a rationale is due. Confirming calls request.proceed,
     * which opens the system prompt; the other button calls request.cancel, which ends in
     * microphonePermissionDenied.
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void microphonePermissionTips(final PermissionRequest request) {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {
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
     * A plain refusal does nothing, so recording just does not start.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void microphonePermissionDenied() {

    }

    /**
     * Reached when the system will no longer prompt, so the dialog's confirm button sends the user
     * to the app's permission settings instead.
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void microphonePermissionNeverDenied() {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(WAssignMediaWorkActivity.this);
            }

            @Override
            public void onClearClick() {

            }
        });
    }

    /**
     * Item ID and type travel on to the upload parameters and the success notice, so callers must
     * pass the assignment target here.
     */
    public static void openAssignHomework(Context context, String itemID, int itemType) {
        Intent intent = new Intent(context, WAssignMediaWorkActivity.class);
        intent.putExtra(ITEM_ID, itemID);
        intent.putExtra(ITEM_TYPE, itemType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_assign_mediawork);
        itemID = getIntent().getStringExtra(ITEM_ID);
        // Defaults to 0 when the extra is absent.
        itemType = getIntent().getIntExtra(ITEM_TYPE, 0);

        initTopBar();
        mediaWorkView = (MediaWorkItemView) findViewById(R.id.media_work_view);
        funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);
        funLayout.setFunLayoutListener(this);
        mediaWorkView.setOnClickMediaListener(this);

        imageList = new ArrayList<>();
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();

        // No scene has loaded yet, so this call hides the content area and the function bar.
        resetLayout();
    }

    @Override
    protected void startLoadAnimation() {
        // The request is skipped once a scene has loaded, so a later call does not fetch it again.
        if (mediaWorkScene == null) {
            requestMediaScene();
        }
    }

    @Override
    protected void main() {

    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setTitle(getString(R.string.w_assign_homework));
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                // Routing through onBackPressed makes the top-left button show the same discard
                // prompt when content is unsent.
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                requestAddMediaWork();
            }
        });

    }

    /**
     * Scene null hides both areas. Otherwise it labels the right button as send and turns on each
     * media button only when the scene's maximum for that kind is above zero; for example, an
     * audio maximum of 0 passes false for audio.
     */
    private void resetLayout() {
        View contentLayout = findViewById(R.id.content_layout);
        if (mediaWorkScene == null) {
            funLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            mTopBar.setRightBtnText(getString(R.string.jx_chat_send));
            funLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);

            funLayout.configLayout(mediaWorkScene.getAudioDuration(),
                    mediaWorkScene.getAudioMaxNum() > 0, mediaWorkScene.getImageMaxNum() > 0,
                    mediaWorkScene.getVideoMaxNum() > 0);
            mediaWorkView.configLayout(editorEnable, true, mediaWorkScene.getTextMaxLength());
            mediaWorkView.setAvatar(getPerson().getAvatar());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Item ID and type are the only state saved; media picked so far is not written to the
        // bundle.
        outState.putString(ITEM_ID, itemID);
        outState.putInt(ITEM_TYPE, itemType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        itemID = savedInstanceState.getString(ITEM_ID);
        itemType = savedInstanceState.getInt(ITEM_TYPE, 0);
    }

    /**
     * Sends only the account key. On failure a toast is the only outcome, and the layout stays
     * hidden.
     */
    private void requestMediaScene() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", application.getKey());
        IhimeeClient.get(this, "https://api.homework.example/api/getMediaWorkScene.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                mediaSceneHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(WAssignMediaWorkActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void mediaSceneHttpSuccess(JSONObject jsonObject) {
        mediaWorkScene = MediaWorkParse.parseWorkScene(jsonObject);
        // ParseJSON.baseModel decides whether the parsed response counts as valid; only then is
        // the layout shown.
        if (ParseJSON.baseModel(this, mediaWorkScene)) {
            resetLayout();
        }
    }

    /**
     * Nothing is sent unless checkEditContent finds text or at least one media item. The three
     * lists below are locals taken from the item view's value, and they shadow the fields of the
     * same names.
     */
    private void requestAddMediaWork() {
        if (checkEditContent()) {
            MediaWorkItem mMediaWorkItem = mediaWorkView.getItemValue();

            String desc = mMediaWorkItem.getDesc();
            String createTime = mMediaWorkItem.getCreateTime();
            List<AudioItem> audioList = mMediaWorkItem.getAudioList();
            List<BaseImage> imageList = mMediaWorkItem.getImageList();
            List<DynamicVideo> videoList = mMediaWorkItem.getVideoList();

            IhimeeHttpParams params = new IhimeeHttpParams();
            params.put("Key", application.getKey());
            params.put("ItemId", itemID);
            params.put("Type", itemType);
            params.put("Desc", desc);
            params.put("Date", createTime);

            // Fields are numbered from 1, as AudioFile1 and AudioDuration1. The counter moves only
            // after both puts succeed, so a file that throws FileNotFoundException is skipped and
            // the files after it keep consecutive numbers.
            int audioNum = 1;
            params.put("AudioNum", audioList.size());
            for (int i = 0; i < audioList.size(); i++) {
                AudioItem mAudioItem = audioList.get(i);
                try {
                    params.put("AudioFile" + audioNum, new File(mAudioItem.getPlayPath()));
                    params.put("AudioDuration" + audioNum, mAudioItem.getDuration());
                    audioNum++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Each image is scaled from its big-image path into the path given by
            // Helper.getImagePath, and that output file is what gets uploaded. Any exception skips
            // the image without moving the counter.
            int imageNum = 1;
            params.put("ImageNum", imageList.size());
            for (int i = 0; i < imageList.size(); i++) {
                BaseImage baseImage = imageList.get(i);
                try {
                    String imagePath = Helper.getImagePath(baseImage.getBigImage());
                    ScalePhoto.scalePhoto(baseImage.getBigImage(), imagePath);
                    params.put("ImageFile" + imageNum, new File(imagePath));
                    imageNum++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each video sends its file, thumbnail and duration under the same index, for example
            // VideoFile1, VideoThum1 and VideoDuration1.
            int videoNum = 1;
            params.put("VideoNum", videoList.size());
            for (int i = 0; i < videoList.size(); i++) {
                DynamicVideo mDynamicVideo = videoList.get(i);
                try {
                    params.put("VideoFile" + videoNum, new File(mDynamicVideo.getPath()));
                    params.put("VideoThum" + videoNum, new File(mDynamicVideo.getThumbPath()));
                    params.put("VideoDuration" + videoNum, mDynamicVideo.getDuration());
                    videoNum++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The dialog starts at 0%, onProgress rewrites it with each percent, and onFinish
            // removes it after either success or failure.
            showCustomDialog(getString(R.string.upload_image_now) + " 0%");
            IhimeeClient.post(this, "https://api.homework.example/api/AssignMediaWork.ashx", params, new RequestInterface() {
                @Override
                public void onProgress(int percent) {
                    super.onProgress(percent);
                    showCustomDialog(getString(R.string.upload_image_now) + percent + "%");
                }

                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    super.onSuccess(statusCode, jsonObject);
                    addMediaWorkHttpSuccess(jsonObject);
                }

                @Override
                public void onFailure(String errorResponse) {
                    super.onFailure(errorResponse);
                    Helper.toast(WAssignMediaWorkActivity.this, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    removeCustomDialog();
                }
            });
        }
    }

    /**
     * Only a response that ParseJSON.baseModel accepts sends the CREATE_HOMEWORK_SUCCESS notice
     * with the item type and ID and then closes this screen.
     */
    private void addMediaWorkHttpSuccess(JSONObject jsonObject) {
        BaseModel mBaseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(this, mBaseModel)) {
            Intent intent = new Intent(NoticeAction.CREATE_HOMEWORK_SUCCESS);
            intent.putExtra("homework_item_type", itemType);
            intent.putExtra("homework_item_id", itemID);
            NoticeManageCenter.getInstance().sendNotice(intent);

            finish();
        }
    }

    @Override
    public void onClickImage() {
        selectPhoto(SELECT_PHOTO);
    }

    /**
     * Always returns false. Recording starts later through the dispatcher, microphonePermission
     * and startRecord.
     */
    @Override
    public boolean onClickRecord() {
        WAssignMediaWorkActivityPermissionsDispatcher.microphonePermissionWithCheck(this);
        return false;
    }

    private void startRecord() {
        // Slots left = maximum minus recorded count; with a maximum of 3 and 3 recordings this
        // gives 0, so the limit toast shows instead.
        if (mediaWorkScene.getAudioMaxNum() - audioList.size() > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    @Override
    public void onRecordSuccess(String filePath, int time) {
        AudioItem audioItem = new AudioItem();
        audioItem.setDuration(time);
        audioItem.setPlayPath(filePath);
        // The item goes into both the local count list and the view, which keeps the two in step.
        audioList.add(audioItem);
        mediaWorkView.addAudioItem(audioItem);
    }

    @Override
    public void onClickVideo() {
        // Same slot check as audio. The picker gets no count here, only the scene's maximum
        // duration, and selectVideoResult reads one video back.
        if (mediaWorkScene.getVideoMaxNum() - videoList.size() > 0) {
            selectVideo(SELECT_VIDEO);
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    @Override
    public void onAudioItemDelete(AudioItem mAudioItem) {
        // Removes the item from the count list and deletes the recorded file from storage.
        audioList.remove(mAudioItem);
        FileManager.getInstance().deleteFile(mAudioItem.getPlayPath());
    }

    @Override
    public void onClickImageItem(boolean editable, int position, ArrayList<BaseImage> mImageList) {
        // The editable argument is not used; editorEnable alone picks editor or browser.
        if (editorEnable) {
            editPhoto(position);
        } else {
            browsePhoto(position, mImageList);
        }
    }

    @Override
    public void onClickVideoItem(DynamicVideo videoItem) {
        // Stops any audio and broadcasts MUSIC_TEMP_PLAY before playback. The PLAY_VIDEO result
        // then sends the matching FINISH broadcast.
        stopAudioPlay();
        Bundle extras = new Bundle();
        extras.putString("VideoPath", videoItem.getPath());
        extras.putString("videoTitle", "");
        IntentUtil.start_activity(this, VideoPlayActivity.class, PLAY_VIDEO, extras);
    }

    @Override
    public void onVideoItemDelete(DynamicVideo videoItem) {
        // Only the count list changes; no file is deleted.
        videoList.remove(videoItem);
    }

    private void selectPhoto(int requestCode) {
        // The slots left become the picker's limit; with a limit of 9 and 4 already picked, up to
        // 5 more can be chosen. Only an exact 0 shows the toast.
        int remain = mediaWorkScene.getImageMaxNum() - imageList.size();
        if (remain == 0) {
            Helper.toast(this, getString(R.string.album_select_limit));
        } else {
            Intent intent = new Intent();
            intent.putExtra(SelectPhotoActivity.MAX_NUMBER, remain);
            intent.setClass(this, SelectPhotoActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
        // A cancel on SELECT_PHOTO_FIRST sets RESULT_CANCELED and closes the screen, while a
        // cancel on SELECT_PHOTO does nothing. On OK, each picked path becomes both the small and
        // the big image, and the whole list is pushed to the view.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == SELECT_PHOTO_FIRST) {
            clearResult();
        } else if (resultCode == Activity.RESULT_OK) {
            ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
            for (FileItem item : mFileList) {
                BaseImage imageItem = new BaseImage();
                imageItem.setSmallImage(item.getPath());
                imageItem.setBigImage(item.getPath());
                imageList.add(imageItem);
            }
            mediaWorkView.setImageValues(imageList);
        }
    }

    private void selectVideo(int requestCode) {
        // Opens the shared picker in video mode, capped by the scene's video duration.
        int maxDuration = mediaWorkScene.getVideoDuration();
        Intent intent = new Intent();
        intent.putExtra(SelectPhotoActivity.SELECT_TYPE, SelectType.VIDEO.value);
        intent.putExtra(SelectPhotoActivity.VIDEO_MAX_DURATION, maxDuration);
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            FileItem fileItem = data.getParcelableExtra(SelectPhotoActivity.SELECT_VIDEO);
            DynamicVideo videoItem = new DynamicVideo();
            // Duration is not set here, so the upload sends whatever DynamicVideo holds by
            // default.
            videoItem.setThumbPath(fileItem.getThumbnailPath());
            videoItem.setPath(fileItem.getPath());
            videoList.add(videoItem);
            mediaWorkView.addVideoItem(videoItem);
        }
    }

    private void clearResult() {
        this.setResult(RESULT_CANCELED);
        finish();
    }

    private void browsePhoto(int position, ArrayList<BaseImage> mImageList) {
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, mImageList);
        intent.putExtra(BaseBrowseActivity.POSITION, position);
        startActivity(intent);
    }

    private void editPhoto(int position) {
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, imageList);
        intent.putExtra(BaseBrowseActivity.POSITION, position);
        startActivityForResult(intent, EDIT_PHOTO);
    }

    /**
     * The editor returns the full list, which replaces the contents of the same imageList object,
     * so deletions made in the editor also free slots.
     */
    private void editPhotoFinish(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            imageList.clear();
            ArrayList<BaseImage> tempList = data.getParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST);
            imageList.addAll(tempList);
            mediaWorkView.setImageValues(imageList);
        }
    }

    @Override
    protected boolean onDialogBackPressed() {
        // Dismissing the progress dialog with back cancels the requests started with this context.
        IhimeeClient.cancel(this);
        return super.onDialogBackPressed();
    }

    /**
     * True only when a scene has loaded and there is non-empty text or at least one audio, image
     * or video item.
     */
    private boolean checkEditContent() {
        if (mediaWorkScene != null) {
            MediaWorkItem mMediaWorkItem = mediaWorkView.getItemValue();
            if (!TextUtils.isEmpty(mMediaWorkItem.getDesc())
                    || mMediaWorkItem.getAudioList().size() > 0
                    || mMediaWorkItem.getImageList().size() > 0
                    || mMediaWorkItem.getVideoList().size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (checkEditContent()) {
            // Confirming calls finish directly, which skips super.onBackPressed.
            DialogUtil.showSureDialog(this, getString(R.string.w_lose_mediawork), new DialogUtil.AlertDialogListener() {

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

    private void stopAudioPlay() {
        // Sends a broadcast before stopping VoicePlayerManager.
        Intent mMusicTempPlay = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY");
        this.sendBroadcast(mMusicTempPlay);
        VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
        songPlayer.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECT_PHOTO_FIRST:
            case SELECT_PHOTO:
                selectPhotoFinish(requestCode, resultCode, data);
                break;
            case EDIT_PHOTO:
                editPhotoFinish(resultCode, data);
                break;
            case SELECT_VIDEO:
                selectVideoResult(resultCode, data);
                break;
            case PLAY_VIDEO:
                // Pairs with the MUSIC_TEMP_PLAY broadcast sent in onClickVideoItem before the
                // player opened.
                Intent mMusicTempPlayFinish = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
                sendBroadcast(mMusicTempPlayFinish);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests for this context and stops voice playback as the screen is torn
        // down.
        IhimeeClient.cancel(this);
        VoicePlayerManager.getInstance().stop();
    }


    /**
     * Non-null only between acquire and release. Each onResume/onPause pair creates, takes and
     * drops one lock.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    // Keeps the screen on while this screen is in the foreground
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    /**
     * Clearing the field after release makes the next acquireWakeLock create a new lock, so each
     * acquire gets exactly one release.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
