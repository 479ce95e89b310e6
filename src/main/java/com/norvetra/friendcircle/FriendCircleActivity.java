/*
 * Screen that hosts the class feed fragment under a top bar whose title comes from the Title
 * extra. The right button starts publishing, and back presses go to the fragment first.
 */
package com.norvetra.friendcircle;

import android.os.Bundle;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 班级圈界面（extra Title），内容为 WndGroupDynamic，右上角发布动态
 */
public class FriendCircleActivity extends BaseFragmentActivity {
	private static final String FRAGMENT_TAG = "group_dynamic";
	private WndGroupDynamic dynamicFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_circle_layout);
		// When not logged in, the activity closes before any view setup, so the top bar and
		// fragment are never created.
		if (!isLogin()) {
			finish();
			return;
		}
		TopBar topBar = (TopBar) findViewById(R.id.friend_circle_topbar);
		topBar.setTitle(getIntent().getStringExtra("Title"));
		topBar.setRightBtnText(getString(R.string.dynamic_publish));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				dynamicFragment.publish();
			}
		});

		// After recreation the fragment manager restores the fragment under its tag, so that
		// instance is reused instead of a second one being added.
		dynamicFragment = (WndGroupDynamic) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (dynamicFragment == null) {
			dynamicFragment = new WndGroupDynamic();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.friend_circle_content, dynamicFragment, FRAGMENT_TAG).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it handled back, e.g. by closing its comment bar; only
		// otherwise does the activity go back.
		if (dynamicFragment == null || !dynamicFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
