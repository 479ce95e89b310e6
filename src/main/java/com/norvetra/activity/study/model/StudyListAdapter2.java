/*
 * Binds study items to a RecyclerView through BaseRecyclerAdapter, choosing one of three row kinds
 * from each item's file type: class rows, category rows and ordinary item rows. Ordinary rows show
 * a type icon and, for downloadable types, the live download state from ItemDownloadManager. A
 * TitleHolder that finds its item downloading registers itself as a listener. Each callback checks
 * the tag URL stored on the state view, so a reused row only reacts to events for the item it now
 * shows. Every row gets the same background drawable, which the second constructor can replace.
 */
package com.norvetra.activity.study.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.IItemDownloadListener;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

public class StudyListAdapter2 extends BaseRecyclerAdapter<StudyItem> {
	
	/**
	 * Background drawable applied to every row kind; it is replaced when itemRes is passed.
	 */
	private int itemSelector = R.drawable.list_selector;
	/**
	 * View type codes returned by getNormalViewType; any other code falls to the ordinary
	 * study_item row.
	 */
	private final static int TITLE_TYPE = 1;
	private final static int CATEGORY_TYPE = 2;
	public StudyListAdapter2(Context context,List<StudyItem> dataList) {
		super(context,dataList);
	}
	public StudyListAdapter2(Context context,List<StudyItem> dataList,int itemRes) {
		super(context,dataList);
		itemSelector = itemRes;
	}
	
