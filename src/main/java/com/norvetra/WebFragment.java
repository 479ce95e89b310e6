/*
 * Hosts a WebView page and exposes a JavaScript bridge through which the page starts native work:
 * photo picking and cropping, image and audio upload, QR scanning, homework activities, live
 * streaming, payments, location lookup and speech evaluation. Each bridge call stores the page's
 * callback function name in callBackMethod and then starts an activity, dialog or async task. Its
 * result comes back through onActivityResult, a listener, a broadcast or the main-thread handler,
 * and ends as a javascript: URL that calls that function, mostly through refreshWebViewByJS.
 * Because callBackMethod is one shared field, a newer bridge call redirects any result still
 * pending. The initial load and pull-to-refresh pass the URL through formatUrl; the broadcast
 * receiver is registered in onCreate and the refresh watcher in main, and both are released in
 * onDestroy.
 */
package com.norvetra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseModel;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.live.LivePlayerUtils;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileUtils;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.js.JSCallback;
import com.norvetra.util.js.JSRefreshManager;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.pay.PayListener;
import com.norvetra.util.pay.PayUtil;
import com.norvetra.util.pay.WeixinPay;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.ihimee.chs.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
@SuppressLint("JavascriptInterface")
public class WebFragment extends BaseFragment {

    /**
     * Looked up lazily the first time startEvaluatingJS runs, so it stays null until then; goBack
     * checks for null before cancelling.
     */
    private WebEvaluatorLayout evaluatorLayout;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Looked up lazily in uploadAudioData; canGoBack, goBack and onPause all check it for null and
     * for VISIBLE before touching it.
     */
    private WebJSRecordLayout jsRecordLayout;
    private WebViewListener mWebViewListener;
    /**
     * Request codes for startActivityForResult. Each value must stay distinct because
     * onActivityResult routes purely on the code; SELECT_PICTURE, UPDATA_PICTURE and
     * UPLOAD_PICTURE_CROP share selectPhotoResult, which branches on the code again.
     */
    private static final int DO_HOMEWORK = 104;
    private static final int ERCODE_REQUEST = 105;
    private static final int UPLOAD_MEDIA_DATA = 106;
    private static final int UPDATA_PICTURE = 107;
    private static final int UPLOAD_PICTURE_CROP = 108;
    /**
     * Written only when the page reports isFinish == 1, as itemID and itemType joined by a comma,
     * so item "42" of type 3 gives "42,3"; read through getOnlineWorkinfo.
     */
    private String onlineWorkInfo;//是否完成了作业Info  如ID，Type
    /**
     * Name of the page function that the next result is sent to. It is overwritten by every bridge
     * entry that expects an answer and by the JS_UPDATE_VALUE broadcast, and when it is empty
     * refreshWebViewByJS sends nothing.
     */
    private String callBackMethod;

    /**
     * Set by uploadPhoto and not reset elsewhere in this class; photoZoomResult uploads the
     * cropped image when this is non-empty and otherwise hands it to the page as Base64.
     */
    String imageUploadUrl;
    int maxImageNum;

    private WebView webView;
    private View mAlertView;
    private ProgressBar progressBar;
    /**
     * Name under which the bridge object is added to the page, so page scripts reach it as
     * window.external.
     */
    public static final String JS_INTERFACE = "external";
    /**
     * Set when a load fails and cleared only by pull-to-refresh; while true, titles are not
     * forwarded and onPageFinished reports a failed load and keeps the reload view visible.
     */
    private boolean isError;

    /**
     * Action and extra keys shared by updateNotification, which sends the broadcast, and
     * liveReceiver, which handles it.
     */
    private static final String JS_UPDATE_VALUE = "update_value";
    private static final String JS_UPDATE_VALUE_CALLNAME = "update_callback";
    private static final String JS_UPDATE_VALUE_CALLPARAM = "update_callparam";
    /** 只有本应用（同签名）发出的广播才能送到 liveReceiver，见 AndroidManifest.xml */
    private static final String INNER_BROADCAST = "com.ihimee.chs.permission.INNER_BROADCAST";


    private static final int SELECT_PICTURE = 102;
    private static final int PICTURE_CROP = 103;//裁剪图片结果

    /**
     * Raw address given to getInstance; formatUrl adds the query parameters each time it is
     * loaded.
     */
    private String webUrl;

    /**
     * Sets the URL and listener directly on the new instance's fields; main later loads the URL
     * once the view exists.
     */
    public static WebFragment getInstance(String openUrl, WebViewListener mWebViewListener) {
        WebFragment fragment = new WebFragment();
        fragment.mWebViewListener = mWebViewListener;
        fragment.webUrl = openUrl;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerLiveReceiver calls getActivity, so the fragment must already be attached here;
        // onDestroy unregisters the same receiver.
        registerLiveReceiver();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.webview_layout, container, false);
        progressBar = (ProgressBar) mView.findViewById(R.id.web_progressbar);

