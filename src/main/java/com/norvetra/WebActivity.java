/*
 * Shows a web page in a WebFragment, with the URL, title and share flag passed as Intent extras by
 * openWebPage. The top bar title follows the page title. The share button appears only when
 * sharing was requested and the page loaded successfully. Pressing it calls the fragment's
 * shareJS, whose result comes back through setShareContent as JSON for the share dialog. Back
 * walks the web history before closing. On destroy, any "id,type" work info from the fragment is
 * sent out as a homework-created notice.
 */
package com.norvetra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Activity 类，统一显示链接进入的HTML
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseFragmentActivity {

	/**
	 * Shorter overloads default the title to an empty string and sharing to false.
	 */
	public static void openWebPage(Context context, String urlPath){
		openWebPage(context, urlPath, "");
	}
	public static void openWebPage(Context context, String urlPath, String title){
		openWebPage(context, urlPath, title, false);
	}
	public static void openWebPage(Context context, String urlPath, String title, boolean canShare){
		Intent mIntent = new Intent(context, WebActivity.class);
		mIntent.putExtra("UrlPath", urlPath);
		mIntent.putExtra("Title", title);
		mIntent.putExtra("share", canShare);
		context.startActivity(mIntent);
	}

	private String urlPath;

	private String title;

	private TopBar topbar;

	private WebFragment mWebFragment;
    private boolean share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("Title");
		urlPath = getIntent().getStringExtra("UrlPath");
        share = getIntent().getBooleanExtra("share", false);
		setContentView(R.layout.web_layout);
		initTopBar();
		startWebFragment();
	}

	private void initTopBar() {
		topbar = (TopBar) findViewById(R.id.web_topbar);
		// A null title becomes empty; the page title may replace it later.
		topbar.setTitle(title != null ? title : "");
		topbar.setLeftVisible(true);
        if (share){
            topbar.setRightBackground(R.drawable.share_normal);
        }else{
            topbar.setRightVisible(false);
        }
		topbar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				finish();
			}

			@Override
			public void rightBtnClick() {
                // Only asks the page for share data; the dialog opens when setShareContent is
                // called back.
                mWebFragment.shareJS();
			}
		});
	}

	private void startWebFragment() {
		// onBackPressed is overridden and never calls super, so the back key never pops this
		// back-stack entry.
		mWebFragment = WebFragment.getInstance(urlPath, mWebViewListener);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.webview_content, mWebFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	private WebFragment.WebViewListener mWebViewListener = new WebFragment.WebViewListener() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty page titles are ignored, so the existing title stays.
			if (!TextUtils.isEmpty(title)) {
				topbar.setTitle(title);
			}
		}

		@Override
		public void onPageFinished(WebView view, boolean loadSuccess) {
            // Runs after every page load, so a failed load hides the share button even when
            // sharing is enabled.
            if (loadSuccess&&share){
                topbar.setRightBackground(R.drawable.share_normal);
            }else{
                topbar.setRightVisible(false);
            }
		}

		@Override
		public void setShareContent(String shareContent) {
			openShareDialog(shareContent);
		}
	};

    private void openShareDialog(String shareJSON) {
        Helper.log("openShareDialog+"+shareJSON);
        try {
            JSONObject jsonObject=new JSONObject(shareJSON);
            String title=jsonObject.optString("Title");
            String content=jsonObject.optString("Content");
            String imageUrl=jsonObject.optString("ImageUrl");
            String linkUrl=jsonObject.optString("LinkUrl");
            JSONArray platformListArray=jsonObject.optJSONArray("ShareList");
            // An empty content falls back to the title. An image URL that ShareUtil rejects falls
            // back to the app logo path.
            if (TextUtils.isEmpty(content)){
                content=title;
            }
            ShareUtil mShareUtil = new ShareUtil(this);
            if (!mShareUtil.isImageUrl(imageUrl)){
                imageUrl= AppConfigUtil.getAppLogoPath(this);
            }
            // A missing or empty ShareList uses ShareUtil's default platforms. Otherwise each
            // entry's "type" id, or -1 when absent, is looked up. Null entries and ids without a
            // platform are dropped, so the list passed on can be empty.
            if (platformListArray==null||platformListArray.length()==0){
                mShareUtil.share(getString(R.string.share_str),new String[]{imageUrl,title,content,linkUrl});
            }else {
                ArrayList<PlatformModel> platformList=new ArrayList<>();
                for (int i=0;i<platformListArray.length();i++){
                    JSONObject platformObj=platformListArray.optJSONObject(i);
                    if (platformObj==null){
                        continue;
                    }
                    int id=platformObj.optInt("type",-1);
                    PlatformModel model = mShareUtil.getPlatformByID(id);
                    if (model!=null){
                        platformList.add(model);
                    }
                }
                mShareUtil.share(getString(R.string.share_str),platformList,new String[]{imageUrl,title,content,linkUrl});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
	public void onBackPressed() {
		// Goes back in the web history while possible, and closes the activity only at the first
		// page.
		if (mWebFragment.canGoBack()) {
			mWebFragment.goBack();
            return;
		}
        finish();
	}

    @Override
    protected void onDestroy() {
        if (mWebFragment!=null){
            // Work info is "id,type". For example, "123,2" sends item id "123" and type 2. Fewer
            // than two parts sends nothing, and parts after the second are ignored. The second
            // part must parse as an integer.
            String workInfo=mWebFragment.getOnlineWorkinfo();
            if (!TextUtils.isEmpty(workInfo)){
                String[] tempWork=workInfo.split(",");
                if (tempWork.length>=2){
                    Intent intent = new Intent(NoticeAction.CREATE_HOMEWORK_SUCCESS);
                    intent.putExtra("homework_item_id", tempWork[0]);
                    intent.putExtra("homework_item_type", Integer.valueOf(tempWork[1]));
                    NoticeManageCenter.getInstance().sendNotice(intent);
                }
            }
        }
        super.onDestroy();
    }

}
