/*
 * Drives WebActivity under Robolectric the way a page would. Each test opens a URL through
 * WebActivity.openWebPage, takes the JSCallback the activity registered as the "external"
 * JavaScript interface, and calls its methods directly. It then reads the answer as the last URL
 * loaded into the WebView, usually a javascript: callback. Most screens the bridge starts are not
 * run; their intents are captured and answered with made-up results. The helpers share the
 * controller, activity, webView and external fields that open fills, so open must run before any
 * of them.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ihimee.chs.R;
import com.norvetra.api.ApiServer;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.homework.WMediaWorkActivity;
import com.tencent.rtmp.TXLivePusher;
import com.norvetra.live.LivePlayerUtils;
import com.norvetra.live.RecorderActivity;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.js.JSCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The web page and its JavaScript bridge: each `external` call as a page makes it, and what the page gets back. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Base of every page URL; the callback asserts build their expected strings from it too.
     */
    private static final String P = "http://www.norvetra.example/";
    private ApiServer api;
    /**
     * Session key from the login in setUp; the first test expects it to be appended to the page
     * URL.
     */
    private String key;
    /**
     * This field and the three below are null until open runs, and each test overwrites them with
     * the page it opens.
     */
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebView webView;
    /**
     * The bridge as the page sees it. Tests call it on the test thread, except GetShareContent,
     * which runs on a thread of its own.
     */
    private JSCallback external;

    @Before
    public void setUp() throws Exception {
        api = Tests.api();
        key = Tests.login("zhangsan", "123456").getKey();
        Tests.grantStorage();
    }

    /** opens the page as the app does and takes the bridge the page sees */
    private void open(String url, boolean share) {
        // A throwaway host lets openWebPage start WebActivity as app code would, so the test
        // covers the intent extras openWebPage writes and not hand-built ones.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.openWebPage(host, url, "", share);
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after this one.
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work posted during setup, such as the first page load, before the WebView and
        // its bridge are read.
        idle();
        webView = (WebView) activity.findViewById(R.id.web_webview);
        // ShadowWebView keeps every object passed to addJavascriptInterface; "external" is the
        // name the activity must use when it registers the bridge.
        external = (JSCallback) shadowOf(webView).getJavascriptInterface("external");
    }

    private Intent started() {
        // The returned intent is also the key receiveResult uses to match an answer to its
        // request, so it must be passed back unchanged.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent request, Intent result) {
        // Every answer is RESULT_OK, delivered to the activity's onActivityResult as if the
        // started screen had returned it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    static void idle() {
        // Tasks the bridge posts to the main looper only run when the looper is idled here, so a
        // bridge call's effect on the UI is visible only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page() {
        // Only the latest loadUrl is kept. A callback that never comes leaves the previous URL in
        // place, and the upload failure check relies on that.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void waitPage(String start) throws Exception {
        // Asserting again after waitFor makes a timeout fail with the actual last URL as its
        // message.
        Tests.waitFor(() -> page().startsWith(start));
        assertTrue(page(), page().startsWith(start));
    }

    private static void grant(String... permissions) {
        // Grants on the application shadow; tests grant just before the bridge call that needs the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static String png(String name) throws Exception {
        // Writes a real 8x6 PNG to the cache directory so pickers, cropping and uploads get a
        // decodable file. Reusing a name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /**
     * Builds the result SelectPhotoActivity would return: one FileItem per path, in the given
     * order, under SELECT_IMAGES. With no paths the list is empty.
     */
    static Intent picked(String... paths) {
        ArrayList<FileItem> list = new ArrayList<>();
        for (String path : paths) {
            FileItem item = new FileItem();
            item.setPath(path);
            list.add(item);
        }
        return new Intent().putParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES, list);
    }

    @Test
    public void pageGetsKeyAndOpensRefreshesAndClosesWindows() throws Exception {
        open(P + "news.aspx?id=5", false);
        String url = page();
        // The URL already has a query, so the key is joined with '&' right after id=5 and followed
        // by core. clienttype=0 and lang only have to appear later.
        assertTrue(url, url.startsWith(P + "news.aspx?id=5&key=" + key + "&core="));
        assertTrue(url, url.contains("&clienttype=0&lang="));

        external.OpenWindow(P + "detail.aspx");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(P + "detail.aspx", opened.getStringExtra("UrlPath"));
        external.OpenShareWindow(P + "share.aspx");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("share", false));

        // RefreshWindow reloads only when its argument equals the loaded URL. The first call makes
        // the count 1, and the call with another URL leaves it at 1.
        external.RefreshWindow(url);
        idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        external.RefreshWindow(P + "other.aspx");
        idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The JSON comes back inside single quotes, with a backslash before each double quote, so
        // {"count":2} turns into the page call shown below.
        external.postNotification("onUpdate", "{\"count\":2}");
        idle();
        assertEquals("javascript:onUpdate('{\\\"count\\\":2}')", page());
        // the same broadcast from another installed app does not reach the page
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        activity.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("update_value")
                .putExtra("update_callback", "onOther").putExtra("update_callparam", "1"));
        idle();
        assertEquals("javascript:onUpdate('{\\\"count\\\":2}')", page());
        // MIXED_CONTENT_NEVER_ALLOW keeps a secure page from loading insecure http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The homework result is held until the window goes away. The receiver is registered only
        // after this call and notice[0] is read after destroy, so a notice sent at call time would
        // be missed and the last line would throw on null. The expected type 3 is the call's
        // second argument.
        external.onHomeworkResult("57", "3", "1");
        Intent[] notice = new Intent[1];
        NoticeManageCenter.getInstance().registerReceiver(new NoticeManageCenter.NoticeReceiver() {
            @Override
            public void onReceive(Intent intent) {
                notice[0] = intent;
            }
        }, new IntentFilter("norvetra.action.create_homework_success"));
        external.CloseWindow();
        idle();
        assertTrue(activity.isFinishing());
        // Taking the activity all the way to destroy runs whatever it sends on teardown before the
        // check.
        controller.pause().stop().destroy();
        idle();
        assertEquals(3, notice[0].getIntExtra("homework_item_type", 0));
    }

    @Test
    public void choosesOneImageCroppedAsBase64() throws Exception {
        open(P + "avatar.aspx", false);
        // The second argument is the maximum number of images. With "1", the picked image goes to
        // ClipActivity for cropping before the page gets it.
        external.ChooseImg("onImage", "1");
        Intent pick = started();
        assertEquals(1, pick.getIntExtra(SelectPhotoActivity.MAX_NUMBER, 0));
        answer(pick, picked(png("a.png")));
        Intent crop = started();
        assertEquals(ClipActivity.class.getName(), crop.getComponent().getClassName());
        answer(crop, new Intent().putExtra(ClipActivity.RESULT_IMAGE_PATH, png("c.png")));
        // The cropped file reaches the page as a data:image/png;base64 URI; waitPage lets the
        // callback arrive after answer has returned.
        waitPage("javascript:onImage('data:image/png;base64,");

        // With "2" no crop is answered: both images arrive in one callback argument, joined by
        // '|'.
        external.ChooseImg("onImages", "2");
        pick = started();
        answer(pick, picked(png("a.png"), png("b.png")));
        assertTrue(page(), page().startsWith("javascript:onImages('data:image/png;base64,") && page().contains("|data:image/png;base64,"));
    }

    @Test
    public void dialsAndScansForThePage() throws Exception {
        open(P + "contact.aspx", false);
        // CallTel starts a tel: intent directly rather than for a result, so
        // getNextStartedActivity finds it.
        external.CallTel("01012345678");
        assertEquals("tel:01012345678", shadowOf(activity).getNextStartedActivity().getDataString());
        external.ScanCode("onScan", "扫一扫");
        Intent scan = started();
        assertEquals("扫一扫", scan.getStringExtra("scan_title"));
        // The scan result is passed to the page unchanged, as the only callback argument.
        answer(scan, new Intent().putExtra("scan_result", P + "class/11"));
        assertEquals("javascript:onScan('" + P + "class/11')", page());
    }

    @Test
    public void uploadsImagesToThePageUrl() throws Exception {
        open(P + "album.aspx", false);
        // The page supplies the upload address; here it points at the test server from Tests.api.
        external.uploadImages(api.getAddress() + "/api/UploadPictures.ashx", "onUpload", "2");
        Intent pick = started();
        assertEquals(2, pick.getIntExtra(SelectPhotoActivity.MAX_NUMBER, 0));
        answer(pick, picked(png("b.png"), png("c.png")));
        // Cancelling the progress dialog, as the back key would, does not stop the upload: the
        // callback still arrives.
        ShadowDialog.getLatestDialog().cancel(); // back on the progress dialog
        waitPage("javascript:onUpload('1','{");
        // The first argument '1' marks success and the second is the server's JSON reply, whose
        // Images array holds http URLs of saved .jpg files.
        assertTrue(page(), page().contains("Images\\\":[\\\"http:") && page().contains("files") && page().contains(".jpg"));
        String answered = page();
        // An address the server does not serve makes the upload fail. The dialog is up during the
        // upload, an "Error" toast follows, and no callback reaches the page, so the last URL is
        // still the earlier answer.
        external.uploadImages(api.getAddress() + "/api/NoSuchUpload.ashx", "onUpload", "1");
        pick = started();
        answer(pick, picked(png("e.png")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Tests.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(answered, page());
    }

    @Test
    public void recordsAudioAndUploadsIt() throws Exception {
        open(P + "read.aspx", false);
        grant(Manifest.permission.RECORD_AUDIO);
        // uploadAudio shows the in-page record layout instead of starting another screen.
        external.uploadAudio(api.getAddress() + "/api/UploadAudio.ashx", "onAudio");
        idle();
        WebJSRecordLayout recordLayout = (WebJSRecordLayout) activity.findViewById(R.id.js_record_layout);
        assertEquals(View.VISIBLE, recordLayout.getVisibility());
        activity.findViewById(R.id.record_btn_view).performClick();
        // recordPath is private to WebJSRecordLayout; the test fills that file itself so the
        // upload has bytes to send.
        FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(recordLayout, "recordPath"));
        out.write("m4a audio".getBytes());
        out.close();
        // Three seconds pass between the start and stop clicks, and the page gets that as the '3'
        // in its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.record_btn_view).performClick();
        activity.findViewById(R.id.record_upload_btn).performClick();
        waitPage("javascript:onAudio('1','3','{");
        assertTrue(page(), page().contains("AudioUrl"));
        // After a successful upload the record layout is hidden again.
        assertEquals(View.GONE, recordLayout.getVisibility());
    }

    @Test
    public void evaluatesSpeechAndCancels() throws Exception {
        open(P + "speak.aspx", false);
        grant(Manifest.permission.RECORD_AUDIO);
        // The text, its category, an empty third argument and the callback name all come from the
        // page.
        external.startEvaluating("Do you like apples.", "read_sentence", "", "onEval");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View layout = activity.findViewById(R.id.js_evaluator_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        activity.findViewById(R.id.stop_btn_view).performClick();
        // Stopping answers '1', then the XML result with its leading '<' written as the escape
        // \x3c, then the trailing arguments '1' and 'a'.
        waitPage("javascript:onEval('1','\\x3c?xml");
        assertTrue(page(), page().contains("total_score=\\\"4.750000\\\"") && page().endsWith("','1','a')"));
        idle();
        assertEquals(View.GONE, layout.getVisibility());

        external.startEvaluating("apple", "read_word", "", "onEval");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Cancelling answers '-1' and a text message in place of the XML, with the same two
        // trailing arguments.
        activity.findViewById(R.id.cancel_btn_view).performClick();
        idle();
        assertEquals("javascript:onEval('-1','取消评测','1','a')", page());
    }

    @Test
    public void locationIsReported() throws Exception {
        open(P + "sign.aspx", false);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a fix simulated before the call, because the page's answer is checked
        // only once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        external.Location("onLocation");
        waitPage("javascript:onLocation(");
        assertEquals("javascript:onLocation('0')", page());
    }

    @Test
    public void payAnswersUnpaidToThePage() throws Exception {
        open(P + "pay.aspx", false);
        // Both pay calls answer without the test acting as any payment screen: an empty first
        // argument, then a status code, '6001' from CallAlipay and '-2' from CallWeiXinpay.
        external.CallAlipay("app_id=2021&method=alipay.trade.app.pay&biz_content=%7B%7D&sign=abc", "onPay");
        waitPage("javascript:onPay(");
        assertEquals("javascript:onPay('','6001')", page());
        external.CallWeiXinpay("1900", "wx20", "Sign=WXPay", "abc", "1700000000", "sig", "onWxPay");
        waitPage("javascript:onWxPay(");
        assertEquals("javascript:onWxPay('','-2')", page());
    }

    @Test
    public void uploadsMediaDataForThePage() throws Exception {
        open(P + "works.aspx", false);
        // UploadMediaData starts WMediaWorkActivity for a result. The test runs that screen
        // itself, so the page callback depends on the result intent that screen builds.
        external.UploadMediaData("上传作品", "88", "type=photo", "onMedia");
        Intent upload = started();
        WMediaWorkActivity media = Robolectric.buildActivity(WMediaWorkActivity.class, upload).setup().get();
        // The image button is pressed only once work_fun_layout is showing.
        Tests.waitFor(() -> media.findViewById(R.id.work_fun_layout).getVisibility() == View.VISIBLE);
        media.findViewById(R.id.fun_image_btn).performClick();
        Intent pick = shadowOf(media).getNextStartedActivityForResult().intent;
        shadowOf(media).receiveResult(pick, Activity.RESULT_OK, picked(png("d.png")));
        // The top bar's right button submits. The screen finishes after that, and its result
        // carries the new work_id and media_param passed through unchanged.
        media.findViewById(R.id.topbar_right_btn).performClick();
        Tests.waitFor(media::isFinishing);
        Intent result = shadowOf(media).getResultIntent();
        assertEquals("type=photo", result.getStringExtra("media_param"));
        // Handing that result to WebActivity yields onMedia(work_id, media_param).
        answer(upload, result);
        idle();
        assertEquals("javascript:onMedia('" + result.getStringExtra("work_id") + "','type=photo')", page());
    }

    @Test
    public void imageLoaderLoadsHttpsUrlsFromTheNet() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // An https URL only has to start the loading URI. A file URI gets more appended after an
        // '_', so only its prefix is compared.
        CustomImageLoader.getInstance().downLoad("https://img.norvetra.example/a.png", view);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(view).startsWith("https://img.norvetra.example/a.png"));
        CustomImageLoader.getInstance().downLoad("file:///sdcard/norvetra/a.png", view);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(view).startsWith("file:///sdcard/norvetra/a.png_"));
    }

    @Test
    public void sharesThePageContent() throws Exception {
        // With share true, the top bar's right button asks the page for its content by loading
        // javascript:GetShareContent().
        open(P + "story.aspx", true);
        activity.findViewById(R.id.web_topbar).findViewById(R.id.topbar_right_btn).performClick();
        assertEquals("javascript:GetShareContent()", page());
        // 页面的回调来自 JavaBridge 线程
        Thread bridge = new Thread(() -> external.GetShareContent("{\"Title\":\"春游\",\"LinkUrl\":\"" + P + "story.aspx\"}"));
        bridge.start();
        bridge.join();
        // join makes sure the bridge call has run; idle then runs the main-thread work it posted,
        // which shows the share dialog.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void livePushStartsAndStopsAndLivePlayPlays() throws Exception {
        open(P + "live.aspx", false);
        // liveplayer starts VideoPlayActivity directly. livepush starts RecorderActivity, which
        // the test builds from the captured intent.
        external.liveplayer("数学直播", "http://play.norvetra.example/live/88.m3u8", "1", "88");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());

        external.livepush("数学直播", "rtmp://push.norvetra.example/live/88", "2", "88");
        Intent push = shadowOf(activity).getNextStartedActivity();
        // Permissions are granted before RecorderActivity is built, so pushing has started by the
        // time setup and idle return.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        ActivityController<RecorderActivity> recorder = Robolectric.buildActivity(RecorderActivity.class, push).setup();
        idle();
        TXLivePusher pusher = ReflectionHelpers.getField(recorder.get(), "mLivePusher");
        assertTrue(pusher.isPushing());
        assertEquals("rtmp://push.norvetra.example/live/88", pusher.getPushUrl());

        // Back asks for confirmation; the activity finishes only after StudyTest.confirmDialog
        // accepts it.
        recorder.get().onBackPressed();
        StudyTest.confirmDialog();
        assertTrue(recorder.get().isFinishing());
        // Teardown must stop the pusher, leave no call-state listener registered and broadcast
        // STOP_LIVE with the room id given as livepush's fourth argument.
        recorder.pause().stop().destroy();
        assertTrue(!pusher.isPushing());
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // getListenersForFlags is reached by reflection on the TelephonyManager shadow.
        Iterable<?> listening = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        assertFalse(listening.iterator().hasNext());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> LivePlayerUtils.STOP_LIVE.equals(sent.getAction())).findFirst().get();
        assertEquals("88", stop.getStringExtra(LivePlayerUtils.ROOM_ID));
    }
}
