/*
 * Builds a bottom share dialog from PlatformModel entries and sends the chosen item to the
 * matching ShareSDK platform. The constructor loads the platform titles into a static array and
 * initializes MobSDK; getPlatformByID turns an index into that array into a model with title, icon
 * and type code. Both share overloads and sharePictureBook differ only in which models they list
 * and how a click is routed. shareToPlatform unpacks a four-element content array into ShareParams
 * fields chosen per platform type, then shares, logs the outcome through one shared listener and
 * records an analytics event.
 */
package com.norvetra.sharesdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * description:分享工具类，支持微信、微信朋友圈、新浪微博、QQ空间和QQ；
 * 		--->内置分享对话框
 */
public class ShareUtil {
	
	/**
	 * Static, so it is shared by every ShareUtil; each construction reloads it, and index i holds
	 * the title that getPlatformByID uses for id i.
	 */
	private static String[] TITLES;
	
	/**
	 * Only logs the outcome; nothing is reported back to the code that opened the dialog.
	 */
	PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int errorCode, Throwable throwable) {
			Helper.log(platform.getName() + "分享 失败 ErrorCode: " + errorCode);
		}
		
		@Override
		public void onComplete(Platform platform, int errorCode, HashMap<String, Object> mapData) {
			Helper.log(platform.getName() + "分享 成功");
		}
		
		@Override
		public void onCancel(Platform platform, int errorCode) {
			Helper.log(platform.getName() + "分享 取消");
		}
	};
	private Context context;
	
	/**
	 * Must run before any share call or getPlatformByID, since both read TITLES, and MobSDK must
	 * be initialized before ShareSDK.getPlatform is used.
	 */
	public ShareUtil(Context context) {
		this.context = context;
		TITLES = context.getResources().getStringArray(R.array.share_platform);
		MobSDK.init(context);
	}
	
	/**
	 * 默认分享微信，微信朋友圈，QQ，QQ空间和微博
	 * @param dialogTitle 分享标题
	 * @param shareContent 分享内容：0.图片路径; 1.标题；2.描述；3.分享链接
	 */
	public void share(String dialogTitle, final String[] shareContent){
		ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
		// Starts at 1 so the teacher-chat entry at index 0 is left out; ids above 5 would make
		// getPlatformByID return null and add null to the list.
		for (int i = 1; i < TITLES.length; i++) {
			PlatformModel model = getPlatformByID(i);
			platformList.add(model);
		}
		share(dialogTitle, platformList, shareContent);
	}
	
	
	/**
	 *    分享绘本列表用的，和上面那个方法差不多，只是分享界面多了“发送给老师”选项
	 * @param dialogTitle
	 * @param shareContent
	 * @param listener
	 */
	public void sharePictureBook(String dialogTitle, final String[] shareContent,final ShareDialog.OnShareClickListener listener){
		ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
		// Starts at 0, so unlike share the teacher-chat entry is listed first.
		for (int i = 0; i < TITLES.length; i++) {
			PlatformModel model = getPlatformByID(i);
			platformList.add(model);
		}
		
		ShareDialog mShareDialog = new ShareDialog(context, R.style.myDialog);
		mShareDialog.setTitle(dialogTitle);
		mShareDialog.setPlatformList(platformList);
		mShareDialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
		mShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {	
			@Override
			public void onItemClick(PlatformModel platform) {
				// Teacher-chat clicks go to the caller's listener instead of the share SDK, so listener
				// must be non-null here.
				if(platform.getType() == PlatformType.TeacherChat.getValue()){
					listener.onItemClick(platform);
				}else{
					shareToPlatform(shareContent, platform);
				}
				
			}
		});
		mShareDialog.show();
	}
	
	/**
	 * 自定义分享平台时
	 * @param dialogTitle 分享标题
	 * @param platformList 需要分享的平台，参数： ID，标题，图标
	 * @param shareContent 分享内容：0.图片路径; 1.标题；2.描述；3.分享链接
	 */
	public void share(String dialogTitle, ArrayList<PlatformModel> platformList, final String[] shareContent){
		// Every click goes to shareToPlatform, so a TeacherChat entry passed in here only reaches
		// the unsupported-platform toast.
		ShareDialog mShareDialog = new ShareDialog(context, R.style.myDialog);
		mShareDialog.setTitle(dialogTitle);
		mShareDialog.setPlatformList(platformList);
		mShareDialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
		mShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {	
			@Override
			public void onItemClick(PlatformModel platform) {
				shareToPlatform(shareContent, platform);
			}
		});
		mShareDialog.show();
	}
	/**
	 * 设置分享内容
	 * @param platform 平台， 微博，QQ空间，QQ，微信，微信朋友圈
	 */
	private void shareToPlatform(String[] shareContent, PlatformModel platform){
		// shareContent must hold at least four entries, otherwise an
		// ArrayIndexOutOfBoundsException is thrown here.
		String imageUrl = shareContent[0];
		String title = shareContent[1];
		String content = shareContent[2];
		String linkUrl = shareContent[3];
		
		Helper.log("imageUrl:"+imageUrl+"\ntitle:"+title+"\ncontent:"+content+"\nlinkUrl:"+linkUrl);
		// Null or empty fields become "" so the contains check and concatenation in the Sina
		// branch cannot throw on null.
		if(TextUtils.isEmpty(title)){
			title = "";
		}
		if(TextUtils.isEmpty(content)){
			content = "";
		}
		if(TextUtils.isEmpty(linkUrl)){
			linkUrl = "";
		}
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}

		Platform.ShareParams sp = new Platform.ShareParams();

		// 网络图片--设置imageUrl  , 图片路径--设置imagePath
		if (isImageUrl(imageUrl)) {
			sp.setImageUrl(imageUrl);
		} else {
			sp.setImagePath(imageUrl);
		}

		String name="";
		if (platform.getType() == PlatformType.WeChat.getValue()) {//微信
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(title);
			sp.setText(content);
			sp.setUrl(linkUrl);
			name = Wechat.NAME;
		} else if (platform.getType() == PlatformType.WechatMoments.getValue()) {//微信朋友圈
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// Moments shows a single line, so the description, not the title, is used as the title
			// and no text is set.
			sp.setTitle(content);
			sp.setUrl(linkUrl);
			name = WechatMoments.NAME;
		} else if (platform.getType() == PlatformType.Sina.getValue()) {//新浪微博
			sp.setTitle(title);
			// The link is appended straight to the text with no separator, e.g. "Read this" with
			// link L becomes "Read thisL"; an empty link is always contained, so nothing is added.
			if (!content.contains(linkUrl)) {// 链接拼接到正文中
				content += linkUrl;
			}
			sp.setText(content);
			name = SinaWeibo.NAME;
		} else if (platform.getType() == PlatformType.QZone.getValue()) {//QQ空间
			sp.setTitle(title);
			sp.setText(content);
			sp.setTitleUrl(linkUrl);
			sp.setSite(linkUrl);
			sp.setSiteUrl(linkUrl);
			name = QZone.NAME;
		} else if (platform.getType() == PlatformType.QQ.getValue()) {//QQ
			sp.setTitle(title);
			sp.setText(content);
			sp.setTitleUrl(linkUrl);
			name = QQ.NAME;
		} else {
			Helper.toast(context, "不支持该平台分享");
			return;
		}

		// name, set in the branch above, selects the SDK platform instance to share through.
		Platform sharePlatform = ShareSDK.getPlatform(name);
		printPlatform(sharePlatform);

		// The listener is attached before share is called so its callbacks are logged; the
		// analytics event that follows is recorded when the share starts, whatever its outcome.
		sharePlatform.setPlatformActionListener(mPlatformActionListener);
		// 执行图文分享
		sharePlatform.share(sp);

		//统计友盟
		UMengHelper.share(context, name);
	}

	/**
	 * Maps an index to a model: 0 is teacher chat and 1 to 5 are the SDK platforms, each with a
	 * fixed icon and type; any other id returns null. TITLES must be at least id+1 long.
	 */
	public PlatformModel getPlatformByID(int id){
		PlatformModel model = new PlatformModel();
		switch (id) {
		case 0:
			model.setTitle(TITLES[0]);
			model.setIconId(R.drawable.sns_teacherchat_icon);
			model.setType(PlatformType.TeacherChat.getValue());
			break;
		case 1:
			model.setTitle(TITLES[1]);
			model.setIconId(R.drawable.sns_weixin_icon);
			model.setType(PlatformType.WeChat.getValue());
			break;
		case 2:
			model.setTitle(TITLES[2]);
			model.setIconId(R.drawable.sns_weixin_timeline_icon);
			model.setType(PlatformType.WechatMoments.getValue());
			break;
		case 3:
			model.setTitle(TITLES[3]);
			model.setIconId(R.drawable.sns_sina_icon);
			model.setType(PlatformType.Sina.getValue());
			break;
		case 4:
			model.setTitle(TITLES[4]);
			model.setIconId(R.drawable.sns_qzone_icon);
			model.setType(PlatformType.QZone.getValue());
			break;
		case 5:
			model.setTitle(TITLES[5]);
			model.setIconId(R.drawable.sns_qq_icon);
			model.setType(PlatformType.QQ.getValue());
			break;

		default:
			model = null;
			break;
		}
		return model;
	}
	
	/**
	 * Logs the platform name and its single-sign-on-disabled flag before sharing.
	 */
	private void printPlatform(Platform platform) {
		String msg = "platform Name:" + platform.getName()
				+ " ,isValid():" 
				+ ", SSODisable:"+platform.isSSODisable();
		Helper.log(msg );
	}
	
	public boolean isImageUrl(String urlStr){
		boolean isFlag = false;
		if(!TextUtils.isEmpty(urlStr)){
			String lowerUrl = urlStr.toLowerCase(Locale.getDefault());
			boolean isUrl = lowerUrl.endsWith(".jpg") 
					|| lowerUrl.endsWith(".jpeg")
					|| lowerUrl.endsWith(".png");
			isFlag = lowerUrl.startsWith("http") && isUrl;
		}
		return isFlag;
	}
	
}
