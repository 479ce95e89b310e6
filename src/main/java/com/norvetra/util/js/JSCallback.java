/*
 * Connects a WebView page to native features: each @JavascriptInterface method can be called from
 * page script once an instance is registered as a JavaScript interface. Window requests go to a
 * JSWindowMgr built from the activity, and dialing uses the activity directly. Every other call is
 * passed on to an abstract method that a subclass implements. Arguments from script that must be
 * numbers arrive as strings and are parsed here; when parsing fails, the code either uses a
 * default or skips the call without reporting an error.
 */
package com.norvetra.util.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norvetra.util.Helper;

public abstract class JSCallback {
    /**
     * Host activity, kept so CallTel can start the dialer intent.
     */
    private Activity  activity;

    /**
     * Created once in the constructor and used by all four window methods.
     */
    private JSWindowMgr windowMgr;


    public JSCallback(Activity activity, WebView webView) {
        this.activity = activity;

        // Only the activity is stored; the window manager is built from it here, so it exists
        // before any bridge method can run.
        windowMgr=new JSWindowMgr(activity);
    }


    @JavascriptInterface
    public void OpenWindow(String url){
        Helper.log("OpenWindow:" + url);
        windowMgr.OpenWindow(url);
    }

    @JavascriptInterface
    public void OpenShareWindow(String shareContent){
        Helper.log("OpenShareWindow1:" + shareContent);
        windowMgr.OpenShareWindow(shareContent);
    }

    @JavascriptInterface
    public void RefreshWindow(String url){
        Helper.log("RefreshWindow:" + url);
        windowMgr.RefreshWindow(url);
    }

