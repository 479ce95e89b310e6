package com.norvetra.activity.more;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class AboutActivity extends BaseActivity{

	private long touchTime = 0;
	private int num = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_about_layout);
		
		TopBar mTopBar = (TopBar)findViewById(R.id.more_about_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		TextView aboutView = (TextView)findViewById(R.id.about_view);
		aboutView.setText(Helper.getVersionName(this));

		findViewById(R.id.more_about_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPush();
			}
		});
		
	}

	private void checkPush(){
		long waitTime = 2000;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            touchTime = currentTime;
            num = 1;
        } else {
        	num++;
        	touchTime = currentTime;
        	if(num==5){
        		
        		boolean isRunning = NorvetraPush.getInstance().isServiceRunning(getBaseContext());
        		
        		boolean isLive = !NorvetraPush.getInstance().isPushStopped(getBaseContext());
        		
        		boolean isConn = NorvetraPush.getInstance().getConnectionState(getBaseContext());
        		
        		StringBuilder sb = new StringBuilder();
        		sb.append("PushState").append('\n');
        		sb.append("isRunning: ").append(isRunning).append('\n');
        		sb.append("isLive: ").append(isLive).append('\n');
        		sb.append("isConn: ").append(isConn).append('\n');
        		String pushStr = NorvetraPush.getInstance().getPushTagAndAlias(this);
        		sb.append("PushInfo: ").append(pushStr).append('\n');

        		
        		if(getPerson()==null){
        			sb.append("CurrentClassID:").append("getPerson is NULL");
        		}else{
        			UserInfo userInfo = new UserInfo();
                    userInfo.setClassList(getPerson().getClassStr());
        		
        			sb.append("CurrentClassID:").append(userInfo.getClassId());
        		}
        		
        		TextView debugView = (TextView)findViewById(R.id.debug_desc);
        		debugView.setText(sb.toString());
        		
        		touchTime = 0;
        		num = 0;
        	}
        }
        
	}
	
	@Override
	protected void main() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
	}
	
	private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NoticeAction.PUSH_MESSAGE_TEST);
        
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }
	
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            if (intent.getAction().equals(NoticeAction.PUSH_MESSAGE_TEST)) {
            	String json = intent.getStringExtra("extra_extra");
            	TextView debugView = (TextView)findViewById(R.id.debug_desc);
        		debugView.setText(json);
            }
        }
    };
    

}