	@Override
	public BaseRecyclerViewHolder onCreateViewHolderNormal(LayoutInflater inflater,ViewGroup parent, int viewType) {
		if(viewType == TITLE_TYPE){
			// Passing the parent with attach false applies its layout params while leaving the
			// attaching to the RecyclerView.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item_class, parent,false);
			view.setBackgroundResource(itemSelector);
			return new ClassHolder(view);
		}else if(viewType == CATEGORY_TYPE){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item_category, parent,false);
			view.setBackgroundResource(itemSelector);
			return new CategoryHolder(view);
		}else{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, parent,false);
			view.setBackgroundResource(itemSelector);
			// Despite its name, TitleHolder renders ordinary items; CLASS rows use ClassHolder.
			return new TitleHolder(view);
		}
	}
	

	

	@Override
	public int getNormalViewType(int position) {
		StudyItem studyItem = getItemByPosition(position);
		// The raw int is compared against each enum's value here, whereas the holders use
		// getFileType2 for the enum itself.
		int fileType = studyItem.getFileType();
		
		if(fileType == StudyItemType.CLASS.value){
			
			return TITLE_TYPE;
		}else if(fileType == StudyItemType.CATEGORY.value){
			return CATEGORY_TYPE;
		}
		else return super.getNormalViewType(position);
	}
	
	
	
	
	
	
	class TitleHolder extends BaseRecyclerViewHolder<StudyItem> implements IItemDownloadListener{
		
		/**
		 * Item currently bound, kept so that download callbacks can store progress on it.
		 */
		private StudyItem mStudyItem;

		/**
		 * Field initialisers run after super(itemView) returns, so findView can already search the
		 * row.
		 */
		SimpleDraweeView icon = (SimpleDraweeView) findView(R.id.icon_imageview);
	    TextView title = (TextView) findView(R.id.title_view);
		TextView stateView = (TextView) findView(R.id.state_view);
		TextView durationView = (TextView) findView(R.id.duration_view);
		ImageView newView = (ImageView) findView(R.id.new_imageview);
		ImageView typeView = (ImageView)findView(R.id.type_view);

		public TitleHolder(View itemView) {
			super(itemView);
		}
		@Override
		public void setValue(StudyItem item) {
			mStudyItem = item;
			// With an empty image URL, a recycled row's image is cleared.
			if (!TextUtils.isEmpty(item.getImageUrl())) {
				Uri uri = Uri.parse(item.getImageUrl());
				icon.setImageURI(uri);
			} else {
				icon.setImageURI((Uri) null);
			}
			// 显示新提示
			title.setText(item.getTitle().trim());
			// A zero or negative new count hides the marker.
			if(item.getNewCount() <= 0){
				newView.setVisibility(View.GONE);
			}else{
				newView.setVisibility(View.VISIBLE);
			}
			// An unknown type also overwrites the title with the unknown-type string set just
			// above.
			StudyItemType fileType = item.getFileType2();
			if(fileType == StudyItemType.AUDIO)// audio文件
			{
				typeView.setImageResource(R.drawable.music_icon);
			}else if(fileType == StudyItemType.VIDEO){
				typeView.setImageResource(R.drawable.video_icon);
			}else if(fileType == StudyItemType.WEBPAGE||fileType == StudyItemType.HOMEWORK){
				typeView.setImageResource(R.drawable.webpage_icon);
			}else if(fileType == StudyItemType.PICTURE_BOOK){
				typeView.setImageResource(R.drawable.interactive_icon);
			}else if(fileType == StudyItemType.WORD){
				typeView.setImageResource(R.drawable.webpage_icon);
			}else{
				typeView.setImageResource(R.drawable.webpage_icon);
				title.setText(R.string.unknow_type);
			}
			// State text, tag and duration are reset before the type checks, so a reused row keeps
			// nothing from its last item; the null tag also makes stale callbacks skip this row.
			stateView.setText("");
			stateView.setTag(null);
			durationView.setText("");
			
			if(fileType == StudyItemType.HOMEWORK){
				durationView.setText(item.getCreateTime());
				// Homework rows show the creation time in the duration field, and their long-click
				// listener is cleared.
				itemView.setOnLongClickListener(null);
			}else if(fileType == StudyItemType.WORD || fileType == StudyItemType.PICTURE_BOOK || fileType == StudyItemType.VIDEO || fileType == StudyItemType.AUDIO){
				// Only these four types have downloads; other types leave the state view blank and
				// untagged.
				IItemDownload.DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
				String tagURL = ItemDownloadManager.getInstance().getItemTAG(item);
				// The tag links this view to the item's download, and each listener callback
				// compares against it.
				stateView.setTag(tagURL);//绑定标签
				if (downloadState == IItemDownload.DownloadState.EXISTS) {
					stateView.setText(R.string.cacheed);
				} else if (downloadState == IItemDownload.DownloadState.DOWNLOADING) {
					// %1d has width 1, so the whole number prints in full: 7 shows as " 7 %" and
					// 42 as " 42 %".
					String msg = String.format(" %1d %%", item.getProgress());
					stateView.setText(msg);
					// Only rows whose item is still downloading listen; EXISTS and UN_DOWNLOAD
					// rows stay unregistered.
					ItemDownloadManager.getInstance().register(item,this);
				} else if(downloadState == IItemDownload.DownloadState.UN_DOWNLOAD){
					stateView.setText("");
				}
			}
		}
		
		@Override
		public void onStart(String tagUrl) {
			// A null tag never matches, so rows that were cleared or are non-downloadable ignore
			// the event; tagUrl itself must be non-null.
			if(tagUrl.equals(stateView.getTag())){
				String msg = String.format(" %1d %%", 0);
				stateView.setText(msg);
				mStudyItem.setProgress(0);
			}
			
		}
		@Override
		public void onFailure(String tagUrl, String errorInfo) {
			if(tagUrl.equals(stateView.getTag())){
				stateView.setText("");
				mStudyItem.setProgress(0);
				// The failure toast names the item by its title.
				Helper.toast(stateView.getContext(), mStudyItem.getTitle() + ", download_failure");
			}
		}
		@Override
		public void onSuccess(String tagUrl) {
			if(tagUrl.equals(stateView.getTag())){
				stateView.setText(R.string.cacheed);
			}
		}
		@Override
		public void onProgress(String tagUrl, float progress) {
			if(tagUrl.equals(stateView.getTag())){
				// Progress is a fraction; 0.427 gives 42.7, which the cast cuts down to 42.
				int percent = (int) (progress * 100);
				String msg = String.format(" %1d %%", percent);
				stateView.setText(msg);
				mStudyItem.setProgress(percent);
			}
		}
		@Override
		public void onCancel(String tagUrl) {
			if(tagUrl.equals(stateView.getTag())){
				stateView.setText("");
				mStudyItem.setProgress(0);
			}
		}
	}
	
	
	
	
	class ClassHolder extends BaseRecyclerViewHolder<StudyItem>{
		
		SimpleDraweeView icon = (SimpleDraweeView) findView(R.id.icon_view);
	    TextView title = (TextView) findView(R.id.title_view);
		ImageView newType = (ImageView) findView(R.id.new_view);
		
		
		public ClassHolder(View itemView) {
			super(itemView);
		}
		@Override
		public void setValue(StudyItem item) {
			// Without an image URL the icon is left untouched, so a reused row may keep the
			// previous item's image, whereas TitleHolder clears it.
			if (!TextUtils.isEmpty(item.getImageUrl())) {
				Uri uri = Uri.parse(item.getImageUrl());
				icon.setImageURI(uri);
			}
			// 显示新提示
			title.setText(item.getTitle().trim());
			if(item.getNewCount() <= 0){
				newType.setVisibility(View.GONE);
			}else{
				newType.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	class CategoryHolder extends BaseRecyclerViewHolder<StudyItem>{
		SimpleDraweeView icon = (SimpleDraweeView) findView(R.id.icon_view);
	    TextView title = (TextView) findView(R.id.title_view);
		ImageView newType = (ImageView) findView(R.id.new_view);
		TextView descView = (TextView) findView(R.id.desc_view);
		
		
		public CategoryHolder(View itemView) {
			super(itemView);
		}
		@Override
		public void setValue(StudyItem item) {
			if (!TextUtils.isEmpty(item.getImageUrl())) {
				Uri uri = Uri.parse(item.getImageUrl());
				icon.setImageURI(uri);
			}
			// 显示新提示
			title.setText(item.getTitle().trim());
			if(item.getNewCount() <= 0){
				newType.setVisibility(View.GONE);
			}else{
				newType.setVisibility(View.VISIBLE);
			}
			// A null or empty description is written back onto the item itself as an empty string
			// before it is displayed.
			if(TextUtils.isEmpty(item.getDesc())){
				item.setDesc("");
			}
			descView.setText(item.getDesc());
			
		}
	}
	
}