        ViewStub mViewStub = (ViewStub) mView.findViewById(R.id.rl_re_load);
        // The stub is inflated once so mAlertView already exists before any error callback can
        // make it visible; it starts hidden.
        mAlertView = mViewStub.inflate();
        mAlertView.setVisibility(View.GONE);
        initWebView();
    }

    private void initWebView() {
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        webView = (WebView) mView.findViewById(R.id.web_webview);
        initWebSetting();
        webView.requestFocus();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isError = false;
                // Clearing isError first lets the reloaded page's title and finish events through
                // again, and the address is formatted anew so missing parameters are added.
                webView.loadUrl(formatUrl(webUrl));
                // The swipe spinner is dismissed at once; load progress is shown only by
                // progressBar.
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Reporting that the child can still scroll whenever the page is scrolled down
                // means a pull only triggers refresh when the page is at its top.
                if (webView.getScrollY() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Page scripts call these overrides; most store nothing themselves and forward to the
        // private methods below, which set callBackMethod where a result is expected.
        webView.addJavascriptInterface(new JSCallback(getActivity(), webView) {

            @Override
            public void setShareContent(final String shareContent) {
                if (mWebViewListener != null) {
                    // 页面从 JavaBridge 线程回调，分享框要在主线程打开
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebViewListener.setShareContent(shareContent);
                        }
                    });
                }
            }

            @Override
            public void openDoMediaWork(String title, String workID, String callBackName) {
                doMediaWork(title, workID, callBackName);
            }

            @Override
            public void selectImage(String callBackModel, int imageNumber) {
                // Picks up to imageNumber photos under SELECT_PICTURE; several images return as
                // joined Base64, a single one goes through cropping first.
                callBackMethod = callBackModel;
                Helper.log("callBackModel");
                selectPhoto(imageNumber, SELECT_PICTURE);
            }

            @Override
            public void livePlayer(String title, String playUrl, String roomID, int playType) {
                LivePlayerUtils.livePlay(getActivity(), title, playUrl, roomID, playType);
            }

            @Override
            public void livePush(String title, String pushUrl, int videoQuality, String roomID) {
                LivePlayerUtils.livePush(getActivity(), title, pushUrl, videoQuality, roomID);
            }

            @Override
            public void openScanErCode(String callBackMethod, String title) {
                startErcodeActivity(callBackMethod, title);
            }

            @Override
            public void toALipay(String mALipayInfo, String callBackMethod) {
                aLiPayV2(mALipayInfo, callBackMethod);
            }

            @Override
            public void toWeiXinpay(String partnerid, String prepayid, String packageStr, String noncestr, String timestamp, String sign, String callBackMethod) {
                weixinPay(partnerid, prepayid, packageStr, noncestr, timestamp, sign, callBackMethod);
            }

            @Override
            public void onHomeworkResult(String itemID, int itemType, int isFinish) {
                // Any isFinish other than 1 leaves the previously recorded value untouched.
                if (isFinish == 1) {
                    onlineWorkInfo = itemID + "," + itemType;
                }
            }

            @Override
            public void onLocation(String callBackMethod) {
                findLocation(callBackMethod);
            }

            @Override
            public void onUploadMediaData(String title, String id, String params, String callBackMethod) {
                uploadMediaData(title, id, params, callBackMethod);
            }

            @Override
            public void onUploadAudio(String uploadURL, String callBackMethod) {

                uploadAudioData(uploadURL, callBackMethod);
            }


            @Override
            public void onUploadImages(String uploadURL, String callBackMethod, int num) {
                uploadPhoto(uploadURL, callBackMethod, num);
            }

            @Override
            public void onPostNotification(String callBackModel, String parms) {
                updateNotification(callBackModel, parms);
            }

            @Override
            public void startAudioEvaluating(String word, String category, String uploadAudioUrl, String callback) {
                // Goes through the generated dispatcher so startEvaluatingJS runs only with
                // RECORD_AUDIO granted; otherwise the rationale or denial handlers below take
                // over.
                WebFragmentPermissionsDispatcher.startEvaluatingJSWithCheck(WebFragment.this, word, category, uploadAudioUrl, callback);
            }
        }, JS_INTERFACE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Helper.log("onProgressChanged");
                // The bar stays visible below 100 percent and is hidden (keeping its space) once
                // the page reports 100.
                progressBar.setProgress(newProgress);
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                if (!isError) {
                    if (mWebViewListener != null) {
                        // A title containing key= in any case is passed on as an empty string, so
                        // a title carrying a key query such as the one formatUrl appends is not
                        // shown.
                        if (title.toLowerCase().contains("key=")) {
                            title = "";
                        }
                        mWebViewListener.onReceivedTitle(view, title);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Helper.log("shouldOverrideUrlLoading:" + url);
                // tel: links open the dialler instead of loading; returning true stops the WebView
                // from trying to load the scheme itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void
            onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load of any resource with a certificate error; no page
                // content from it is shown.
                handler.cancel();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Helper.log("onReceivedError:" + description);
                // The reload view is shown and the WebView is sent to about:blank, whose
                // onPageFinished then reports failure because isError is already true.
                mAlertView.setVisibility(View.VISIBLE);
                isError = true;
                webView.loadUrl("about:blank");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Helper.log("onPageFinished:" + view.canGoBack() + ", " + webView.canGoBack() + "," + url);
                if (mWebViewListener != null) {
                    // The listener receives false while isError is set, including for the
                    // about:blank page loaded after an error.
                    mWebViewListener.onPageFinished(view, !isError);
                }
                if (!isError) {
                    mAlertView.setVisibility(View.GONE);
                }

            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult htr = webView.getHitTestResult();//获取所点击的内容
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {//判断被点击的类型为图片
                    String url = htr.getExtra();
                    DialogUtil.showSavePhoto(WebFragment.this.getActivity(), url);
                }
                // Returning false lets the WebView's default long-press handling continue after
                // the save dialog is offered.
                return false;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings webSettings = webView.getSettings();
        // Scripts are required for the bridge; pinch zoom is kept while the on-screen zoom buttons
        // are hidden, and on API 21 and above http content inside an https page is blocked.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected void main() {

        // The watcher is added here rather than in onCreate and removed in onDestroy;
        // webViewRefresher lets other screens ask this page to reload.
        webView.loadUrl(formatUrl(webUrl));
        JSRefreshManager.getInstance().addWatcher(webViewRefresher);
    }

    public void shareJS() {
        // Calls the page's global GetShareContent function directly.
        webView.loadUrl("javascript:GetShareContent()");
    }

    private void livePushState(int state, String liveID, String roomID) {
        // Sends state, liveID and roomID as three string arguments to whatever callback is
        // current; STOP_LIVE arrives here as state 2 with an empty liveID.
        refreshWebViewByJS(String.valueOf(state), liveID, roomID);
    }

    /**
     * 支付宝
     */
    private void aLiPayV2(String orderInfo, String callBackMethod) {
        this.callBackMethod = callBackMethod;
        PayUtil payUtil = new PayUtil();
        // Success sends (paySuccessInfo, successCode) to the page and failure sends ("", message),
        // both through aLiPayCallBack.
        payUtil.payALi(getActivity(), orderInfo, new PayListener() {
            @Override
            public void paySuccess(String paySuccessInfo, String successCode) {
                aLiPayCallBack(paySuccessInfo, successCode);
            }

            @Override
            public void payFailed(String payFailed) {
                aLiPayCallBack("", payFailed);
            }
        });
    }

    private void aLiPayCallBack(String paySuccessInfo, String payCode) {
        // Also used for the WeChat result broadcast, which arrives with an empty first argument
        // and the result code second.
        refreshWebViewByJS(paySuccessInfo, payCode);
    }


    /**
     * 微信支付
     */
    private void weixinPay(String partnerid, String prepayid, String packageStr, String noncestr, String timestamp, String sign, String callBackMethod) {
        this.callBackMethod = callBackMethod;
        WeixinPay mWeixinPay = new WeixinPay(getActivity());
        // No listener is given; the result comes back as a WeixinPay.PAY_FINISH broadcast handled
        // in liveReceiver, using the callBackMethod stored just above.
        mWeixinPay.pay(getActivity(), partnerid, prepayid, packageStr, noncestr, timestamp, sign);
    }

    /**
     * 返回
     */
    public boolean canGoBack() {
        // A visible recording panel counts as something to go back from even when the page has no
        // history, so the host calls goBack and the panel is closed.
        if (jsRecordLayout != null && jsRecordLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (jsRecordLayout != null && jsRecordLayout.getVisibility() == View.VISIBLE) {
            // Only a visible recording panel is paused; a hidden one is left alone.
            jsRecordLayout.onPause();
        }

    }

    /**
     * 回退
     */
    public void goBack() {
        // Closes the recording panel, cancels any evaluation and also steps back in page history
        // within the same call.
        if (jsRecordLayout != null && jsRecordLayout.getVisibility() == View.VISIBLE) {
            jsRecordLayout.closeRecordFuncation();
        }

        if (evaluatorLayout != null) {
            evaluatorLayout.cancelEvaluator();
        }

        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * 加载指定地址
     */
    public void loadUrl(String urlPath) {
        if (webView != null) {
            // The address is loaded as given, without formatUrl, and the call is ignored before
            // initView has created the WebView.
            webView.loadUrl(urlPath);
        }
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * =========================== JS 回调相关 ================================
     */

    /**
     * 选择图片并支持回调
     */
    private void setSelectImageJS(String base64Str) {
        Helper.log("setSelectImageJS:" + callBackMethod);
        // Sends the string without escapeJsString; the values passed here are Base64 text with a
        // data-URL prefix, several joined by '|'.
        webView.loadUrl("javascript:" + callBackMethod + "('" + base64Str + "')");
    }


    /**
     * 刷新接口
     */
    private void refreshWebViewByJS(final String... arguments) {
        // Runs nothing when no callback name is stored; the work is posted to the WebView because
        // callers include bridge methods and listeners that are not on the main thread.
        if (!TextUtils.isEmpty(callBackMethod)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder param = new StringBuilder();
                    for (String tempP : arguments) {
                        // Each argument becomes a single-quoted JS string, so ("1", "a'b") becomes
                        // javascript:cb('1','a\'b').
                        param.append("'").append(escapeJsString(tempP)).append("'").append(",");
                    }

                    // Removes the trailing comma; with no arguments the builder stays empty and
                    // the call becomes cb().
                    if (param.toString().endsWith(",")) {
                        param.deleteCharAt(param.length() - 1);
                    }

                    String jsStr = "javascript:" + callBackMethod + "(" + param.toString() + ")";
                    Helper.log("CallBackSuccessInfo jsStr:" + jsStr);
                    webView.loadUrl(jsStr);
                }
            });
        }
    }


    /**
     * 转义为JS单引号字符串内容
     */
    private static String escapeJsString(String value) {
        // Returns null for null so callers can pass absent extras through unchanged.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslash and both quote kinds are escaped so the value cannot end the surrounding
            // literal; \n, \r, U+2028 and U+2029 are written as escapes because a raw line
            // terminator inside a JS string literal is a syntax error. Example: a'b on two lines
            // becomes a\'b\n.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                // % and < are written as hex escapes, so the literal characters never appear in
                // the generated javascript: URL text while the script still sees the same
                // characters.
                case '%':
                    sb.append("\\x25");
                    break;
                case '<':
                    sb.append("\\x3c");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }


    /**
     * 二维码识别Activity
     */
    private void startErcodeActivity(String jsmethod, String title) {
        // The scan title is shown by CaptureActivity; the result comes back under ERCODE_REQUEST
        // to startErcodeResult.
        callBackMethod = jsmethod;
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("scan_title", title);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    private void startErcodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) { //二维码识别
            // Only RESULT_OK is handled; a cancelled scan sends nothing to the page.
            String ercodeResult = data.getStringExtra("scan_result");
            if (ercodeResult != null) {
                // 转义扫描内容，避免其被当作脚本执行
                ercodeResult = escapeJsString(ercodeResult);
            }
            webView.loadUrl("javascript:" + callBackMethod + "('" + ercodeResult + "')");
        }
    }


    /**
     * ================================ 做作业/批作业 ================================
     */

    private void doMediaWork(String title, String workID, String callBackMethod) {
        // WMediaWorkActivity reports back under DO_HOMEWORK to doMediaWorkResult.
        this.callBackMethod = callBackMethod;
        Intent intent = new Intent(getActivity(), WMediaWorkActivity.class);
        intent.putExtra("work_title", title);
        intent.putExtra("work_id", workID);
        startActivityForResult(intent, DO_HOMEWORK);
    }

    /**
     * 做作业CallBack
     */
    private void doMediaWorkResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String workID = data.getStringExtra("work_id");
            if (!TextUtils.isEmpty(workID)) {
                // The page receives the returned work ID and a fixed "0" as its two arguments; an
                // empty ID sends nothing.
                refreshWebViewByJS(workID, "0");
            }
        }
    }

    /**
     * ================================ 上传多媒体资源 ================================
     */
    private void uploadMediaData(String title, String id, String params, String callBackMethod) {
        // Opens the same activity as doMediaWork but with media_param set and a separate request
        // code, so the result goes to onUploadMediaDataResult.
        this.callBackMethod = callBackMethod;
        Intent intent = new Intent(getActivity(), WMediaWorkActivity.class);
        intent.putExtra("work_title", title);
        intent.putExtra("work_id", id);
        intent.putExtra("media_param", params);
        startActivityForResult(intent, UPLOAD_MEDIA_DATA);
    }


    /**
     * 上传多媒体资源CallBack
     */
    private void onUploadMediaDataResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String mediaID = data.getStringExtra("work_id");
            String mediaParam = data.getStringExtra("media_param");
            if (!TextUtils.isEmpty(mediaID) && !TextUtils.isEmpty(mediaParam)) {
                // Both the ID and the parameter string must be non-empty for the page to be told.
                refreshWebViewByJS(mediaID, mediaParam);
            }

        }
    }

    /**
     * ================================ 录音界面 ================================
     */
    private void uploadAudioData(String uploadURL, String callBackMethod) {
        this.callBackMethod = callBackMethod;
        // Found on first use and kept, while the listener below is replaced on every call so
        // results go to the current callback.
        if (jsRecordLayout == null) {
            jsRecordLayout = (WebJSRecordLayout) mView.findViewById(R.id.js_record_layout);
        }
        // A finished recording sends ("1", duration, json) and clearing it sends ("0", "", "").
        jsRecordLayout.setOnRecordListener(new WebJSRecordLayout.WebJSRecordListener() {
            @Override
            public void onRecordSuccess(String duration, String jsonStr) {
                refreshWebViewByJS("1", duration, jsonStr);
            }

            @Override
            public void onRecordClear() {
                refreshWebViewByJS("0", "", "");
            }
        });
        // Showing the panel is passed through the main-looper handler because this path starts
        // from a bridge call.
        showRecordView(uploadURL);
    }


    private void showRecordView(String audioUploadURL) {
        // handleMessage reads obj as the upload URL and pairs it with getKey when opening the
        // panel.
        Message message = new Message();
        message.what = SHOW_RECORD_VIEW;
        message.obj = audioUploadURL;
        handler.sendMessage(message);
    }

    /**
     * ================================ 图片选择 ================================
     */

    private void uploadPhoto(String imageUrl, String callBackMethod, int num) {
        imageUploadUrl = imageUrl;
        this.callBackMethod = callBackMethod;
        maxImageNum = num;
        // A count of zero or less means a single photo that is cropped before upload; a positive
        // count picks that many and uploads them uncropped.
        if (num <= 0) {
            selectPhoto(1, UPLOAD_PICTURE_CROP);
        } else {
            selectPhoto(num, UPDATA_PICTURE);
        }
    }


    private void selectPhoto(int maxNumber, int requestCode) {
        Intent intent = new Intent();
        // SelectPhotoActivity limits the selection to maxNumber and returns it under the given
        // request code.
        intent.putExtra(SelectPhotoActivity.MAX_NUMBER, maxNumber);
        intent.setClass(getActivity(), SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void selectPhotoResult(int requestCode, int resultCode, Intent data) {
        //选择图片CallBack
        if (resultCode == Activity.RESULT_OK) {
            // Paths are taken from the returned FileItem list in order.
            ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
            ArrayList<String> selectImages = new ArrayList<>(mFileList.size());
            for (FileItem fileItem : mFileList) {
                selectImages.add(fileItem.getPath());
            }
            // UPDATA_PICTURE uploads directly, UPLOAD_PICTURE_CROP crops the first image, and
            // SELECT_PICTURE goes through selectImageProcess.
            if (requestCode == UPDATA_PICTURE) {
                requestUploadImage(selectImages);
            } else if (requestCode == UPLOAD_PICTURE_CROP) {
                startPhotoZoom(selectImages.get(0));
            } else {
                selectImageProcess(selectImages);
            }
        }
    }

    private void selectImageProcess(ArrayList<String> selectImages) {
        // Two or more images are all encoded and joined with '|' without cropping; exactly one
        // image is cropped if the file is non-empty; an empty list does nothing.
        if (selectImages.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (String path : selectImages) {
                String imageBase64 = getImageBase64(path);
                if (imageBase64 != null) {
                    sb.append(imageBase64).append("|");
                }
            }
            // Unreadable files are skipped, so two paths with one unreadable yield a single data
            // URL; if none could be read the builder is empty and a toast is shown instead.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
                setSelectImageJS(sb.toString());
            } else {
                Helper.toast(getActivity(), getString(R.string.image_invalid));
            }
        } else if (selectImages.size() == 1) {
            File file = new File(selectImages.get(0));
            if (file.length() > 0) {
                startPhotoZoom(selectImages.get(0));
            } else {
                Helper.toast(getActivity(), getString(R.string.image_invalid));
            }

        }
    }

    /*============================= 图片裁剪 ============================*/

    private void startPhotoZoom(String filePath) {
        // The chosen file is first scaled into a fresh temporary path and ClipActivity crops that
        // copy to a square, returning under PICTURE_CROP.
        String imagePath = Helper.getTempImagePath();
        ScalePhoto.scalePhoto(filePath, imagePath);

        Intent intent = new Intent(getActivity(), ClipActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);

        startActivityForResult(intent, PICTURE_CROP);
    }

    private void photoZoomResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String resultPath = data.getStringExtra("resultImagePath");
            // Photos picked through uploadPhoto are uploaded here; otherwise the cropped file is
            // sent to the page as a data URL.
            if (!TextUtils.isEmpty(imageUploadUrl)) {
                ArrayList<String> selectImages = new ArrayList<>();
                selectImages.add(resultPath);
                requestUploadImage(selectImages);
            } else {
                String imageBase64 = getImageBase64(resultPath);
                if (imageBase64 != null) {
                    setSelectImageJS(imageBase64);
                } else {
                    Helper.toast(getActivity(), getString(R.string.image_invalid));
                }
            }

        }
    }


    /**
     * 获取Base64
     */
    private String getImageBase64(String filePath) {
        byte[] bytes = FileUtils.fileToByteArray(new File(filePath));
        // Returns null when the file cannot be read; otherwise the bytes are Base64-encoded on one
        // line behind a data:image/png prefix.
        return bytes != null ? "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP) : null;
    }


    private String formatUrl(String urlStr) {
        boolean isChinese = Helper.isChinese(getContext());
        try {
            URL mUrl = new URL(urlStr);
            String query = mUrl.getQuery();
            // With no query at all, a '?' is added and all four parameters are appended
            // unconditionally.
            if (TextUtils.isEmpty(query)) {
                StringBuilder webUrl = new StringBuilder(urlStr).append("?")
                        .append("key=").append(getKey()).append("&")
                        .append("core=").append(getString(R.string.platform_versions_str)).append("&")
                        .append("clienttype=").append(Base.ANDROID).append("&")
                        .append("lang=").append(isChinese ? "zh" : "en");
                urlStr = webUrl.toString();
            } else {
                // The parameters are read from a lowercased copy, so KEY=, Key= and key= all count
                // as present; the appends below still go onto the original text.
                Uri tempUri = Uri.parse(urlStr.toLowerCase());
                String key = tempUri.getQueryParameter("key");
                String clienttype = tempUri.getQueryParameter("clienttype");
                String lang = tempUri.getQueryParameter("lang");
                String core = tempUri.getQueryParameter("core");
                StringBuilder webUrl = new StringBuilder(urlStr);
                // A missing key is added only when the session has one.
                if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(getKey())) {
                    webUrl.append("&").append("key=").append(getKey());
                } else if (!TextUtils.isEmpty(getKey()) && key.equals("[norvetra-key]")) {
                    String tempUrl = webUrl.toString().replace("[NORVETRA-KEY]", getKey());
                    webUrl.delete(0, webUrl.length());
                    webUrl.append(tempUrl);
                }

                if (TextUtils.isEmpty(core)) {
                    webUrl.append("&core=").append(getString(R.string.platform_versions_str));
                }

                if (TextUtils.isEmpty(clienttype)) {
                    webUrl.append("&").append("clienttype=").append(Base.ANDROID);
                }

                if (TextUtils.isEmpty(lang)) {
                    webUrl.append("&").append("lang=").append(isChinese ? "zh" : "en");
                }

                urlStr = webUrl.toString();
            }
        } catch (MalformedURLException e) {
            // A string that cannot be parsed as a URL is returned unchanged.
            e.printStackTrace();
        }


        return urlStr;
    }

    public String getOnlineWorkinfo() {
        return onlineWorkInfo;
    }

    /*=================================== Image Upload ====================================*/

    private void requestUploadImage(ArrayList<String> images) {
        // The form carries the key, the image count and one part per image named PicFile1,
        // PicFile2 and so on.
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("PhotoNum", "" + images.size());
        // Each image is scaled to a new temporary file first; any failure aborts the whole upload
        // with a toast before the progress dialog appears.
        try {
            for (int i = 0; i < images.size(); i++) {
                String imagePath = Helper.getTempImagePath();
                ScalePhoto.scalePhoto(images.get(i), imagePath);
                params.put("PicFile" + (i + 1), new File(imagePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Helper.toast(getActivity(), "图片资源已经被删除，无法完成上传");
            return;
        }

        // The dialog is removed in onFinish, which is where both success and failure end.
        showCustomDialog("正在上传");
        IhimeeClient.post(getContext(), imageUploadUrl, params, new RequestInterface() {
            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                Helper.log("onProgress:" + percent);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                uploadImageSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(getContext(), errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    private void uploadImageSuccess(JSONObject jsonObject) {
        // The page gets ("1", full JSON text) only when the response passes the shared base-model
        // check; otherwise just a toast is shown.
        BaseModel mBaseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(getContext(), mBaseModel)) {
            refreshWebViewByJS("1", jsonObject.toString());
        } else {
            Helper.toast(getContext(), "Error");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unknown request codes fall through without action.
        switch (requestCode) {
            case DO_HOMEWORK:
                doMediaWorkResult(resultCode, data);
                break;
            case ERCODE_REQUEST:
                startErcodeResult(resultCode, data);
                break;
            case UPLOAD_MEDIA_DATA:
                onUploadMediaDataResult(resultCode, data);
                break;
            case SELECT_PICTURE:
            case UPDATA_PICTURE:
            case UPLOAD_PICTURE_CROP:
                selectPhotoResult(requestCode, resultCode, data);
                break;
            case PICTURE_CROP:
                photoZoomResult(resultCode, data);
                break;
        }
    }

    /**
     * Callbacks to the hosting screen for titles, share text and load outcome; isLoaded is false
     * whenever the load ended in an error.
     */
    public interface WebViewListener {

        void onReceivedTitle(WebView view, String title);

        void setShareContent(String shareContent);


        void onPageFinished(WebView view, boolean isLoaded);
    }

    private final int REFRESH_LAYOUT = 1;
    private final int SHOW_RECORD_VIEW = 2;
    /**
     * Bound to the main looper so messages from the refresh watcher or the recording path touch
     * the WebView and panels on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_LAYOUT) {
                Helper.log("this page receive refresh");
                String url = (String) msg.obj;

                // The requested URL is compared with the lowercased current URL, so it reloads
                // only when the sender passes the address in lowercase.
                if (url.equals(webView.getUrl().toLowerCase())) {
                    Helper.log("this page refresh");
                    webView.reload();
                }

            } else if (msg.what == SHOW_RECORD_VIEW) {
                String uploadURL = (String) msg.obj;
                // jsRecordLayout was assigned in uploadAudioData before this message was posted.
                jsRecordLayout.showRecordView(uploadURL, getKey());
            }
        }
    };


    /**
     * Registered with JSRefreshManager in main; each refresh request is handed to the handler as a
     * REFRESH_LAYOUT message carrying the URL.
     */
    private JSRefreshManager.WebViewRefresher webViewRefresher = new JSRefreshManager.WebViewRefresher() {

        @Override
        public void refresh(String url) {
            Message msg = new Message();
            msg.obj = url;
            msg.what = REFRESH_LAYOUT;
            handler.sendMessage(msg);
        }
    };


    /**
     * ================================================ evaluator =================================================
     */

    private SpeechEvaluator mIse;
    /**
     * The page callback always gets four arguments: a status ("1" success, "0" failure, "-1"
     * cancelled), a message, and the fixed values "1" and "a".
     */
    WebEvaluatorLayout.IEvaluatorListener mWebIEvaluatorListener = new WebEvaluatorLayout.IEvaluatorListener() {
        @Override
        public void onEvaluatorSuccess(String infoMessage) {
            refreshWebViewByJS("1", infoMessage, "1", "a");
        }

        @Override
        public void onEvaluatorFailed(String errorMessage) {
            refreshWebViewByJS("0", errorMessage, "1", "a");
        }

        @Override
        public void onEvaluatorCancel() {
            refreshWebViewByJS("-1", "取消评测", "1", "a");
        }
    };


    /**
     * Reached only through the generated dispatcher after RECORD_AUDIO is granted.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void startEvaluatingJS(String word, String category, String uploadAudioUrl, String callback) {
        callBackMethod = callback;

        // The engine is created once and reused for later evaluations.
        if (mIse == null) {
            SpeechUtility.createUtility(getActivity(), "appid=YOUR_APP_ID");
            mIse = SpeechEvaluator.createEvaluator(getActivity(), null);
        }

        // If creation returned null, the user is told and no callback is sent to the page.
        if (mIse == null) {
            Helper.toast(getActivity(), "评测引擎加载失败");
            return;
        }

        if (evaluatorLayout == null) {
            evaluatorLayout = (WebEvaluatorLayout) mView.findViewById(R.id.js_evaluator_layout);
        }
        // The listener is attached on every call so results reach the callback stored at the top
        // of this method.
        evaluatorLayout.initEvaluator(mIse, mWebIEvaluatorListener);
        evaluatorLayout.startEvaluating(category, word);
        // Making the panel visible is posted to its UI thread because this method can be reached
        // from a bridge call.
        evaluatorLayout.post(new Runnable() {
            @Override
            public void run() {
                evaluatorLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onDestroy() {
        // Unregistering mirrors registerLiveReceiver in onCreate and is skipped once the fragment
        // has no activity; destroying the WebView comes last before the superclass call.
        JSRefreshManager.getInstance().removeWatcher(webViewRefresher);
        if (getActivity() != null) {
            getActivity().unregisterReceiver(liveReceiver);
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * ================================================ Live =================================================
     */

    private BroadcastReceiver liveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in registerLiveReceiver guarantees one of its four actions, so
            // getAction is non-null here.
            if (intent.getAction().equals(LivePlayerUtils.STOP_LIVE)) {
                String roomID = intent.getStringExtra(LivePlayerUtils.ROOM_ID);
                livePushState(2, "", roomID);
            } else if (intent.getAction().equals(LivePlayerUtils.START_LIVE)) {
                intent.getStringExtra(LivePlayerUtils.ROOM_ID);
            } else if (intent.getAction().equals(WeixinPay.PAY_FINISH)) {
                // An empty code is reported with a toast instead of being sent to the page.
                String resultCode = intent.getStringExtra(WeixinPay.PAY_CODE);
                if (!TextUtils.isEmpty(resultCode)) {
                    aLiPayCallBack("", resultCode);
                } else {
                    Helper.toast(context, "Param Error " + resultCode);
                }
            } else if (intent.getAction().equals(JS_UPDATE_VALUE)) {
                // The broadcast carries its own callback name, which replaces callBackMethod
                // before the single parameter is sent, so any WebFragment holding this receiver
                // calls that function.
                String callBack = intent.getStringExtra(JS_UPDATE_VALUE_CALLNAME);
                String param = intent.getStringExtra(JS_UPDATE_VALUE_CALLPARAM);
                callBackMethod = callBack;
                refreshWebViewByJS(param);
            }
        }
    };


    /**
     * Sent as a broadcast so every registered WebFragment, this one included, receives it in
     * liveReceiver.
     */
    private void updateNotification(String callBack, String param) {
        Intent intent = new Intent(JS_UPDATE_VALUE);
        intent.putExtra(JS_UPDATE_VALUE_CALLNAME, callBack);
        intent.putExtra(JS_UPDATE_VALUE_CALLPARAM, param);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 注册Live Receiver
     */
    private void registerLiveReceiver() {
        IntentFilter intentFilter = new IntentFilter(LivePlayerUtils.START_LIVE);
        intentFilter.addAction(LivePlayerUtils.STOP_LIVE);
        intentFilter.addAction(WeixinPay.PAY_FINISH);
        intentFilter.addAction(JS_UPDATE_VALUE);
        // Passing INNER_BROADCAST as the broadcast permission means only senders holding it can
        // reach this receiver.
        getActivity().registerReceiver(liveReceiver, intentFilter, INNER_BROADCAST, null);
    }


    /**
     * ================================================ GPS =================================================
     */

    private void findLocation(String callBackMethod) {
        this.callBackMethod = callBackMethod;
        // With GPS off, the user is offered the location settings; cancelling sends "1" to the
        // page, and choosing settings sends nothing.
        boolean gpsOpen = LocationStatistics.gPSIsOPen(getContext());
        if (!gpsOpen) {
            PermissionUtil.showLocationPermissionDialog(getActivity(), getString(R.string.permission_location_gps_tips), new DialogUtil.AlertDialogListener() {
                @Override
                public void onSureClick() {
                    PermissionUtil.openLocationServiceSettings(getContext());
                }

                @Override
                public void onClearClick() {
                    refreshWebViewByJS(String.valueOf(1));
                }
            });
        } else {
            // With GPS on, the fine-location permission is checked and checkLocation runs once it
            // is granted.
            WebFragmentPermissionsDispatcher.checkLocationWithCheck(this);
        }

    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void checkLocation() {
        // The state reported by LocationStatistics goes to the page unchanged as a string.
        LocationStatistics.statistics(application, new LocationStatistics.ILocationListener() {
            @Override
            public void locationType(int state) {
                refreshWebViewByJS(String.valueOf(state));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the generated dispatcher run the waiting @NeedsPermission method or the
        // denial handlers.
        WebFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void checkLocationTips(final PermissionRequest request) {
        String tips = String.format(getString(R.string.permission_location_tips), getString(R.string.app_name));
        PermissionUtil.showLocationPermissionDialog(getActivity(), tips, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                request.proceed();
            }

            @Override
            public void onClearClick() {
                // Cancelling the rationale makes PermissionsDispatcher invoke checkLocationDenied,
                // which sends "2".
                request.cancel();
            }
        });
    }


    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void checkLocationDenied() {
        // "2" is the value the page receives for a refused location permission, both here and from
        // the never-ask-again dialog.
        refreshWebViewByJS(String.valueOf(2));
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void checkLocationNeverDenied() {
        String tips = String.format(getString(R.string.permission_location_tips), getString(R.string.app_name));
        PermissionUtil.showLocationPermissionDialog(getActivity(), tips, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(getContext());
            }

            @Override
            public void onClearClick() {
                // Choosing settings instead sends nothing, so the page hears back only when the
                // user cancels.
                refreshWebViewByJS(String.valueOf(2));
            }
        });
    }

    /**
     * ================================================ 评测权限的提醒 =================================================
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void requestEvaluatingTips(final PermissionRequest request) {
        // Proceeding shows the system permission dialog; cancelling routes to
        // requestEvaluatingDenied.
        PermissionUtil.showPermissionDialog(getActivity(), getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                request.proceed();
            }

            @Override
            public void onClearClick() {
                request.cancel();
            }
        });
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void requestEvaluatingDenied() {
        // The settings dialog is shown with the app name and the recording text; cancelling sends
        // "2" to the page, while choosing settings sends nothing.
        String tips = String.format(getString(R.string.permission_tips), getString(R.string.app_name), getString(R.string.permission_record), getString(R.string.permission_record));
        PermissionUtil.showLocationPermissionDialog(getActivity(), tips, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(getContext());
            }

            @Override
            public void onClearClick() {
                refreshWebViewByJS(String.valueOf(2));
            }
        });
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void requestEvaluatingAgain() {
        PermissionUtil.showPermissionDialog(getActivity(), getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(getActivity());
            }

            // Cancelling this dialog sends no callback to the page for the evaluation request.
            @Override
            public void onClearClick() {

            }
        });

    }
}
