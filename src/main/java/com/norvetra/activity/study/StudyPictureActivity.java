/*
 * Plays a picture book as a slideshow synced to one audio track, and lets the user record their
 * own reading, save it, and upload it for sharing. Each PictureItem's duration is the audio offset
 * where its page starts. startTimer turns the gap to the next page into a countdown on
 * mChronometer, and the countdown's finish handler turns the page. currentState, changed only
 * through resetMenu and stopRecord, picks how playback, the countdown and page changes behave.
 * Sharing reads the share URL from the bundle or the local cache, or else checks the server,
 * uploads the book with its audio and pictures, and then opens the share dialog.
 */
package com.norvetra.activity.study;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureBundle;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.CachePictureBookManager;
import com.norvetra.util.view.FlowIndicator;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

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
 * The dispatcher class for this activity wraps the RECORD_AUDIO check. The record button goes
 * through it, so onClickRecord runs only once the permission is granted.
 */
@RuntimePermissions
public class StudyPictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Runs only when RECORD_AUDIO is granted, either at once or after the user accepts the system
     * prompt. It then either starts or stops a recording.
     */
    @NeedsPermission(value = Manifest.permission.RECORD_AUDIO)
    void microphonePermission() {
        onClickRecord();
    }

    /**
     * Forwards the system's permission answer to the dispatcher, which then calls
     * microphonePermission or one of the denial handlers below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StudyPictureActivityPermissionsDispatcher.onRequestPermissionsResult(StudyPictureActivity.this, requestCode,
                grantResults);
    }

    /**
     * Shows the app's own explanation before the system prompt. Confirming resumes the pending
     * request and dismissing cancels it, so the system dialog appears only after the user agrees
     * here.
     */
    @OnShowRationale(value = Manifest.permission.RECORD_AUDIO)
    void microphonePermissionTips(final PermissionRequest request) {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_record),
                new DialogUtil.AlertDialogListener() {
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

    @OnPermissionDenied(value = Manifest.permission.RECORD_AUDIO)
    void microphonePermissionDenied() {
    }

    /**
     * Once the user has blocked the prompt for good, the only way to grant the permission is the
     * app's system settings page, which the confirm button opens.
     */
    @OnNeverAskAgain(value = Manifest.permission.RECORD_AUDIO)
    void microphonePermissionNeverDenied() {

        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_record),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtil.openPermissionSettings(StudyPictureActivity.this);
                    }

                    @Override
                    public void onClearClick() {

                    }
                });
    }


    private String TAG = "StudyPictureActivity";
    /**
     * Key for the PictureBundle in the launch intent, in the saved instance state and in the
     * result intent sent back to the caller.
     */
    private static final String PICTURE_TAG = "PictureItem";
    //bundle传参
    private PictureBundle pictureBundle;
    /**
     * Request code for the preview launched by startCachePicture. onActivityResult matches on it
     * to pick up a share URL returned from the preview.
     */
    private static final int PREVIEW_UPLOAD = 101;

    /**
     * SHOW_ALL is the idle state. The other values name the active mode, and resetMenu switches
     * between idle and a mode, so only one mode can run at a time.
     */
    private enum PlayType {HEAR, READ_AFTER, RECORD, READ, SHOW_ALL}

    /**
     * Path of the book's own audio, which playback uses. Uploads use it too, unless a recording
     * exists.
     */
    private String filepath; //音频地址
    private PlayType currentState = PlayType.SHOW_ALL; //播放的状态 默认全部显示

    /**
     * Drives the per-page countdown. Its finish callback, mOnChronometerListener, turns pages or
     * ends the session.
     */
    private Chronometer mChronometer = new Chronometer();
    private TableLayout menuLayout; //底部按钮列表

    //计时View 语音播放View
    private TextView textViewTime, textViewHear, textViewReadafter, textViewRecord, textViewRead, textViewAuto;
    private ImageView btnHear, btnReadafter, btnRecord, btnRead, btnAuto;
    private TextView descView;
    private FlowIndicator pointView;
    private ViewPager mPager; //pageView
    private SongPlayer songPlayer;

    private AudioRecord audioRecord;
    /**
     * Length of the current audio in milliseconds. LoadAudioTask sets it for the book, and a
     * successful recording replaces it with the recording's length. startTimer uses it to size the
     * last page.
     */
    private int audioDuration = 0; //音频播放时间 记录文件播放时间 和 上传时长
    /**
     * The book's pages in display order. Each item's duration is the audio offset where that page
     * begins, so the values must rise from page to page.
     */
    private List<PictureItem> imageContent;
    /**
     * Timing labels collected while recording, with one entry per page reached. The list index
     * matches the pager position.
     */
    private ArrayList<PictureItem> recordContentList;
    /**
     * The latest finished recording. It is null before any recording, after an error, and after
     * the user deletes it in the save dialog.
     */
    private CPictureBook mRecordPictureBook;
    /**
     * True means the countdown turns pages on its own and the screen is kept on. False means the
     * user turns pages by hand.
     */
    private boolean autoPlay = true;
    private TopBar mTopBar;

    /**
     * Setup order matters. The bundle, the audio path and the content list must be set before the
     * init calls that read them. initListener connects the shared SongPlayer to this screen's
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_picture_layout);
        // Announces that this screen is about to play audio. onDestroy sends the matching finish
        // broadcast.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        // The launch intent must carry a PictureBundle under PICTURE_TAG, because every later step
        // reads pictureBundle without a null check.
        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);
        filepath = pictureBundle.getAudioUrl();
        songPlayer = SongPlayer.getInstance();
        recordContentList = new ArrayList<>();
        imageContent = pictureBundle.getContent();
        initTopbar();
        initViewPager();
        initButtonView();
        initListener();
    }

    /**
     * Measures the audio length in the background before any playback can be sized. An empty path
     * is turned into an exception here so that it reaches the same toast as any other launch
     * failure.
     */
    @Override
    protected void main() {
        try {
            Helper.log("StudyPicture filePath:" + filepath);
            long startTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(filepath)) {
                throw new FileNotFoundException("File Not Found");
            }

            // execute returns at once. The log on the next line therefore times only the launch of
            // the task, and audioDuration still holds its earlier value.
            new LoadAudioTask(this, filepath).execute();
            Helper.log("StudyPicture time " + (System.currentTimeMillis() - startTime) + ", audioDuration:" + audioDuration);
        } catch (Exception e) {
            Helper.toast(this, "语音文件不存在");
        }
    }

    /**
     * SongPlayer comes from getInstance and keeps a single callback. Calling initListener on each
     * resume points it back at this screen after other screens have used it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        initListener();
    }


    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }


    //手机锁屏是处理
    PowerManager.WakeLock wakeLock = null;

    /**
     * A lock is taken only when none is held and auto-play is on. A screen-bright lock keeps the
     * display on while pages turn by themselves. onPause and turning auto-play off release it.
     */
    private void acquireWakeLock() {
        if (wakeLock == null && autoPlay) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        // Nulling the field after release lets acquireWakeLock create a new lock on the next
        // resume.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * The share button on the right is shown only when recording is disabled, which is the case
     * for the preview opened by startCachePicture.
     */
    private void initTopbar() {
        mTopBar = (TopBar) findViewById(R.id.study_draw_topbar);
        mTopBar.setTitle(pictureBundle.getName());
        mTopBar.setRightVisible(!pictureBundle.isShowRecord());
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                startShareAction();
            }
        });
    }

    /**
     * Builds one full-size ImageView per page, fitted to the center, and clears the image memory
     * cache first, before loading pages. The content list must not be empty, since initPoint(0)
     * reads item 0.
     */
    private void initViewPager() {

        CustomImageLoader.getInstance().releaseMemoryCache();
        menuLayout = (TableLayout) findViewById(R.id.study_draw_menu);
        descView = (TextView) findViewById(R.id.desc_view);
        mPager = (ViewPager) findViewById(R.id.picture_pager);
        pointView = (FlowIndicator) findViewById(R.id.picture_point);
        pointView.setCount(imageContent.size());
        ArrayList<View> mViews = new ArrayList<View>();
        DisplayImageOptions.Builder builder = CustomImageLoader.getInstance()
                .getBuilder(CustomImageLoader.CustomImageType.DEFAULT);
        for (int i = 0; i < imageContent.size(); i++) {
            PictureItem item = imageContent.get(i);
            ImageView icon = new ImageView(this);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams
                    .MATCH_PARENT);
            icon.setLayoutParams(mParams);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Helper.log("photo:" + item.getPhoto());
            CustomImageLoader.getInstance().downLoad(item.getPhoto(), icon, builder, null);
            mViews.add(icon);
        }
        mPager.addOnPageChangeListener(this);
        // Tapping any page shows or hides the top bar and the button menu through toggleMenu.
        mPager.setAdapter(new MyPagerAdapter(mViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        }));
        mPager.setCurrentItem(0);
        initPoint(0);
    }

    /**
     * Without recording, audioRecord is never assigned and stays null. That is why onLowMemory and
     * onDestroy check it before cancelling.
     */
    private void initButtonView() {
        textViewTime = (TextView) findViewById(R.id.picture_time_text);
        textViewHear = (TextView) findViewById(R.id.study_hear_text);
        textViewReadafter = (TextView) findViewById(R.id.study_read_after_text);
        textViewRecord = (TextView) findViewById(R.id.study_record_text);
        textViewRead = (TextView) findViewById(R.id.study_read_text);
        textViewAuto = (TextView) findViewById(R.id.study_auto_text);
        btnHear = (ImageView) findViewById(R.id.study_hear_btn);
        btnReadafter = (ImageView) findViewById(R.id.study_read_after_btn);
        btnRecord = (ImageView) findViewById(R.id.study_record_btn);
        btnRead = (ImageView) findViewById(R.id.study_read_btn);
        btnAuto = (ImageView) findViewById(R.id.study_auto_btn);

        btnHear.setOnClickListener(this);
        btnReadafter.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnAuto.setOnClickListener(this);
        mChronometer.setOnChronometerListener(mOnChronometerListener);
        if (pictureBundle.isShowRecord()) {
            audioRecord = AudioRecord.getInstance();
            initButtonState(View.VISIBLE);
        } else {
            initButtonState(View.INVISIBLE);
        }
    }

    /**
     * Only the read-after, record and read controls depend on the recording flag. Hear and auto
     * stay visible in every case.
     */
    private void initButtonState(int visibility) {
        btnReadafter.setVisibility(visibility);
        btnRecord.setVisibility(visibility);
        btnRead.setVisibility(visibility);

        textViewReadafter.setVisibility(visibility);
        textViewRecord.setVisibility(visibility);
        textViewRead.setVisibility(visibility);
    }

    private SongPlayCallBack mSongPlayCallBack;

    /**
     * The callback is created once and kept in a field, so repeated calls from onResume
     * re-register the same object.
     */
    private void initListener() {
        if (mSongPlayCallBack == null) {
            mSongPlayCallBack = new SongPlayCallBack() {
                @Override
                public void setProgress(int currentSecond, int duration) {
                    Helper.log("autoPlayCheck:" + songPlayer.getPosition() + ", " + currentSecond);
                    int currentPos = mPager.getCurrentItem();
                    // The last page has no next start to stop at. There the audio runs to its end.
                    if (currentPos != imageContent.size() - 1) {
                        PictureItem nextItem = imageContent.get(currentPos + 1);
                        if (currentSecond >= nextItem.getDuration()) {
                            if (currentState == PlayType.READ_AFTER) {
                                songPlayer.pause();
                            }
                        }

                    }
                }

                @Override
                public void onError() {
                    super.onError();
                    playEnd("PlayError");
                    Helper.toast(StudyPictureActivity.this, "PlayError");
                }

                // When the track finishes, the session ends with the success message. This can
                // happen on the last page before the countdown's own finish.
                @Override
                public void onComplete() {
                    super.onComplete();
                    playEnd(getString(R.string.study_play_sccess));
                }

            };
        }

        songPlayer.setPlayCallBack(mSongPlayCallBack);
    }


    /**
     * Hear, read-after and read toggle the same way. resetMenu either enters the mode or drops
     * back to SHOW_ALL, and the state it leaves behind decides between stopping and starting.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.study_hear_btn: //如果正在播放 暂停、播放、停止
                resetMenu(PlayType.HEAR);
                if (currentState == PlayType.SHOW_ALL) {
                    stopPlay();
                } else {
                    initPlay();
                }
                break;
            case R.id.study_read_after_btn: //如果正在播放 暂停、播放、停止
                resetMenu(PlayType.READ_AFTER);
                if (currentState == PlayType.SHOW_ALL) {
                    stopPlay();
                } else {
                    initPlay();
                }
                break;
            case R.id.study_record_btn: //录音功能
                // Recording is started only through the permission check, which calls
                // onClickRecord once the microphone is allowed.
                StudyPictureActivityPermissionsDispatcher.microphonePermissionWithCheck(this);
                break;
            case R.id.study_read_btn: //如果正在播放 暂停、播放、停止
                resetMenu(PlayType.READ);
                if (currentState == PlayType.SHOW_ALL) {
                    stopPlay();
                } else {
                    initPlay();
                }
                break;
            case R.id.study_auto_btn: //如果正在播放 暂停、播放、停止
                // Turning auto-play off only stops the automatic page turns. The countdown keeps
                // running, and its finish handler then pauses audio and asks for a manual page
                // turn.
                if (autoPlay) {
                    autoPlay = false;
                    releaseWakeLock();
                    Helper.toast(this, R.string.hand_page_up);
                    textViewAuto.setText(R.string.hand_page_up);
                    btnAuto.setImageResource(R.drawable.study_draw_hand_normal);
                } else {
                    // resumePlay runs while autoPlay is still false. As a result, the page change
                    // it may trigger is always treated as seekable in onPageSelected.
                    resumePlay();
                    autoPlay = true;
                    acquireWakeLock();
                    Helper.toast(this, R.string.auto_page_up);
                    textViewAuto.setText(R.string.auto_page_up);
                    btnAuto.setImageResource(R.drawable.study_draw_auto_normal);
                }
                break;
            default:
                break;
        }
    }


    /**
     * One button both starts and stops a recording. In SHOW_ALL it enters RECORD and starts the
     * recorder. In any other state it goes through cancelRecord.
     */
    private void onClickRecord() {
        if (currentState == PlayType.SHOW_ALL) {
            resetMenu(PlayType.RECORD);
            record();
        } else {
            cancelRecord();
        }
    }

    /**
     * 开始播放按钮
     */
    private void initPlay() {
        mPager.removeOnPageChangeListener(this);
        initPoint(0);
        if (currentState == PlayType.READ) {
            mPager.setCurrentItem(0);
            mPager.addOnPageChangeListener(this);
            startTimer();
        } else {
            mPager.setCurrentItem(0);
            mPager.addOnPageChangeListener(this);
            songPlayer.setAudioPath(filepath);
            songPlayer.play();
            startTimer();
        }
    }

    /**
     * The countdown covers the current page's audio slice: the next page's start minus this page's
     * start, or the total length minus this start on the last page. Example: starts at 0, 4000 and
     * 9000 with audioDuration 12000 give 4000, 5000 and 3000. Read-after doubles the slice, so
     * 5000 becomes 10000, to leave time for repeating.
     */
    private void startTimer() {
        int timeDuration;
        int currentPos = mPager.getCurrentItem();
        int currentSumTime;
        if (currentPos == imageContent.size() - 1) {
            currentSumTime = imageContent.get(currentPos).getDuration();
            timeDuration = (audioDuration - currentSumTime);
        } else {
            currentSumTime = imageContent.get(currentPos).getDuration();
            int nextTime = imageContent.get(currentPos + 1).getDuration();
            timeDuration = nextTime - currentSumTime;
        }
        Helper.log(TAG, "倒计时 Start ：" + timeDuration + ", autoPlay:" + autoPlay + " , fun: " + currentState.toString());
        if (currentState == PlayType.RECORD) {
            // The second argument passes the page's start offset to the chronometer.
            // onPageSelected later reads it back through getPictureTime.
            mChronometer.start(timeDuration, currentSumTime);
        } else if (currentState == PlayType.READ_AFTER) {
            mChronometer.start(timeDuration * 2, currentSumTime);
        } else {
            mChronometer.start(timeDuration, currentSumTime);
        }
    }

    /**
     * 继续播放
     */
    private void resumePlay() {
        if (currentState == PlayType.HEAR || currentState == PlayType.READ || currentState == PlayType.READ_AFTER) {
            boolean hasNext = mPager.getCurrentItem() < imageContent.size() - 1;
            if (!songPlayer.getPlayerState() && hasNext) {
                int currentItem = mPager.getCurrentItem();
                Helper.log(TAG, "currentItemPos:" + currentItem);
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Each recording starts with no labels and no saved book, so a new take never mixes with an
     * earlier one.
     */
    private void record() {
        recordContentList.clear();
        mRecordPictureBook = null;
        audioRecord.start(audioRecordCallBack, -1);
    }

    /**
     * 录音结束数据保存更新
     */
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {

        // Bundles the new audio file with the collected page labels and the source book's name and
        // id. The share URL is empty until an upload fills it. The recording's length is then read
        // into audioDuration, so later timing uses the recording rather than the original.
        @Override
        public void success(String filePath, int time) {

            mRecordPictureBook = new CPictureBook();
            mRecordPictureBook.setName(pictureBundle.getName());
            mRecordPictureBook.setAudioUrl(filePath);
            mRecordPictureBook.setResID(pictureBundle.getResID());
            mRecordPictureBook.setShareUrl("");
            mRecordPictureBook.setContent(recordContentList);
            MediaPlayer mp = MediaPlayer.create(StudyPictureActivity.this, Uri.parse(filePath));
            audioDuration = mp.getDuration();
            mp.release();
            Helper.log("Record success time stopRecord:" + time + ", audioDuration: " + audioDuration + ", " + filePath);
            recordSuccess();
        }

        // The first label must belong to page 0 with time 0. If the pager is elsewhere, it jumps
        // to page 0, and onPageSelected, now in RECORD state, adds the first label there.
        @Override
        public void start() {
            if (mPager.getCurrentItem() == 0) {
                startTimer();
                PictureItem item = imageContent.get(mPager.getCurrentItem());
                PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), 0);
                recordContentList.add(recordItem);
            } else {
                mPager.setCurrentItem(0);
            }
        }

        @Override
        public void progress(int time) {
            Helper.log("Record progress:" + time);
        }

        // A failed recording leaves no book to save or share.
        @Override
        public void error(String errorStr) {
            Helper.toast(StudyPictureActivity.this, errorStr);
            mRecordPictureBook = null;
        }

        @Override
        public void micSize(int size) {

        }

        @Override
        public void permissionError() {
            String alert = String.format(getString(R.string.record_permission_disable),
                    StudyPictureActivity.this.getString(R.string.app_name));
            DialogUtil.showSimpleDialog(StudyPictureActivity.this, alert, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public void onFinish() {
            Helper.log("Record onFinish");
        }
    };

    /**
     * Stops the recorder and the countdown, then offers to play, delete or save the take.
     */
    private void recordSuccess() {
        stopRecord();
        showSaveRecordDialog();
    }

    /**
     * The recording is stored under an id taken from the local cache. The database row is
     * inserted, and its book id and share URL set, only if writing the book file succeeded. The
     * resource id must be a numeric string, or Integer.valueOf throws NumberFormatException.
     */
    private void savePictureItem() {
        StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, getPerson().getId());
        int id = mStudyPictureCache.getMinPictureId();
        StudyPictureItem cachePictureItem = new StudyPictureItem();
        cachePictureItem.setResId(Integer.valueOf(mRecordPictureBook.getResID()));
        cachePictureItem.setId(String.valueOf(id));
        cachePictureItem.setFileType(StudyItemType.PICTURE_BOOK);
        cachePictureItem.setImageUrl(pictureBundle.getCoverURL());
        cachePictureItem.setTitle(mRecordPictureBook.getName());
        String time = Helper.getCurrentTime("yy-MM-dd HH:mm");
        cachePictureItem.setTime(time);
        boolean saveSuccess = CachePictureBookManager.getInstance().savePictureBook(String.valueOf(id),
                mRecordPictureBook);
        if (saveSuccess) {
            mStudyPictureCache.insert(cachePictureItem);
            mStudyPictureCache.updateCacheBookId(id, Integer.valueOf(mRecordPictureBook.getResID()), mRecordPictureBook
                    .getShareUrl());
        }
        // The cache is closed on both outcomes, before the result toast.
        mStudyPictureCache.close();
        Helper.toast(this, saveSuccess ? getString(R.string.study_save_already) : getString(R.string.study_save_error));
    }

    private final int RECORD_WAIT_TIME = 3;
    private final int READ_AFTER_WAIT_TIME = 2;

    /**
     * currentState is set to RECORD before resetMenu(RECORD). resetMenu then always flips back to
     * SHOW_ALL and re-enables every button, whatever state it started from.
     */
    private void stopRecord() {
        Helper.log("stopRecord:===");
        audioRecord.stop();
        mChronometer.stop();
        currentState = PlayType.RECORD;
        resetMenu(PlayType.RECORD);

    }

    /**
     * On the last page, stopping counts as finishing, and the recording is kept. Earlier pages ask
     * first, and confirming cancels the recorder instead of stopping it, so no take is produced.
     */
    private void cancelRecord() {
        if (mPager.getCurrentItem() == imageContent.size() - 1) {
            stopRecord();
        } else {
            DialogUtil.showSureDialog(this, getString(R.string.clear_record), new DialogUtil.AlertDialogListener() {
                @Override
                public void onSureClick() {
                    mChronometer.stop();
                    audioRecord.cancel();
                    resetMenu(PlayType.RECORD);
                }

                @Override
                public void onClearClick() {

                }
            });
        }
    }


    /**
     * 播放结束 执行停止方法 等待播放完成提示
     */
    private void playEnd(String message) {
        resetMenu(PlayType.SHOW_ALL);
        stopPlay();
        DialogUtil.showSimpleSureDialog(this, message, getString(R.string.sure_str), null);
    }


    private void stopPlay() {
        mChronometer.stop();
        songPlayer.stop();
    }


    Chronometer.OnChronometerListener mOnChronometerListener = new Chronometer.OnChronometerListener() {

        @Override
        public void onChronometerTick(int currentSecond, int countSecond) {
            showTimeView(currentSecond, countSecond);
        }

        // The last page ends the session: recording stops and keeps its take, and any other mode
        // shows the completion dialog. On earlier pages, manual mode pauses and waits for a swipe.
        // Auto mode resumes read-after audio that setProgress paused, turns the page and starts
        // the next countdown.
        @Override
        public void onChronometerFinish(int currentSecond, int countSecond) {
            int currentPos = mPager.getCurrentItem();
            if (currentPos == imageContent.size() - 1) {
                if (currentState == PlayType.RECORD) {
                    stopRecord();
                } else {
                    playEnd(getString(R.string.study_play_sccess));
                }
            } else {
                if (!autoPlay) {
                    textViewTime.setText(R.string.hand_page_up);
                    songPlayer.pause();
                } else {
                    if (currentState == PlayType.READ_AFTER) {
                        songPlayer.play();
                    }
                    mPager.setCurrentItem(currentPos + 1);
                    startTimer();
                }
            }
        }
    };

    /**
     * Converts remaining milliseconds to whole seconds by integer division. Example: count 10000
     * and current 3500 leave 6500, shown as 6.
     */
    private void showTimeView(int currentSecond, int countSecond) {
        int t = countSecond - currentSecond;
        int newTime = Math.round(t / 1000);
        updateTimeView(newTime);
    }


    private void updateTimeView(int second) {
        String secondStr = String.format(getResources().getString(R.string.picture_surplus_time), second);
        textViewTime.setText(secondStr);
    }


    private void printLog(int currentSecond) {
        int currentItem = mPager.getCurrentItem();
        Helper.log(TAG, "pageCurrentPOS :---------currentItem  " + currentItem + ", getCurrentPos: " + pointView.getCurrentPos
                ());
        if (currentItem == imageContent.size() - 1) {
            int countSecond = songPlayer.getDuration();
            int t = countSecond - currentSecond;
            int newTime = Math.round(t / 1000);
            Helper.log(TAG, "倒计时B ：" + newTime + " S  current:" + currentSecond + " songTime:" + songPlayer
                    .getPosition() + ", count:" + countSecond);
        } else {
            int nextTime = imageContent.get(currentItem + 1).getDuration();
            int t = nextTime - currentSecond;
            int newTime = Math.round(t / 1000);
            Helper.log(TAG, "倒计时A ：" + newTime + " S  current:" + currentSecond + " songTime:" + songPlayer
                    .getPosition() + ", nextTime:" + nextTime);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Outside SHOW_ALL, a page change moves the countdown and audio to the new page's start. A
     * move back, where the page start is before the chronometer's page time, always restarts them.
     * A forward move with under 200 left on the countdown during auto-play is treated as the
     * automatic turn. onChronometerFinish calls startTimer itself right after setCurrentItem, so
     * nothing restarts here.
     */
    @Override
    public void onPageSelected(int currentPos) {
        Helper.log("pageCurrentSize " + currentPos);
        initPoint(currentPos);
        PictureItem item = imageContent.get(currentPos);
        Helper.log(TAG, "onPageSelectPlay-ItemTime:" + item.getTime() + " ItemSecond:" + mChronometer.getSurplusTime());
        if (currentState != PlayType.SHOW_ALL) {
            int currentSecond = item.getDuration();
            int pictureTime = mChronometer.getPictureTime();
            int chronometerSecond = mChronometer.getSurplusTime();
            boolean canSeekTo = false;
            if (currentSecond < pictureTime) {
                canSeekTo = true;
            } else {
                if (chronometerSecond < 200 && autoPlay) {
                    canSeekTo = false;
                } else {
                    canSeekTo = true;
                }
            }

            if (canSeekTo) {
                startTimer();
            }

            // Only the audio modes seek. The player resumes if it was paused, for example by the
            // read-after pause or by manual mode.
            if (canSeekTo && (currentState == PlayType.HEAR) || (canSeekTo && currentState == PlayType.READ_AFTER)) {
                songPlayer.seekTo(currentSecond);
                if (!songPlayer.getPlayerState()) {
                    songPlayer.play();
                }

            }
            // While recording, reaching a new page appends its label with the recorder's elapsed
            // seconds. Returning to a page already labeled overwrites its time. Example: with
            // labels for pages 0 to 2, swiping back to page 1 updates entry 1 instead of adding
            // one.
            if (currentState == PlayType.RECORD) {
                if (currentPos == recordContentList.size()) {
                    PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), audioRecord
                            .getCurrentTime() / 1000);
                    recordContentList.add(recordItem);
                } else {
                    PictureItem recordItem = recordContentList.get(currentPos);
                    recordItem.setTime(audioRecord.getCurrentTime() / 1000);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Moves the page indicator and shows the page caption. The caption view is removed from layout
     * when the page has no text.
     */
    private void initPoint(int currentPos) {
        pointView.setSeletion(currentPos);
        PictureItem item = imageContent.get(currentPos);
        if (!TextUtils.isEmpty(item.getText())) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.getText());
        } else {
            descView.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles between idle and one mode. From SHOW_ALL it enters mPlayType, shows the timer, and
     * leaves only that mode's button enabled with a pause icon. From any mode it returns to
     * SHOW_ALL, hides the timer and re-enables all four buttons with their normal icons. The
     * labels are dimmed to follow each button's enabled state.
     */
    private void resetMenu(PlayType mPlayType) {
        boolean starting = currentState == PlayType.SHOW_ALL;
        currentState = starting ? mPlayType : PlayType.SHOW_ALL;
        textViewTime.setText("");
        textViewTime.setVisibility(starting ? View.VISIBLE : View.INVISIBLE);

        if (mPlayType == PlayType.HEAR && starting) {
            Helper.toast(this, R.string.start_play);
            btnHear.setEnabled(true);
            btnHear.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnHear.setEnabled(!starting);
            btnHear.setImageResource(R.drawable.study_draw_hear_bg);
        }
        textViewHear.setTextColor(btnHear.isEnabled() ? getResources().getColor(R.color.black) : getResources()
                .getColor(R.color.black_transparent));
        if (mPlayType == PlayType.READ_AFTER && starting) {
            Helper.toast(this, R.string.start_after_read);
            btnReadafter.setEnabled(true);
            btnReadafter.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnReadafter.setEnabled(!starting);
            btnReadafter.setImageResource(R.drawable.study_draw_read_after_bg);
        }
        textViewReadafter.setTextColor(btnReadafter.isEnabled() ? getResources().getColor(R.color.black) : getResources
                ().getColor(R.color.black_transparent));

        if (mPlayType == PlayType.RECORD && starting) {
            Helper.toast(this, R.string.start_record);
            btnRecord.setEnabled(true);
            btnRecord.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnRecord.setEnabled(!starting);
            btnRecord.setImageResource(R.drawable.study_draw_record_bg);
        }
        textViewRecord.setTextColor(btnRecord.isEnabled() ? getResources().getColor(R.color.black) : getResources()
                .getColor(R.color.black_transparent));

        if (mPlayType == PlayType.READ && starting) {
            Helper.toast(this, R.string.start_read);
            btnRead.setEnabled(true);
            btnRead.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnRead.setEnabled(!starting);
            btnRead.setImageResource(R.drawable.study_draw_read_bg);
        }
        textViewRead.setTextColor(btnRead.isEnabled() ? getResources().getColor(R.color.black) : getResources()
                .getColor(R.color.black_transparent));
    }

    /**
     * Keeps the bundle across recreation, including a share URL or resource id set after an
     * upload.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PICTURE_TAG, pictureBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
    }

    /**
     * Builds one recording label: the page's photo and caption, plus the second at which the page
     * was reached.
     */
    private PictureItem getRecordLabel(String imagePath, String descText, int secondTime) {
        Helper.log(TAG, "getRecordLabel:" + secondTime);
        final PictureItem mPictureItem = new PictureItem();
        mPictureItem.setPhoto(imagePath);
        mPictureItem.setText(descText);
        mPictureItem.setTime(secondTime);
        return mPictureItem;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must play, delete or
     * save the take. Delete and save close it. Play leaves it open for a later choice.
     */
    private void showSaveRecordDialog() {
        final Dialog mDialog = new Dialog(this, R.style.myDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.study_picture_save, null);
        view.findViewById(R.id.pic_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPreviewPicture(StudyPictureActivity.this, mRecordPictureBook.getResID(), mRecordPictureBook
                                .getName()
                        , pictureBundle.getCoverURL(), mRecordPictureBook.getAudioUrl(), mRecordPictureBook.getContent());
            }
        });
        // Deleting removes the audio file from disk and drops the book, so a later share uploads
        // the original audio instead.
        view.findViewById(R.id.pic_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss(); //删除录音文件 和 其对象所有的属性
                if (null == mRecordPictureBook) {
                    Helper.toast(StudyPictureActivity.this, "PictureBook NULL");
                } else {
                    FileManager.getInstance().deleteSingleFile(mRecordPictureBook.getAudioUrl());
                    mRecordPictureBook = null;
                }
            }
        });
        view.findViewById(R.id.pic_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //保存录音文件 提示要记录的信息
                mDialog.dismiss();
                savePictureItem();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        // The dialog is as wide as the screen minus 50dp, which leaves a margin on both sides.
        param.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50.0F);
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(param);
        mDialog.show();
    }

    /**
     * Opens the recording in a playback-only copy of this screen through startCachePicture, with a
     * fixed id string, so its share lookup runs against the local cache.
     */
    private void startPreviewPicture(Activity activity, String resID, String title, String coverUrl, String audioPath,
                                     List<PictureItem> imageList) {
        startCachePicture(activity, resID, "666", title, coverUrl, audioPath, imageList);
    }

    /**
     * Entry point for studying a book. The caller's title is used only when the book has no name,
     * and no request code is set, so no result is expected.
     */
    public static void startStudyPicture(Activity activity, PictureBook mPictureBook, String resID, String title,
                                         String coverUrl, boolean showRecord, boolean autoPlay) {
        PictureBundle mPictureBundle = new PictureBundle();
        mPictureBundle.setAudioUrl(mPictureBook.getAudioUrl());
        mPictureBundle.setResID(resID);
        mPictureBundle.setName(mPictureBook.getName());
        mPictureBundle.setEnterAutoPlay(autoPlay);
        mPictureBundle.setVer(mPictureBook.getVer());
        mPictureBundle.setContent(mPictureBook.getContent());
        mPictureBundle.setShareUrl(mPictureBook.getShareUrl());
        mPictureBundle.setCoverURL(coverUrl);
        mPictureBundle.setShowRecord(showRecord); //控制是否显示录音功能
        if (TextUtils.isEmpty(mPictureBundle.getName())) {
            mPictureBundle.setName(title);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, mPictureBundle);
        IntentUtil.start_activity(activity, StudyPictureActivity.class, bundle);
    }

    /**
     * startActivityForResult 统一处理 预览返回的状态
     */
    public static void startCachePicture(Activity activity, String resId, String id, String title, String coverUrl,
                                         String audioPath, List<PictureItem> imageList) {
        PictureBundle mPictureBundle = new PictureBundle();
        mPictureBundle.setId(id);
        mPictureBundle.setResID(resId);
        mPictureBundle.setName(title);
        mPictureBundle.setEnterAutoPlay(true);
        mPictureBundle.setAudioUrl(audioPath);
        mPictureBundle.setContent(imageList);
        mPictureBundle.setCoverURL(coverUrl);
        mPictureBundle.setShowRecord(false); //控制是否显示录音功能
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, mPictureBundle);
        IntentUtil.start_activity(activity, StudyPictureActivity.class, PREVIEW_UPLOAD, bundle);

    }


    /**
     * Sharing is blocked while recording. A share URL in the bundle is used directly. Otherwise
     * the cache must hold both a share URL and the item for this id (a numeric string), or the
     * user is asked to upload. A book opened from the study list has no id and is uploaded too.
     */
    private void startShareAction() {
        // Cache ids are stored as integers, so pictureBundle.getId() is parsed with
        // Integer.valueOf here.
        if (currentState == PlayType.RECORD) {
            Helper.toast(this, "请停止录音后，再试一次");
        } else {
            if (!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
                showShareDialog(pictureBundle.getShareUrl());
            } else if (TextUtils.isEmpty(pictureBundle.getId())) {
                showShareAlertDialog();
            } else {
                StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, getPerson().getId());
                String shareUrl = mStudyPictureCache.queryShareUrlById(Integer.valueOf(pictureBundle.getId()));
                StudyPictureItem bookItem = mStudyPictureCache.getStudyItem(pictureBundle.getId());
                mStudyPictureCache.close();
                if (!TextUtils.isEmpty(shareUrl) && bookItem != null) {
                    showShareDialog(shareUrl);
                } else {
                    showShareAlertDialog();
                }
            }
        }
    }

    /**
     * Sharing always stops any playback first, so audio and the countdown do not keep running
     * behind the share screens.
     */
    private void stopSharePlay() {
        resetMenu(PlayType.SHOW_ALL);
        stopPlay();
    }

    /**
     * Confirming starts the server check and upload path through checkPictureBook.
     */
    private void showShareAlertDialog() {
        String title = getResources().getString(R.string.picturebook_share_alert_str);
        DialogUtil.showSureDialog(this, title, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                stopSharePlay();
                checkPictureBook();
            }

            @Override
            public void onClearClick() {

            }
        });
    }


    private void showShareDialog(String shareUrl) {
        ShareUtil mShareUtil = new ShareUtil(StudyPictureActivity.this);
        String imageUrl = "";
        if (!mShareUtil.isImageUrl(imageUrl)) {
            imageUrl = AppConfigUtil.getLogoImage(this);
            if (!mShareUtil.isImageUrl(imageUrl)) {
                imageUrl = AppConfigUtil.getAppLogoPath(this);
            }
        }
        String shareTitle = pictureBundle.getName();
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = AppConfigUtil.getAppName(this);
        }
        String shareMsg = String.format(getString(R.string.pop_share_picture), getPerson().getNickName());
        // ShareUtil takes the array positions as image, title, message and link. Picking a
        // platform stops playback and hands the bundle to the chat group share screen.
        String[] shareContent = new String[]{imageUrl, shareTitle, shareMsg, shareUrl};
        mShareUtil.sharePictureBook(getString(R.string.share_str), shareContent, new ShareDialog.OnShareClickListener() {
            @Override
            public void onItemClick(PlatformModel platform) {
                stopSharePlay();
                ChatLinkGroupActivity.startSharePicture(StudyPictureActivity.this, pictureBundle);
            }
        });
    }


    /**
     * Asks the server whether it already knows this book, then builds the upload form: key, a JSON
     * description of name and pages, and a temp copy of the audio. The recording's audio is used
     * if one exists, otherwise the book's own audio. The progress dialog stays up until the
     * upload's onFinish, or until a failure here removes it.
     */
    private void checkPictureBook() {
        showCustomDialog();
        IhimeeHttpParams params = new IhimeeHttpParams();
        boolean isChinese = Helper.isChinese(this);
        String url = String.format("https://api.picturebook.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey
                (), pictureBundle.getResID(), isChinese ? "zh" : "en");
        IhimeeClient.get(this, url, params, new RequestInterface() {

            @Override
            public void onSuccess(final int statusCode, final JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 1 :" + jsonObject.toString());
                IhimeeHttpParams mParams = new IhimeeHttpParams();
                mParams.put("key", getKey());
                String tempAudioPath = filepath;
                if (mRecordPictureBook != null) {
                    tempAudioPath = mRecordPictureBook.getAudioUrl();
                }
                PictureBook mPictureBook = new PictureBook();
                mPictureBook.setName(pictureBundle.getName());
                mPictureBook.setContent(pictureBundle.getContent());
                PictureJSON mPictureJSON = new PictureJSON();
                String bookDesc = mPictureJSON.parseToString(mPictureBook);
                Helper.log("BookDesc:" + bookDesc);
                mParams.put("BookDesc", bookDesc);
                try {
                    File sourceFile = new File(tempAudioPath);
                    String tempPath = Helper.getTempVoicePath();
                    File copyFile = new File(tempPath);
                    // fileChannelCopy throws FileNotFoundException for a missing source. The
                    // upload is then abandoned with a toast, and the dialog is removed.
                    FileManager.getInstance().fileChannelCopy(sourceFile, copyFile);
                    mParams.put("BookAudioFile", copyFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
                    removeCustomDialog();
                    return;
                }

                // If the server has the book and its version matches the local one, only BookId is
                // sent and the pictures are not re-uploaded. Any other case sends every picture
                // file.
                if (jsonObject.optInt("ResultCode") == 1) { //服务器端有数据
                    JSONObject resultJson = jsonObject.optJSONObject("Result");
                    String ver = resultJson.optString("Ver");
                    if (pictureBundle.getVer().equals(ver)) {
                        mParams.put("BookId", pictureBundle.getResID());
                        pictureBookCheckAndUpload(mParams);
                    } else {
                        try {
                            loadBookImageParams(mParams, pictureBundle.getContent());
                            pictureBookCheckAndUpload(mParams);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
                            removeCustomDialog();
                        }
                    }
                } else {
                    try {
                        loadBookImageParams(mParams, pictureBundle.getContent());
                        pictureBookCheckAndUpload(mParams);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
                        removeCustomDialog();
                    }
                }

            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                removeCustomDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Copies each page picture to a temp file and adds it under a 1-based name. Example: three
     * photos give PicNum 3 and PicFile1 to PicFile3. The first missing file throws and ends the
     * loop.
     */
    private void loadBookImageParams(IhimeeHttpParams mParams, List<PictureItem> photoList) throws
            FileNotFoundException {

        int picNum = photoList.size();
        mParams.put("PicNum", picNum);
        for (int i = 0; i < picNum; i++) {
            String filePath = photoList.get(i).getPhoto();
            File sourceFile = new File(filePath);
            String tempPath = Helper.getTempImagePath();
            File copyFile = new File(tempPath);
            FileManager.getInstance().fileChannelCopy(sourceFile, copyFile);
            mParams.put("PicFile" + (i + 1), copyFile);
        }
    }

    /**
     * On a valid reply with a book id, the local cache row, if the bundle has one, gets the server
     * id and URL. The bundle is updated too, so the next share uses the URL directly and
     * onBackPressed returns it to the caller. A missing id leaves everything as it was.
     */
    private void pictureBookCheckAndUpload(IhimeeHttpParams params) {
        IhimeeClient.post(this, "https://api.picturebook.example/api/UploadPictureBook.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(final int statusCode, final JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 2 :" + jsonObject.toString());
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                if (ParseJSON.baseModel(StudyPictureActivity.this, model)) {
                    JSONObject obj = jsonObject.optJSONObject("Result");
                    int bookId = obj.optInt("BookId", -1);
                    String bookURL = obj.optString("BookURL");
                    if (bookId != -1) {
                        if (!TextUtils.isEmpty(pictureBundle.getId())) {
                            StudyPictureCache mStudyPictureCache = new StudyPictureCache(StudyPictureActivity.this,
                                    getPerson().getId());
                            mStudyPictureCache.updateCacheBookId(Integer.valueOf(pictureBundle.getId()), bookId, bookURL);
                            mStudyPictureCache.close();
                        }
                        pictureBundle.setResID(String.valueOf(bookId));
                        pictureBundle.setShareUrl(bookURL);
                        showShareDialog(bookURL);
                    }
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
            }

            @Override
            public void onFinish() {
                // The progress dialog from checkPictureBook is removed here for both success and
                // failure.
                removeCustomDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Hides a shown menu and shows a hidden one. The menu goes INVISIBLE and keeps its space,
     * while the top bar goes GONE.
     */
    private void toggleMenu() {
        boolean visible = menuLayout.isShown();
        mTopBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        menuLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Reads the audio length off the main thread. MediaPlayer.create returns null for a path it
     * cannot open, and that case is reported as 0.
     */
    class LoadAudioTask extends AsyncTask<String, String, Integer> {
        private Context context;
        private String mFilePath;

        LoadAudioTask(Context context, String mFilePath) {
            this.context = context;
            this.mFilePath = mFilePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(mFilePath));
            if (mp == null) {
                return 0;
            } else {
                int duration = mp.getDuration();
                mp.release();
                return duration;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A screen already closing ignores the result.
            if (!StudyPictureActivity.this.isFinishing()) {
                removeCustomDialog();
                audioDuration = result;
                // A length of 0 means the audio could not be opened, so the screen closes.
                // Otherwise, a bundle that asks for auto-play starts Hear mode through the same
                // path as a button tap.
                if (result == 0) {
                    Helper.toast(StudyPictureActivity.this, "FileNotFind, Pls Re-Download！");
                    StudyPictureActivity.this.finish();
                } else {
                    if (pictureBundle.isEnterAutoPlay()) {
                        onClick(btnHear);
                    }
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeCustomDialog();
        }

    }

    /**
     * Under memory pressure, playback and any running recording are dropped, and a cancelled
     * recording is not kept.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopPlay();
        if (audioRecord != null) {
            audioRecord.cancel();
        }
    }

    /**
     * A share URL obtained in the preview is copied onto the recording. If the recording is later
     * saved, it keeps the link.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREVIEW_UPLOAD && resultCode == RESULT_OK) {
            if (data != null) {
                PictureBundle resultBundle = data.getParcelableExtra(PICTURE_TAG);
                if (mRecordPictureBook != null) { //录音服务更新
                    mRecordPictureBook.setShareUrl(resultBundle.getShareUrl());
                }
            }
        }
    }

    /**
     * Leaving is blocked during recording. Otherwise the bundle is returned as the result only
     * once it has a share URL, and playback stops before the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (currentState == PlayType.RECORD) {
            Helper.toast(this, "请停止录音后，再试一次");
        } else {
            if (!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
                Intent intent = new Intent();
                intent.putExtra(PICTURE_TAG, pictureBundle);
                setResult(RESULT_OK, intent);
            }
            stopPlay();
            finish();
        }
    }

    /**
     * Cancels the recorder only when recording was enabled, then sends the broadcast that pairs
     * with the one from onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
        if (audioRecord != null && pictureBundle.isShowRecord()) {
            audioRecord.cancel();
        }
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
    }

}
