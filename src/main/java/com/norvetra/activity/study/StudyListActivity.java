/*
 * Shows one study item's course list in a StudyFragment2, under a top bar whose right button
 * offers homework actions. The item type, id and title come from the saved state when the activity
 * is re-created, or from the launching intent otherwise, and they are saved again so they survive
 * re-creation. The fragment reports each refresh through mRefreshListener, which sets homeworkType
 * and shows or hides the right button. A right-button tap then reads homeworkType to choose
 * between a choice dialog and the online homework page.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.WebActivity;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 学习课程列表
 * 
 *
 */

public class StudyListActivity  extends BaseFragmentActivity {
	private int itemType;
	private String itemId;
	private String title;
	private int homeworkType=0; 
	private TopBar mTopBar;
	private StudyFragment2 studyFragment; 

	@Override
	protected void onCreate(Bundle mBundle) {
		super.onCreate(mBundle);
		// A non-null bundle means the activity is being re-created, so the values written in
		// onSaveInstanceState take precedence over the intent extras.
		if(mBundle!=null){
			itemType = mBundle.getInt("itemType");
			itemId = mBundle.getString("itemId");
			title = mBundle.getString("Title");
		} else{
			// itemType falls back to -1 when the extra is absent.
			itemType = getIntent().getIntExtra("itemType", -1);
			itemId = getIntent().getStringExtra("itemId");
			title = getIntent().getStringExtra("Title");
		}
		setContentView(R.layout.study_fragment);

		initTopbar();
		startStudyFragment();
	}
	
	  @Override  
      protected void onSaveInstanceState(Bundle outState) {  
	          super.onSaveInstanceState(outState);  
	          outState.putInt("itemType", itemType);
	          outState.putString("itemId", itemId);
	          outState.putString("Title", title);
	  }  
	
	
	private void initTopbar() {
		mTopBar = (TopBar) findViewById(R.id.study_list_topbar);
		mTopBar.setTitle(title);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {				
			@Override
			public void rightBtnClick() {
				showHomeworkMenu();				
			}
			
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}
	
	/**
	 * HOMEWORK_SHOW offers both choices and HOMEWORK_ONLINE goes straight to the web page; any
	 * other value, such as HOMEWORK_DISABLE, does nothing.
	 */
	private void showHomeworkMenu(){
		if(homeworkType==StudyMainFragment2.HOMEWORK_SHOW){
			showSelectDialog();
		} else if(homeworkType==StudyMainFragment2.HOMEWORK_ONLINE){
			playWeb(); 
		}
	}

	private void showSelectDialog() {
		DialogUtil.showListDialog(this,"", getResources().getStringArray(R.array.add_homework_title) , new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 opens media homework assignment for this item and position 1 opens
				// the online page, following the order of the add_homework_title string array.
				if(position ==0){
					WAssignMediaWorkActivity.openAssignHomework(StudyListActivity.this, itemId, itemType);
				} else if(position ==1){
					playWeb();
				} 
			}
		}); 
	}
	
	private StudyFragment2.IHTTPRefreshListener mRefreshListener = new StudyFragment2.IHTTPRefreshListener(){
		@Override
		public void onStartRefresh() {
			// The button stays hidden for the whole refresh and only reappears in onSuccess when
			// the result allows homework.
			mTopBar.setRightVisible(false);
		}

		@Override
		public void onSuccess(int showHomeworkFunction, boolean allowdownload) {
			homeworkType = showHomeworkFunction;
			if(homeworkType==StudyMainFragment2.HOMEWORK_SHOW || homeworkType==StudyMainFragment2.HOMEWORK_ONLINE){
				mTopBar.setRightBtnText(getString(R.string.w_assign_homework));
				mTopBar.setRightVisible(true);
			} else {
				mTopBar.setRightBtnText("");
				mTopBar.setRightVisible(false);
			}
		} 		
	};
	
	//启动学习列表Fragment
	private void startStudyFragment() {
		if(studyFragment ==null){
			// itemType is passed as a string, so for example 3 becomes "3".
			studyFragment = StudyFragment2.getInstance(""+itemType,itemId); 
		}
		studyFragment.setmIHTTPRefreshListener(mRefreshListener );
		FragmentTransaction ft  = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.study_list_content, studyFragment);
		// The transaction goes on the back stack, but onBackPressed finishes the activity
		// directly, so Back never pops it.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	//在线作业
	private void playWeb(){
		String homeworkUrl ="https://api.learnapp.example/api/v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d"; // 在线
		// itemId must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException. For itemId "42" and itemType 3, the query gets the key from
		// getKey() and then itemid=42&type=3.
		homeworkUrl = String.format(homeworkUrl, this.getKey(),Integer.valueOf(itemId),Integer.valueOf(itemType));
		Intent mIntent = new Intent(StudyListActivity.this, WebActivity.class);
		mIntent.putExtra("UrlPath", homeworkUrl);
		startActivity(mIntent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	 
	
}
