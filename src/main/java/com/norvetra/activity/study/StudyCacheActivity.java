/*
 * Shows the study items downloaded for the current person, read from a local StudyCache, and opens
 * each one by its type: video, audio, picture book or word. On create, the activity binds to
 * MusicService so that audio taps can hand a playlist to the connected MusicPlayer. main() fills a
 * list that the adapter and both click handlers share. A long press deletes an item's record and
 * files and then broadcasts a notice. onDestroy unbinds from the service and closes the cache.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.StudyCacheAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.download.StudyPictureBookManager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudyCacheActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	private View emptyView;
	
	/**
	 * Shared with the adapter, so ListView positions index straight into it; deletions remove from
	 * it and then notify the adapter.
	 */
	private ArrayList<StudyItem> list;
	private StudyCacheAdapter adapter;
	/**
	 * Stays null until the service connects, and playAudio does nothing while it is null.
	 */
	private MusicPlayer mPlayer;
	
	/**
	 * Set true on connect and false on disconnect; onDestroy unbinds only while it is true.
	 */
	private boolean serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_cache_layout);
		
		Intent intent = new Intent(this, MusicService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) this.findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.download_study));
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}
	
	private void initListView() {
		emptyView = this.findViewById(R.id.empty_view);
		listView = (ListView) this.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setEmptyView(emptyView);
	}

	/**
	 * Created in main() for the current person's id and used afterwards for query, delete and
	 * close.
	 */
	private StudyCache studyCache;

	@Override
	protected void main() {
		studyCache = new StudyCache(this, this.getPerson().getId());
		list = studyCache.query();
		adapter = new StudyCacheAdapter(list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Helper.log("position:" + position);
		
		// The position maps directly to this list because the adapter was built from the same list
		// object.
		StudyItem item = list.get(position);
		StudyItemType type = item.getFileType2();
		
		if (type == StudyItemType.VIDEO) {
			Helper.log("play video: " + item.getUrlPath());
			studyCount(item.getId());
			playVideo(item);
		} else if (type == StudyItemType.AUDIO) {
			Helper.log("play music: " + item.getUrlPath());
			playAudio(list, item);
		} else if (type == StudyItemType.PICTURE_BOOK) {
			UMengHelper.studyItem(this, StudyItemType.PICTURE_BOOK);
			// A null result means the picture book's resources are not available locally, so the
			// user is asked to download again.
			PictureBook mPictureBook = StudyPictureBookManager.getInstance().getPictureBook(item.getId());
			if(mPictureBook != null) {
				playPictureBook(item, mPictureBook);
			} else {
				Helper.toast(this, "Res Not find, Pls Download Again!");
			}
		} 
		else if(type == StudyItemType.WORD) {
			// An empty or null word JSON means the word data is missing locally.
			String wordJson = WordManager.getInstance().getWordByID(item.getId());
			if(!TextUtils.isEmpty(wordJson)) {
				WordActivity.startWordActivity(this, item.getId());
			} else {
				Helper.toast(this, "Res Not find, Pls Download Again!");
			}
		}
	}

	private void playPictureBook(StudyItem item, PictureBook mPictureBook) {
		// Formats the book before it is passed on, so the next activity receives the formatted
		// object.
		StudyPictureBookManager.getInstance().formatPictureBook(item.getId(), mPictureBook);
		StudyPictureActivity.startStudyPicture(this, mPictureBook, item.getId(),item.getTitle(), item.getImageUrl(), true, false);
	}

	private void playAudio(ArrayList<StudyItem> list, StudyItem item) {
		
		// Builds a playlist of only the audio items, in list order, and sets position to the
		// tapped item's index inside that playlist. For example, with [video, audio A, book, audio
		// B], tapping B gives [A, B] and position 1.
		List<MusicItem> audioList = new ArrayList<MusicItem>();
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			StudyItem audioItem = list.get(i);
			if (audioItem.getFileType2() == StudyItemType.AUDIO) {
				audioList.add(audioItem);
				if(audioItem.equals(item)) {
					position = audioList.size() - 1;
				}
			}
		}
		
		// If the service has not connected yet, the tap is ignored with no feedback.
		if(mPlayer != null) {
			mPlayer.resetMediaPlayer(audioList);
			mPlayer.setPosition(position);
			IntentUtil.start_activity(StudyCacheActivity.this, MusicPlayActivity.class);
		}
		
	}
	
	private void playVideo(StudyItem item) {
		Bundle bundle = new Bundle();

		// Prefers the file named after the URL path when it exists; otherwise it falls back to the
		// id-based path without checking that this file exists.
		String path = FileManager.getInstance().getStudyFilePath(item.getId());

		String defaultPath = FileManager.getInstance().getStudyFilePath(
				item.getUrlPath());

		if (new File(defaultPath).exists()) {
			path = defaultPath;
		}
		// These keys differ in case, so any reader must use them exactly as written.
		bundle.putString("VideoPath", path);
		bundle.putString("videoTitle", item.getTitle());

		IntentUtil.start_activity(this, VideoPlayActivity.class, bundle);
	}
	
	/**
	 * 点播量统计
	 */
	private void studyCount(String id) {
		// Sends a GET with the user key and study id to count a play; it is only called for
		// videos, and the response goes to a plain RequestInterface.
		String url = "https://mapi.example/api/AddStudySituation.ashx";
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		IhimeeClient.get(this, url, params, new RequestInterface());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Helper.log("position:" + position);
		StudyItem item = list.get(position);
		showDelView(item);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	/**
	 * 删除
	 */
	private void showDelView(final StudyItem item) {
		
		DialogUtil.showSimpleDialog(this, this.getString(R.string.delete), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cache record is removed first, then the files, so the item does not reappear
				// on the next query() even if a file delete fails.
				studyCache.delete(item);
				
				// Picture books are removed through their manager. Every other type is removed as
				// the file at the id-based path and the one named after the URL path (see playVideo).
				if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
					StudyPictureBookManager.getInstance().deletePictureBook(item.getId());
				} else {
					String path = FileManager.getInstance().getStudyFilePath(item.getId());
					File file = new File(path);
					file.delete();
					new File(FileManager.getInstance().getStudyFilePath(item.getUrlPath())).delete();
				}
				
				// Removes the item from the shared list by equals, then refreshes the adapter.
				list.remove(item);
				adapter.notifyDataSetChanged();
				
				// Broadcasts the deletion so that other listeners registered with
				// NoticeManageCenter can update.
				Intent intent = new Intent(NoticeAction.STUDY_DELETE_SUCCESS);
				NoticeManageCenter.getInstance().sendNotice(intent);
			}
		});

	}
	
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceConnection = true;
			// The binder interface is cast to MusicPlayer, which playAudio then uses for
			// resetMediaPlayer and setPosition.
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			if(mPlayer == null) {
				Helper.log("////");
			} else {
				Helper.log("\\\\");
			}
		}
	};
	
	@Override
	public void onDestroy() {
		Helper.log("serviceConnection:" + serviceConnection);
		if(serviceConnection) {
			unbindService(connection);
		}
		// Closes the cache that main() opened.
		studyCache.close();
		super.onDestroy();
	}
}
