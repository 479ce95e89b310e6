/*
 * Shows one level of a paged study catalogue, chosen by itemId and itemType, and turns taps on its
 * entries into actions. requestStudyList fetches a page, studyListHttpSuccess fills the adapter
 * and works out the next page number, and onComplete clears the pending request. Taps are routed
 * by item type to video, audio, web, homework or nested list screens; long presses start, cancel
 * or delete downloads. A bound music service drives a floating, animated play indicator through
 * resetAudioAnim. App-wide notices reset or reload the list, and the top-level list (itemId "0")
 * is cached per user when the fragment pauses.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.norvetra.WebActivity;
import com.norvetra.activity.speech.AudioSpeechActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.IItemDownload.DownloadState;
import com.norvetra.activity.study.download.IItemDownloadListener;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemModel;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyListAdapter2;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.Base;
import com.norvetra.database.MainActivityCache;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.util.download.StudyPictureBookManager;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyFragment2 extends BaseListFragment<StudyItem> {

    /**
     * Page number sent with the next request. It is set back to 1 on refresh or reset, and
     * recomputed from the loaded item count after each successful response.
     */
    private int studyPage = 1;                                          //当前页
    /**
     * "0" marks the top-level list, which gets the local cache, the home selector background and
     * the saved list in onPause. It is sent as the ItemId parameter.
     */
    private String itemId = "0";
    /**
     * Sent as the Type parameter, and compared with the string form of a created homework's item
     * type to decide whether to reload.
     */
    private String itemType = "0";

    /**
     * The list request still in flight. onComplete sets it to null; a refresh during a load and
     * onDestroy cancel it.
     */
    private RequestCall requestCall;                                    //当前请求

    /**
     * Taken from the server flag on each good response (true only when the flag is 1). Long-press
     * download actions are offered only while it is true.
     */
    private boolean allowdownload;                                      //是否允许下载
    /**
     * True from onServiceConnected until onServiceDisconnected; onDestroy unbinds only when it is
     * set.
     */
    private boolean serviceConnection;
    /**
     * Stays null until the music service connects. Audio playback and the floating indicator both
     * depend on it.
     */
    private MusicPlayer mPlayer;                                        //播放器
    private DragLayout playLayout;
    private ImageView imageView;
    /**
     * Loaded once, on the first resetAudioAnim with a layout present, then reused for each start.
     */
    private Animation operatingAnim;

    /**
     * Told before every list request, and after every accepted response with the homework type and
     * the download flag. On an account or homework reset it gets (0, false).
     */
    private IHTTPRefreshListener mIHTTPRefreshListener;

    /**
     * Sets the fields directly on the new instance; nothing is put into the arguments Bundle.
     */
    static StudyFragment2 getInstance(String itemType, String itemId) {
        StudyFragment2 fragment = new StudyFragment2();
        fragment.itemType = itemType;
        fragment.itemId = itemId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding completes asynchronously, so mPlayer stays null until the connection callback
        // runs. onDestroy releases this bind and the notice receiver registered next.
        getActivity().bindService(new Intent(getActivity(), MusicService.class), connection, Context.BIND_AUTO_CREATE);
        registerReceiver();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recycler_fragment_study;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        playLayout = (DragLayout) findViewId(R.id.music_playing_layout);
        imageView = (ImageView) findViewId(R.id.music_playing_view);
    }

    /**
     * 下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // Cancels only while a load is pending, so a late page from the older request is not
        // appended after studyPage goes back to 1.
        if (requestCall != null && adapter.isLoading()) {
            requestCall.cancel();
        }
        super.onRefresh();
        studyPage = 1;
        requestStudyList();
    }

    /**
     * 加载更新事件
     */
    @Override
    public void onLoadMore() {
        // Does nothing while another load or a refresh is running, so page requests never overlap.
        if (!adapter.isLoading() && !adapter.isRefreshing()) {
            super.onLoadMore();
            requestStudyList();
        }
    }

    /**
     * 刷新完毕事件
     */
    @Override
    public void onComplete() {
        super.onComplete();
        requestCall = null;
        // After the first page is loaded, the list jumps back to the top. resetData also reaches
        // this through onComplete, with studyPage already set to 1.
        if (studyPage == 1 && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 初始化Adapter
     */
    @Override
    protected BaseRecyclerAdapter<StudyItem> initAdapter(List<StudyItem> mItemList) {
        // The top-level list uses the home selector drawable for its rows; nested lists use the
        // plain list selector.
        int selectorRes = isFirstPage() ? R.drawable.list_home_selector : R.drawable.list_selector;
        return new StudyListAdapter2(getActivity(), mItemList, selectorRes);
    }

    /**
     * 获取缓存的数据，只有首页有缓存，其他页返回null
     */
    @Override
    public List<StudyItem> getCacheList() {
        // The cache is keyed by user name, which keeps accounts apart. Nested lists always start
        // empty and wait for the network.
        return isFirstPage() ? MainActivityCache.getStudyList(getActivity(), getPerson().getUserName()) : null;
    }

    /**
     * 初始时将加载更多隐藏掉
     */
    @Override
    protected void initMainData() {
        super.initMainData();
        // Load-more stays off until a response holds a full page (see studyListHttpSuccess).
        refreshLayout.setLoadMoreEnable(false);
    }

    /**
     * 重新加载网络请求
     */
    @Override
    public void requestHttpData() {
        requestStudyList();
    }

    public void setmIHTTPRefreshListener(IHTTPRefreshListener mIHTTPRefreshListener) {
        this.mIHTTPRefreshListener = mIHTTPRefreshListener;
    }

    /**
     * 首次启动时显示提示
     */
    private void showLauncherAlert() {
        // isFirstLauncher returns the stored flag and sets it in the same call, so the alert
        // appears at most once per install and only when the fragment is visible.
        if (!isFirstLauncher()) {
            DialogUtil.showSimpleSureDialog(getActivity(), getString(R.string.first_start_alert), getString(R.string.sure_str), null);
        }
    }

    /**
     * 判断是否是首页，如果是首页那么返回true，如果不是首页那么返回false
     */
    private boolean isFirstPage() {
        return itemId.equals("0");
    }

    @Override
    public void onResume() {
        super.onResume();
        resetAudioAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same test as isFirstPage. The adapter's current rows are copied into an ArrayList and
        // saved, so getCacheList can show them the next time this user opens the list.
        if (itemId.equals("0")) {
            ArrayList<StudyItem> studyItems = new ArrayList<>();
            studyItems.addAll(adapter.getDataList());
            MainActivityCache.saveStudyLocal(getActivity(), getPerson().getUserName(), studyItems);
        }
        // Stores the indicator's dragged position in a static shared value, so resetAudioAnim can
        // put it back here or on another list screen.
        if (playLayout.getVisibility() == View.VISIBLE) {
            MusicConstant.floatingViewY = (int) playLayout.getY();
        }
    }

    /**
     * 请求学习列表
     */
    private void requestStudyList() {
        if (mIHTTPRefreshListener != null) {     //网络请求前
            mIHTTPRefreshListener.onStartRefresh();
        }
        emptyViewVisiable(false);
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("key", getKey());
        params.put("CurrentPage", String.valueOf(studyPage));
        params.put("PageSize", String.valueOf(Base.PAGESIZE));
        params.put("ItemId", itemId);
        params.put("Type", itemType);
        // onSuccess hands the JSON to studyListHttpSuccess and onFailure shows a toast only while
        // visible. onFinish calls onComplete, which releases requestCall and may scroll to the
        // top.
        requestCall = IhimeeClient.get(getActivity(), "https://mapi.study.example/api/GetStudyItem_8_0.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                studyListHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (isVisible()) {
                    Helper.toast(getActivity(), errorResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onComplete();
            }
        });
    }

    /**
     * Synchronized on the fragment, so two responses cannot interleave their clear, append and
     * page updates.
     */
    synchronized protected void studyListHttpSuccess(JSONObject result) {
        StudyItemModel studyModel = ParseJSON.parseStudyList(result);
        // If the base model check fails, the adapter keeps its rows; only the empty view, the page
        // number and the indicator are updated below.
        if (ParseJSON.baseModel(getActivity(), studyModel)) {
            allowdownload = studyModel.getAllowDownload() == 1;
            if (mIHTTPRefreshListener != null) {     //网络请求后
                mIHTTPRefreshListener.onSuccess(studyModel.getHomeworkType(), studyModel.getAllowDownload() == 1);
            }
            ArrayList<StudyItem> list = studyModel.getList();
            if (studyPage == 1) {
                // Page 1 replaces the list, and later pages append to it.
                adapter.clear();
            }
            adapter.addDataList(list);
            // A short page means the server has nothing more. For example, with a page size of 20,
            // a reply of 12 items turns load-more off.
            adapter.setMoreEnable(list.size() >= Base.PAGESIZE);
            // An empty, visible list shows the empty view and returns early, which skips the page
            // recompute and the indicator reset.
            if (adapter.getDataList().size() == 0 && isVisible()) {
                //没有数据
                emptyViewVisiable(true);
                return;
            }
            if (isVisible()) {
                refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
            }
            showLauncherAlert();
        }
        emptyViewVisiable(adapter.getDataList().size() == 0);
        // Next page is the number of full or partial pages loaded, plus one. With a page size of
        // 20 and 45 rows: (45 + 19) / 20 = 3, so studyPage becomes 4.
        studyPage = (adapter.getDataList().size() + Base.PAGESIZE - 1) / Base.PAGESIZE + 1;
        resetAudioAnim();
    }

    private void startDownloadItem(final StudyItem item) {
        // onStart redraws the list so rows show their new download state. Success is broadcast as
        // a notice carrying the item, and a failure shows a toast only while the fragment is still
        // attached.
        ItemDownloadManager.getInstance().startDownload(item, new IItemDownloadListener() {
            @Override
            public void onStart(String tagUrl) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String tagUrl, String errorInfo) {
                if (getActivity() != null) {
                    Helper.toast(getActivity(), errorInfo);
                }
            }

            @Override
            public void onSuccess(String tagUrl) {
                Intent intent = new Intent(NoticeAction.DOWNLOAD_STUDY_SUCCESS);
                intent.putExtra("StudyItem", item);
                NoticeManageCenter.getInstance().sendNotice(intent);
            }

            @Override
            public void onCancel(String tagUrl) {

            }

            @Override
            public void onProgress(String tagUrl, float progress) {

            }
        });
    }

    private void showDownloadView(final StudyItem item) {
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Word and picture-book items get their urlPath replaced by a service address
                // built from the key, the item id and the UI language ("zh" or "en"). Other types
                // download from their own urlPath.
                if (item.getFileType2() == StudyItemType.WORD) {
                    boolean isChinese = Helper.isChinese(getActivity());
                    String url = String.format("https://mapi.study.example/api/getWordInfo.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), item.getId(), isChinese ? "zh" : "en");
                    item.setUrlPath(url);
                } else if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
                    boolean isChinese = Helper.isChinese(getActivity());
                    String url = String.format("https://mapi.study.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), item.getId(), isChinese ? "zh" : "en");
                    item.setUrlPath(url);
                }
                startDownloadItem(item);
                // Redraws right away so the row reflects the started download before onStart
                // arrives.
                adapter.notifyDataSetChanged();
                UMengHelper.studyDownload(getActivity(), item.getFileType2());
            }
        });
    }

    private void showCancelView(final StudyItem item) {
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.clear_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDownloadManager.getInstance().cancel(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showDelView(final StudyItem item) {
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from the local study database for this person's id, closes it,
                // and then deletes the downloaded files.
                StudyCache studyCache = new StudyCache(getActivity(), getPerson().getId());
                studyCache.delete(item);
                studyCache.close();
                ItemDownloadManager.getInstance().deleteResource(item);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 项目点击事件
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        StudyItem item = adapter.getItemByPosition(position);
        // An item whose id is this fixed marker opens the speech screen instead of being handled
        // by type.
        if (item.getId().equals("语音评测")) {
            IntentUtil.start_activity(getActivity(), AudioSpeechActivity.class);
        } else {
            StudyItemType type = item.getFileType2();
            if (type == StudyItemType.VIDEO) {      //打开视频
                UMengHelper.studyItem(getActivity(), StudyItemType.VIDEO);
                Helper.log("play video: " + item.getUrlPath());
                // Video and web opens are reported to the server through studyCount. Audio,
                // category, homework and download-based types are not.
                studyCount(item.getId());
                playVideo(item);
            } else if (type == StudyItemType.AUDIO) {
                Helper.log("play music: " + item.getUrlPath());
                // Passes the whole list; playAudio keeps only the audio rows as the play queue.
                playAudio(adapter.getDataList(), item);
            } else if (type == StudyItemType.CATEGORY || type == StudyItemType.CLASS) {     //打开子目录
                openCategory(item);
            } else if (type == StudyItemType.WEBPAGE) {      //URL
                UMengHelper.studyItem(getActivity(), StudyItemType.WEBPAGE);
                studyCount(item.getId());
                playWeb(item);
            } else if (type == StudyItemType.HOMEWORK) {
                openHomework(item);
            } else if (type == StudyItemType.PICTURE_BOOK) {
                UMengHelper.studyItem(getActivity(), StudyItemType.PICTURE_BOOK);
                // A downloaded picture book opens from local data, one that is downloading offers
                // to cancel, and one not yet downloaded offers to download.
                DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
                if (downloadState == DownloadState.EXISTS) {
                    PictureBook mPictureBook = StudyPictureBookManager.getInstance().getPictureBook(item.getId());
                    // The book is formatted by id before the reader starts.
                    StudyPictureBookManager.getInstance().formatPictureBook(item.getId(), mPictureBook);
                    StudyPictureActivity.startStudyPicture(getActivity(), mPictureBook, item.getId(), item.getTitle(), item.getImageUrl(), true, false);
                } else if (downloadState == DownloadState.DOWNLOADING) {
                    showCancelView(item);
                } else if (downloadState == DownloadState.UN_DOWNLOAD) {
                    showDownloadView(item);
                }
            } else if (type == StudyItemType.WORD) {
                // A word item that is still downloading gets no action on tap.
                DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
                if (downloadState == DownloadState.EXISTS) {
                    WordActivity.startWordActivity(getActivity(), item.getId());
                } else if (downloadState == DownloadState.UN_DOWNLOAD) {
                    showDownloadView(item);
                }
            }
            // Opening an item clears its new-item count, and the list is redrawn to drop the
            // badge.
            if (item.getNewCount() > 0) {
                item.setNewCount(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 长按事件
     * 视频、音频、绘本、单词下载操作
     */
    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
        StudyItem item = adapter.getItemByPosition(position);
        StudyItemType type = item.getFileType2();
        // Only video, audio, picture-book and word items can be downloaded, and only when the last
        // response allowed downloads.
        boolean downloadable = (type == StudyItemType.VIDEO)
                || (type == StudyItemType.AUDIO) || (type == StudyItemType.PICTURE_BOOK || type == StudyItemType.WORD);
        if (downloadable && allowdownload) {
            DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
            if (downloadState == DownloadState.EXISTS) {
                showDelView(item);
            } else if (downloadState == DownloadState.DOWNLOADING) {
                showCancelView(item);
            } else if (downloadState == DownloadState.UN_DOWNLOAD) {
                showDownloadView(item);
            }
        }
    }

    private void openHomework(StudyItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("work_id", item.getId());
        bundle.putString("work_title", item.getTitle());
        IntentUtil.start_activity(getActivity(), WMediaWorkActivity.class, bundle);
    }

    private void openCategory(StudyItem item) {
        // Opens a nested list screen with this item's id, title and raw type as extras.
        Intent mIntent = new Intent(getActivity(), StudyListActivity.class);
        mIntent.putExtra("itemId", item.getId());
        mIntent.putExtra("Title", item.getTitle());
        mIntent.putExtra("itemType", item.getFileType());
        startActivity(mIntent);
    }

    /*
     * 重新设置图标动画
     */
    private void resetAudioAnim() {
        // resetAudioAnim can be called by player callbacks or a response before initViewWidget has
        // run, so a missing layout makes it do nothing.
        if (playLayout != null) {
            if (operatingAnim == null) {
                operatingAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.music_playing_anim);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
            }
            // While the player reports that it is playing, the indicator is shown and spins; in
            // every other state it is hidden and its animation stopped.
            if (mPlayer != null && mPlayer.getPlayerState()) {
                int maxTopMargin = playLayout.getMaxTopMargin();
                Helper.log("maxTopMargin:" + maxTopMargin + ", MusicConstant.floatingViewY:" + MusicConstant.floatingViewY);
                // Restores the dragged position only when a positive Y was saved; otherwise the
                // layout keeps its own top margin.
                if (MusicConstant.floatingViewY > 0) {
                    if (MusicConstant.floatingViewY > maxTopMargin) {

                    }
                    playLayout.setViewTopMargin(MusicConstant.floatingViewY);
                }
                imageView.startAnimation(operatingAnim);
                playLayout.setVisibility(View.VISIBLE);
                // Tapping the indicator opens the full music player screen.
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.start_activity(getActivity(), MusicPlayActivity.class);
                    }
                });
            } else {
                // INVISIBLE rather than GONE, so the layout keeps its size while hidden.
                playLayout.setVisibility(View.INVISIBLE);
                imageView.clearAnimation();
            }
        }
    }

    //播放音频
    private void playAudio(List<StudyItem> list, StudyItem item) {
        // Builds a queue of audio items only, and finds the tapped item's index within that
        // filtered queue. For rows [video, audio A, category, audio B], tapping B gives queue [A,
        // B] and position 1. If no row matches through equals, position stays 0.
        List<MusicItem> audioList = new ArrayList<MusicItem>();
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            StudyItem audioItem = list.get(i);
            if (audioItem.getFileType2() == StudyItemType.AUDIO) {
                audioList.add(audioItem);
                if (audioItem.equals(item)) {
                    position = audioList.size() - 1;
                }
            }
        }
        // If the service has not connected yet, tapping audio does nothing.
        if (mPlayer != null) {
            mPlayer.resetMediaPlayer(audioList);
            Bundle bundle = new Bundle();
            bundle.putInt("Position", position);
            IntentUtil.start_activity(getActivity(), MusicPlayActivity.class, bundle);
        }
    }

    //播放视频
    private void playVideo(StudyItem item) {
        if (TextUtils.isEmpty(item.getUrlPath())) {
            Helper.toast(getActivity(), getString(R.string.video_path_null));
        } else {
            Bundle extras = new Bundle();
            // A downloaded copy stored under the item id is played in place of streaming from
            // urlPath. The emptiness check above still requires urlPath even when a local file
            // exists.
            String path = FileManager.getInstance().getStudyFilePath(item.getId());
            File file = new File(path);
            if (file.exists()) {
                extras.putString("VideoPath", path);
            } else {
                extras.putString("VideoPath", item.getUrlPath());
            }
            extras.putString("videoTitle", item.getTitle());
            IntentUtil.start_activity(getActivity(), VideoPlayActivity.class, extras);
        }
    }

    //播放网页
    private void playWeb(StudyItem item) {
        Intent mIntent = new Intent(getActivity(), WebActivity.class);
        mIntent.putExtra("Title", item.getTitle());
        mIntent.putExtra("UrlPath", item.getUrlPath());
        // Passes the item's urlPath unchanged, plus a function flag set to true for the web
        // screen.
        mIntent.putExtra("function", true);
        startActivity(mIntent);
    }

    //学习记录统计
    private void studyCount(String id) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("StudyId", id);
        // The base RequestInterface is passed, so no response is handled.
        IhimeeClient.get(getActivity(), "https://mapi.study.example/api/AddStudySituation.ashx", params, new RequestInterface());
    }

    //音频播放
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnection = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceConnection = true;
            // The service binder is cast to the app's player type, and playerCallBack is
            // registered so the indicator follows the player's state.
            mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
            if (mPlayer == null) {
                Helper.log("////");
            } else {
                mPlayer.addMusicPlayCallBack(playerCallBack);
                Helper.log("\\\\");
            }
        }
    };


    private boolean isFirstLauncher() {
        // While the fragment is not visible, it returns true and leaves the preference alone, so
        // no alert is shown and the one-time chance is kept. Otherwise it returns the stored flag
        // and then sets it: false on the first visible call, true from then on.
        if (!isVisible()) return true;
        boolean alertShown;
        final String OPT_ALERT = "comIhimeeStudyAlert";
        SharedPreferences share = getActivity().getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
        alertShown = share.getBoolean(OPT_ALERT, false);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(OPT_ALERT, true);
        edit.apply();
        return alertShown;
    }

    private void registerReceiver() {
        // Listens for account changes, push messages, study deletions and new homework; each is
        // handled in mNoticeReceiver.
        IntentFilter filter = new IntentFilter(NoticeAction.CHANGE_ACCOUNT);     //监听用户切换
        filter.addAction(NoticeAction.PUSH_MESSAGE);                             //监听推送消息
        filter.addAction(NoticeAction.STUDY_DELETE_SUCCESS);                     //监听学习列表删除
        filter.addAction(NoticeAction.CREATE_HOMEWORK_SUCCESS);                  //监听作业发布
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    /**
     * Empties the list, runs onComplete to clear requestCall and scroll to the top, and tells the
     * listener there is no homework type and no download permission.
     */
    private void resetData() {
        studyPage = 1;
        adapter.clear();
        onComplete();
        if (mIHTTPRefreshListener != null) {
            mIHTTPRefreshListener.onSuccess(0, false);
        }
    }

    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            // Notices that arrive before the adapter exists are ignored.
            if (adapter != null) {
                if (intent.getAction().equals(NoticeAction.CHANGE_ACCOUNT)) {
                    resetData();
                } else if (intent.getAction().equals(NoticeAction.PUSH_MESSAGE)) {//监听通知信息
                    // Reloads only for push messages about the study function, and only while the
                    // fragment is visible.
                    if ((intent.getIntExtra("function_type", 0) == FunctionType.Study) && isVisible()) {
                        requestStudyList();
                    }
                } else if (intent.getAction().equals(NoticeAction.STUDY_DELETE_SUCCESS)) {      //学习列表删除
                    adapter.notifyDataSetChanged();
                } else if (intent.getAction().equals(NoticeAction.CREATE_HOMEWORK_SUCCESS)) {
                    int mItemType = intent.getIntExtra("homework_item_type", 0);
                    String mItemID = intent.getStringExtra("homework_item_id");
                    Helper.log("StudyCreatHomework", "mItemType:" + mItemType + ", mItemID:" + mItemID + "---- itemId：" + itemId + ", itemType:" + itemType);
                    // Reloads only when the new homework belongs to this list. The int type extra
                    // is compared as text, so itemType "3" matches an extra of 3.
                    if (itemId.equals(mItemID) && itemType.equals("" + mItemType)) {
                        resetData();
                        if (mRecyclerView != null) {
                            // Requests again only once the list view exists; before that, the view
                            // setup can load the data.
                            requestStudyList();
                        }
                    }
                }
            }
        }
    };

    //播放器监听器
    private MusicPlayerCallBack playerCallBack = new MusicPlayerCallBack() {

        @Override
        public void onPlay(MusicItem mItem) {
            resetAudioAnim();
        }

        @Override
        public void onPause(MusicItem mItem) {
            resetAudioAnim();
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onStop() {
            resetAudioAnim();
        }

        @Override
        public void onCompletion() {
            resetAudioAnim();
        }

        @Override
        public void onPlayFailed() {
            resetAudioAnim();
        }
    };

    @Override
    public void onDestroy() {
        Helper.log("serviceConnection:" + serviceConnection);
        // Unbinds only while connected. Teardown then removes the player callback, cancels a
        // pending list request and unregisters the notice receiver before the super call.
        if (serviceConnection) {
            getActivity().unbindService(connection);
        }
        if (mPlayer != null) {
            mPlayer.removeMusicPlayCallBack(playerCallBack);
        }
        if (requestCall != null) {
            requestCall.cancel();
        }
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    /**
     * Implemented by the hosting screen to follow the list's request cycle. onStartRefresh runs
     * before each list request, and onSuccess runs after each accepted response and on reset.
     */
    interface IHTTPRefreshListener {
        void onStartRefresh();

        void onSuccess(int homeworkType, boolean allowDownload);
    }
}
