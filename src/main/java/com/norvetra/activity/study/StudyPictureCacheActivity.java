/*
 * Lists the picture books stored in the local StudyPictureCache for the current person and lets
 * the user play or delete them. The cache is opened and read in main(), and onResume reloads it so
 * changes made elsewhere show on return. A tap plays a picture book only while
 * CachePictureBookManager still holds its content. A long press asks to delete the item, then
 * removes the cache row, the stored picture book content and the list entry. The cache is closed
 * in onDestroy.
 */
package com.norvetra.activity.study;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureCacheAdapter;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.download.CachePictureBookManager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class StudyPictureCacheActivity  extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private ListView listView;
	/**
	 * Passed to the adapter; positions in the click callbacks index into this list.
	 */
	private ArrayList<StudyPictureItem> list;
	private StudyPictureCacheAdapter adapter;
	private StudyPictureCache studyCache; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_cache_layout);
	
		initTopBar();
		initListView();
		
	}
	 
	private void initTopBar() {
		TopBar topBar = (TopBar)findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.my_picture_str));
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
		listView =(ListView)findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
 
	@Override
	protected void main() {
		studyCache = new StudyPictureCache(this,getPerson().getId());
		list = studyCache.query();
		adapter = new StudyPictureCacheAdapter(list);
		listView.setAdapter(adapter);
		
		// An empty cache still leaves the empty list in place and adds a toast saying there is no
		// content.
		if(list.size()==0){
			Helper.toast(this, R.string.no_content);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// studyCache stays null until main() has run, so the reload is skipped before then.
		if(studyCache!=null){
			ArrayList<StudyPictureItem> mList = studyCache.query();
			// The list is refilled in place rather than replaced, so the field keeps the same
			// instance that was handed to the adapter.
			list.clear();
			list.addAll(mList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Helper.log("position:"+position);  
		StudyPictureItem item = list.get(position);
		StudyItemType type =  item.getFileType2() ; 
		// Items of any other file type are ignored on tap.
		if(type == StudyItemType.PICTURE_BOOK ){ //绘本
			UMengHelper.studyItem(this, StudyItemType.PICTURE_BOOK); 
			// A database row can exist without its content, so playback happens only when the
			// manager returns the book; otherwise a toast asks the user to delete the item and
			// download it again.
			CPictureBook mCPictureBook = CachePictureBookManager.getInstance().getPictureBook(item.getId());
			if(mCPictureBook!=null){
				playPictureBook(item);
			} else {
				Helper.toast(this, "资源不存在，请删除后重新下载");
			} 
		} 
	}
	
	private void playPictureBook(StudyPictureItem item){ 
		// Looked up again instead of being passed in; onItemClick has just checked that it is
		// non-null.
		CPictureBook mCPictureBook = CachePictureBookManager.getInstance().getPictureBook(item.getId());
		StudyPictureActivity.startCachePicture( this,String.valueOf(item.getResId()), item.getId(),item.getTitle(),item.getImageUrl(), mCPictureBook.getAudioUrl(),mCPictureBook.getContent()); 
	} 


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
		Helper.log("position:"+position);  
		StudyPictureItem item = list.get(position);
		showDelView(item);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	
	private void showDelView(final StudyPictureItem item){ 
		DialogUtil.showSimpleDialog(this, getString(R.string.delete), new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				// The database row is removed first, then the stored picture book content, then
				// the in-memory entry, so the next onResume query matches what is shown.
				studyCache.delete(item);
				if( item.getFileType2() == StudyItemType.PICTURE_BOOK ){
					CachePictureBookManager.getInstance().deletePictureBook(item.getId()); 
				}
				list.remove(item);
				adapter.notifyDataSetChanged();				
			}			
		}); 
	}
	
	@Override
	public void onDestroy() {
		studyCache.close();
		super.onDestroy();
		
	}
	
	
}