    @JavascriptInterface
    public void CloseWindow(){
        Helper.log("CloseWindow:");
        windowMgr.CloseWindow();
    }
    @JavascriptInterface
    public void CallTel(String phoneNum){
        Helper.log("CallTel:" + phoneNum);
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call. The number is appended to "tel:" unchanged, so "12345" becomes tel:12345.
        Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum));
        activity.startActivity(intentCall);
    }

    @JavascriptInterface
    public void GetShareContent(String shareContent){
        Helper.log("GetShareContent:" + shareContent);
        setShareContent(shareContent);
    }
    /**
     *  选择图片并回调
     * @param callBackModel
     * @param imageNumberStr
     */
    @JavascriptInterface
    public void ChooseImg(String callBackModel, String imageNumberStr){
        // The count defaults to 1 and stays 1 when the string is null or not an integer. For
        // example, "3" gives 3 and "abc" gives 1; the parse exception is swallowed.
        int imageNumber=1;
        try{
            imageNumber=Integer.parseInt(imageNumberStr);
        }catch(Exception e){
        }
        selectImage(callBackModel,imageNumber);
    }



    @JavascriptInterface
    public void CallDoMediaWork(String title,String workID,String callBackName) {
        openDoMediaWork(title,workID,callBackName);
    }

    /**
     * @param title
     * @param playUrl
     * @param playTypeStr 播放线路，无法解析时默认为1
     * @param roomID
     */
    @JavascriptInterface
    public void liveplayer(String title,String playUrl,String playTypeStr,String roomID){
        int playType = 1;
        try {
            // A null or non-numeric string leaves the line at 1. The abstract livePlayer takes
            // roomID before playType, so the argument order changes here.
            playType = Integer.valueOf(playTypeStr);
        } catch (NumberFormatException e) {

        }
        livePlayer(title,playUrl,roomID,playType);
    }

    /**
     * @param title
     * @param pushurl
     * @param videoQualityStr 视频质量，无法解析时默认为1
     * @param roomID
     */
    @JavascriptInterface
    public void livepush(String title,String pushurl,String videoQualityStr,String roomID){
        int videoQuality =1;
        try {
             // A null or non-numeric quality string leaves the value at 1; the argument order
             // passes through unchanged.
             videoQuality = Integer.valueOf(videoQualityStr);
        } catch (NumberFormatException e) {

        }
        livePush(title,pushurl,videoQuality,roomID);
    }

    @JavascriptInterface
    public void ScanCode(String callBackMethod)//不带参数版本
    {
        // The form without a title passes an empty string, so implementations get "" rather than
        // null.
        openScanErCode(callBackMethod,"");
    }

    @JavascriptInterface
    public void ScanCode(String callBackMethod,String title)//针对带标题版本
    {
        openScanErCode(callBackMethod,title);
    }

    @JavascriptInterface
    public void CallAlipay(String mALipayInfo)//调用支付宝
    {
        // Without a callback argument, the literal string "mALipayInfo" is passed as the callback
        // method name.
        toALipay(mALipayInfo,"mALipayInfo");
    }

    @JavascriptInterface
    public void CallAlipay(String mALipayInfo,String callBackMethod)//调用支付宝 带返回方法
    {
        toALipay(mALipayInfo,callBackMethod);
    }

    @JavascriptInterface
    public void CallWeiXinpay(String partnerid, String prepayid, String packge,
                              String noncestr, String timestamp, String sign, String callBackMethod) {
        toWeiXinpay(partnerid,prepayid,packge,noncestr,timestamp,sign,callBackMethod);
    }
    @JavascriptInterface
    public void onHomeworkResult(String homeworkid, String type, String count) {
        // If either number fails to parse, the abstract call is skipped with no error. The try
        // also wraps the call itself, so exceptions thrown by the subclass are swallowed as well.
        try {
            onHomeworkResult(homeworkid,Integer.valueOf(type),Integer.valueOf(count));
        }
        catch (Exception e){

        }
    }

    @JavascriptInterface
    public void UploadMediaData(String filePath,String title ,String mediaCategory,String callBackModel)
    {
        onUploadMediaData(filePath,title,mediaCategory,callBackModel);
    }

    @JavascriptInterface
    public void Location(String callback)
    {
        onLocation(callback);
    }

    @JavascriptInterface
    public void uploadAudio(String uploadUrl,String callBack)//上传音频并回调
    {
        onUploadAudio(uploadUrl,callBack);
    }

    @JavascriptInterface
    public void uploadImages(String uploadUrl, String callBack, String maxCount) { //图片上传

        // A maxCount that is null or not an integer means no upload starts. Exceptions from
        // onUploadImages are swallowed too.
        try {
            onUploadImages(uploadUrl, callBack, Integer.valueOf(maxCount));
        }
        catch (Exception e){

        }
    }


    @JavascriptInterface
    public void postNotification(String eventName,String jsonstr) //消息广播
    {
        onPostNotification(eventName,jsonstr);
    }

    @JavascriptInterface
    public void startEvaluating(String evaluatetext,String audio,String uploadUrl,String callBack)
    {
        startAudioEvaluating(evaluatetext,audio,uploadUrl,callBack);
    }

    @JavascriptInterface
    public void uploadImages1(String uploadUrl, String callBack, String maxCount) { //图片上传

                Helper.log("GetShareContent:" + uploadUrl);
        // Behaves like uploadImages, with an extra log line before the parse.
        try {
            onUploadImages(uploadUrl, callBack, Integer.valueOf(maxCount));
        }
        catch (Exception e){

        }
    }







    /**
     * Hooks a subclass supplies. The bridge methods call them directly, on whatever thread invoked
     * the bridge, with numbers already converted to int.
     */
    public abstract void setShareContent(String shareContent);
    public abstract void selectImage(String callBackModel, int ImageNumber);
    public abstract void openDoMediaWork(String title, String workID, String callBackName);
    public abstract void livePlayer(String title,String playUrl,String roomID,int playType);
    public abstract void livePush(String title,String pushurl,int videoQualityStr,String roomID);
    public abstract void openScanErCode(String callBackMethod,String title);
    public abstract void toALipay(String mALipayInfo,String callBackMethod);
    public abstract void toWeiXinpay(String partnerid, String prepayid, String packge,
                                     String noncestr, String timestamp, String sign, String callBackMethod);
    public abstract void onHomeworkResult(String homeworkid,int type,int count);
    public abstract void onUploadMediaData(String filePath, String title,String mediaCategory,String callBackModel);
    public abstract void onLocation(String callBackMethod);
    public abstract void onUploadAudio(String uploadUrl,String callBack);
    public abstract void onUploadImages(String uploadUrl, String callBack, int maxCount);
    public abstract void onPostNotification(String callBackModel,String jsonstr);
    public abstract void startAudioEvaluating(String evaluatetext, String audio, String uploadUrl,String callBack);


}
