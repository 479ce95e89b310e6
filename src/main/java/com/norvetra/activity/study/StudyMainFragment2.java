/*
 * Hosts the general study home page: a StudyFragment2 opened with item type and id "0", and a top
 * bar with a download button on the left and a homework button on the right. Refresh results from
 * the child fragment set homeworkType and allowDownload, and resetTopbar applies them immediately
 * and again on every resume. A notice receiver also listens for finished study downloads and
 * stores each delivered StudyItem in a StudyCache for the current person. The receiver is
 * registered in onCreate, and both it and the cache are released in onDestroy.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvetra.WebActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseFragment;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 学习课程首页
 * 
 *
 */

public class StudyMainFragment2  extends BaseFragment {
	/**
	 * Values of the homework flag reported by StudyFragment2; StudyListActivity compares against
	 * these constants too.
	 */
	public static final int HOMEWORK_DISABLE = 0;
	public static final int HOMEWORK_SHOW = 1;
	public static final int HOMEWORK_ONLINE = 2;
	
	private StudyFragment2 mFragment;  
	private TopBar mTopBar ;
	/**
	 * Starts as HOMEWORK_DISABLE, so resetTopbar hides the right button until a refresh reports
	 * another value.
	 */
	private int homeworkType=0; 
	private StudyCache studyCache;
	private boolean allowDownload;
	
	@Override
	protected void main() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		mFragment =StudyFragment2.getInstance("0","0");
		mFragment.setmIHTTPRefreshListener(mRefreshListener );
		// The child fragment manager ties the course list fragment to this fragment's lifecycle
		// rather than the activity's.
		FragmentTransaction ft  = this.getChildFragmentManager().beginTransaction();
		ft.replace(R.id.study_list_content, mFragment);
		ft.addToBackStack(null);
		ft.commit();
		// The cache is keyed by getPerson().getId(), so stored downloads are kept separately per
		// person.
		studyCache = new StudyCache(getActivity(), getPerson().getId());
		
		NoticeManageCenter.getInstance().registerReceiver(noticeReceiver, new IntentFilter(NoticeAction.DOWNLOAD_STUDY_SUCCESS));
		
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.study_main,container,false);
		initTopBar();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resetTopbar();
	}
	
	/**
	 * Only applies state: when a feature is allowed it sets the button text, and otherwise it
	 * hides the button; visibility is not set to true here.
	 */
	private void resetTopbar(){
		if(allowDownload){			
			mTopBar.setLeftBtnText(getString(R.string.download_study));
		} else {
			mTopBar.setLeftVisible(false);
		}
		if(homeworkType==HOMEWORK_SHOW || homeworkType==HOMEWORK_ONLINE){
			mTopBar.setRightBtnText(getString(R.string.w_assign_homework));					
		} else {
			mTopBar.setRightVisible(false);
		}
	}
	
	private NoticeManageCenter.NoticeReceiver noticeReceiver =new NoticeManageCenter.NoticeReceiver(){
		@Override
		public void onReceive(Intent intent) {
			// Other actions are ignored. The item is read from the "StudyItem" parcelable extra
			// and inserted as delivered.
			if(intent.getAction().equals(NoticeAction.DOWNLOAD_STUDY_SUCCESS) && studyCache!=null){
				StudyItem item = intent.getParcelableExtra("StudyItem");
				studyCache.insert(item);
			}				
		}		
	} ;
	
 
	
	private void initTopBar() {
		mTopBar = (TopBar)mView.findViewById(R.id.study_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {				
			@Override
			public void rightBtnClick() {
				showHomeworkMenu();				
			}
			
			@Override
			public void leftBtnClick() {
				// The left button, labelled for downloads when allowDownload is set, opens
				// StudyCacheActivity.
				IntentUtil.start_activity(getActivity(), StudyCacheActivity.class);				
			}
		});
	}
	
	private void showHomeworkMenu(){
		if(homeworkType==HOMEWORK_SHOW){
			showSelectDialog();
		} else if(homeworkType==HOMEWORK_ONLINE){
			playWeb(); 
		}
	}

	private void showSelectDialog() {
		DialogUtil.showListDialog(getContext(),"", getResources().getStringArray(R.array.add_homework_title) , new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position ==0){
					// The assignment here is not tied to an item, so id "0" and type 0 are passed.
					WAssignMediaWorkActivity.openAssignHomework(getContext(), "0", 0);
				} else if(position ==1){
					playWeb();
				} 
			}
		});  
	}
	
	private StudyFragment2.IHTTPRefreshListener mRefreshListener = new StudyFragment2.IHTTPRefreshListener(){
		@Override
		public void onStartRefresh() {
		}

		@Override
		public void onSuccess(int showHomeworkFunction, boolean mAllowdownload) {
			homeworkType = showHomeworkFunction;
			allowDownload = mAllowdownload;
			resetTopbar(); 
		} 		
	};
	
	private void playWeb(){
		String homeworkUrl ="https://api.learnapp.example/api/v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d"; // 在线
		// Both itemid and type are formatted as 0, matching the "0" values used to open the
		// fragment.
		homeworkUrl = String.format(homeworkUrl, this.getKey(),0,0);
		Intent mIntent = new Intent(getContext(), WebActivity.class);
		mIntent.putExtra("UrlPath", homeworkUrl);
		startActivity(mIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate, so the notice center keeps no
		// reference to this fragment after destruction.
		NoticeManageCenter.getInstance().unregisterReceiver(noticeReceiver); 
		studyCache.close();
	}
	
	
	 

}
