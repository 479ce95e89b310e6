/*
 * Covers the picture and video picker, cropping, QR scanning and the picture browsers under
 * Robolectric. The picker reads a fake media store: MediaStoreProvider, registered under the
 * MediaStore authority, answers each URI with a MatrixCursor a test stored in its static map.
 * Those rows point at real JPEG files written by picture(). RecyclerView items are clicked only
 * after a forced measure and layout. Browser tests read the album from the test server before and
 * after acting, to see whether a change reached it, and scanning feeds camera preview frames built
 * from a zxing-encoded QR code.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ihimee.chs.R;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.more.favorite.AlbumItem;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BasePath;
import com.norvetra.http.ParseJSON;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Media pieces: the picker, cropping, scanning a code, browsing pictures. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void setUp() {
        Tests.grantStorage();
    }

    /** A real picture file on the phone. */
    static String picture(String dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        // Creates any missing parent folders, and the absolute path is returned.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A real JPEG of the given size, so decoders and size checks see true dimensions whatever
        // the file's extension.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The phone's media store: answers each content URI with the rows a test gave it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so it is shared by every instance and kept across tests in this JVM; a later put
         * for the same URI replaces the earlier rows.
         */
        static final Map<Uri, MatrixCursor> ROWS = new HashMap<Uri, MatrixCursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order, and an unknown URI gives null.
            return ROWS.get(uri);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Inserts, deletes and updates are accepted and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void mediaStore(Uri uri, Object[][] rows, String... columns) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            // Rows keep the order given.
            cursor.addRow(row);
        }
        // Registers the provider under the MediaStore authority so resolver queries for media URIs
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.ROWS.put(uri, cursor);
    }

    private static void click(Activity activity, int list, int position) {
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        // Lets the adapter receive its data before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView binds view holders only after measure and layout. The 480x1600 box makes
        // room for the items clicked here; without it findViewHolderForAdapterPosition would
        // return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SelectPhotoActivity picker(Intent intent) {
        SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        // Lets the media query and the folder list finish.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void picksTwoPhotosFromAFolderAndRefusesAThird() throws Exception {
        String dir = BasePath.MEDIA_PATH;
        // Three images listed with the highest id first, in cursor order.
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[][]{{3L, picture(dir, "c.jpg", 40, 30)},
                {2L, picture(dir, "b.jpg", 40, 30)}, {1L, picture(dir, "a.jpg", 40, 30)}}, "_id", "_data");
        SelectPhotoActivity activity = picker(new Intent().putExtra("MaxNumber", 2));
        String folders = Tests.screen(activity);
        // The folder list shows a Camera folder holding all three.
        assertTrue(folders, folders.contains("Camera") && folders.contains("(3)"));

        click(activity, R.id.folder_list_view, 2); // 拍照、全部图片、Camera
        click(activity, R.id.file_grid_view, 0);
        click(activity, R.id.file_grid_view, 1);
        // The third pick goes past MaxNumber 2 and is refused with the max-tips toast.
        click(activity, R.id.file_grid_view, 2);
        assertEquals(activity.getString(R.string.select_max_tips, 2), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.select_finish_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<FileItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_images");
        assertEquals(2, picked.size());
        // Picks come back in the order tapped.
        assertTrue(picked.get(0).getPath().endsWith("c.jpg") && picked.get(1).getPath().endsWith("b.jpg"));
    }

    @Test
    public void takesAPhotoWhileThePickerIsRecreated() throws Exception {
        // Camera permission is granted so the camera entry launches rather than asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An empty images table answers the picker's query with no rows.
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[0][], "_id", "_data");
        // the storage FileProvider shares is the one BasePath fixed in this JVM's first test
        ShadowEnvironment.setExternalStorageDirectory(new File(BasePath.RESOURCE_PATH).getParentFile().getParentFile().toPath());
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent()).setup();
        click(controller.get(), R.id.folder_list_view, 0); // 拍照
        // Only the request code is kept, since the recreated activity must accept it.
        int camera = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        controller.recreate(); // 相机在前台时应用被回收
        // The camera result comes with no data intent, yet the new instance still returns a file
        // from the cache folder.
        controller.get().onActivityResult(camera, Activity.RESULT_OK, null);
        ArrayList<FileItem> picked = shadowOf(controller.get()).getResultIntent().getParcelableArrayListExtra("select_images");
        assertTrue(picked.get(0).getPath().startsWith(BasePath.CACHE_PATH));
    }

    @Test
    public void picksAVideoUnderFiveMinutesWhichIsCompressed() throws Exception {
        String video = picture(BasePath.MEDIA_PATH, "v.mp4", 8, 8);
        // Durations are in ms: 300000 is five minutes and 65000 is one minute five seconds.
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[][]{
                {8L, picture(BasePath.MEDIA_PATH, "long.mp4", 8, 8), 300000}, {7L, video, 65000}}, "_id", "_data", "duration");
        // Switches the picker to videos.
        SelectPhotoActivity activity = picker(new Intent().putExtra("select_type", SelectType.VIDEO.value)
                .putExtra("video_max_duration", 60));
        click(activity, R.id.folder_list_view, 1); // 录像、全部视频
        // 65000 ms shows as 1:05.
        assertTrue(Tests.screen(activity).contains("1:05"));
        click(activity, R.id.file_grid_view, 0); // 5 分钟的视频不能选
        assertEquals(activity.getString(R.string.video_duration_over), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(activity, R.id.file_grid_view, 1);
        // The shorter video finishes the picker only after its compression, so this waits for it.
        Tests.waitFor(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FileItem picked = shadowOf(activity).getResultIntent().getParcelableExtra("select_video");
        // The result points at a non-empty copy in the cache folder and keeps the original
        // duration.
        assertTrue(picked.getPath().startsWith(BasePath.CACHE_PATH) && new File(picked.getPath()).length() > 0);
        assertEquals(65000, picked.getDuration());
    }

    @Test
    public void cropsAPictureToASquareFile() throws Exception {
        // A 300x200 picture, cropped in square mode.
        Intent intent = new Intent().putExtra("imagePath", picture(BasePath.MEDIA_PATH, "wide.jpg", 300, 200))
                .putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
        ClipActivity activity = Robolectric.buildActivity(ClipActivity.class, intent).setup().get();
        activity.findViewById(R.id.clip_sure_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the output's bounds; the square side equals the shorter input edge, 200.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("resultImagePath"), size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
    }

    /** An NV21 preview frame showing a QR code of text. */
    private static byte[] frame(String text, int side) throws Exception {
        // Encodes the text as a side x side QR bit matrix in UTF-8 so the Chinese text survives.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 size is side*side luma bytes plus half as many interleaved chroma bytes; 240 gives
        // 57600 + 28800 = 86400.
        byte[] yuv = new byte[side * side * 3 / 2];
        // 128 is neutral chroma, and the luma part is overwritten next.
        Arrays.fill(yuv, (byte) 128);
        for (int i = 0; i < side * side; i++) {
            // Pixel i sits at x = i % side, y = i / side; a dark module becomes luma 0 and a light
            // one 255.
            yuv[i] = (byte) (code.get(i % side, i / side) ? 0 : 255);
        }
        return yuv;
    }

    @Test
    public void scansACodeFromThePreviewAndShowsItsText() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("scan_title", "扫描签到码")).setup();
        CaptureActivity activity = controller.get();
        assertTrue(Tests.screen(activity).contains("扫描签到码"));
        // Reads the private camera the activity opened.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        // The preview size must match the frame buffers fed below.
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(new byte[240 * 240 * 3 / 2]); // 还没对准
        assertFalse(activity.isFinishing());
        // A frame holding the code ends the scan with the decoded text as its result.
        shadowOf(camera).invokePreviewCallback(frame("签到 一年级一班", 240));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String text = shadowOf(activity).getResultIntent().getStringExtra("scan_result");
        assertEquals("签到 一年级一班", text);
        controller.pause();
        // Pausing releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        QRCodeResultActivity result = Robolectric.buildActivity(QRCodeResultActivity.class,
                new Intent().putExtra("scan_result", text)).setup().get();
        // The result screen shows the scanned text.
        assertTrue(Tests.screen(result).contains("签到 一年级一班"));
    }

    /** My album as MyAlbumActivity reads it: the pictures of all groups, in order. */
    private static ArrayList<BaseImage> album() throws Exception {
        ArrayList<BaseImage> images = new ArrayList<BaseImage>();
        // Flattens the groups in order, matching the position numbering the browsers use.
        for (AlbumItem item : ParseJSON.parseMyAlbum(StudyTest.get("getAlbumList.ashx?Key=" + StudyTest.key())).getList()) {
            images.addAll(item.getFolderData());
        }
        return images;
    }

    private static Intent browse(ArrayList<BaseImage> photos, int position) {
        // The extras every browser screen reads: the photo list and the start index.
        return new Intent().putParcelableArrayListExtra("PhotoList", photos).putExtra("position", position);
    }

    private static void waitToast(String text) throws Exception {
        Tests.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Polls for the toast, then asserts, so a timeout fails showing the expected text.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsesTheAlbumSavesAndDeletesAPicture() throws Exception {
        Tests.login("zhangsan", "123456");
        ArrayList<BaseImage> photos = album();
        int count = photos.size();
        // The picture at index 2 is the one to delete.
        int deleted = photos.get(2).getId();
        AlbumBrowseActivity activity = Robolectric.buildActivity(AlbumBrowseActivity.class, browse(photos, 1)).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        String time = photos.get(2).getCreateTime(); // 标题是拍摄时间
        // The title is cut from createTime by position: characters 0-4 year, 5-7 month, 8-10 day,
        // 11-16 hour and minute. A yyyy-MM-dd HH:mm:ss value becomes yyyy年MM月dd日 HH:mm.
        assertTrue(Tests.screen(activity).contains(time.substring(0, 4) + "年" + time.substring(5, 7) + "月"
                + time.substring(8, 10) + "日 " + time.substring(11, 16)));

        activity.findViewById(R.id.save_local_image_btn).performClick();
        waitToast("图片已保存到手机相册");
        // Saving writes a file into the media folder.
        assertTrue(new File(BasePath.MEDIA_PATH).list().length > 0);
        activity.findViewById(R.id.save_to_album_btn).performClick(); // 删除
        StudyTest.confirmDialog();
        waitToast("删除成功");
        ArrayList<BaseImage> left = album();
        // The server album now has one fewer picture and lacks the deleted id.
        assertEquals(count - 1, left.size());
        for (BaseImage image : left) {
            assertTrue(image.getId() != deleted);
        }
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Back returns the shortened list to the caller.
        assertEquals(count - 1, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PhotoList").size());
    }

    @Test
    public void editedPicturesComeBackWithoutTheRemovedOne() throws Exception {
        Tests.login("zhangsan", "123456");
        ArrayList<BaseImage> photos = album();
        int count = photos.size();
        int second = photos.get(1).getId();
        ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, browse(photos, 0)).setup().get();
        // The counter shows position over total.
        assertTrue(Tests.screen(activity).contains("1/" + count));
        activity.findViewById(R.id.save_to_album_btn).performClick();
        StudyTest.confirmDialog();
        // Removing lowers the total in the counter at once.
        assertTrue(Tests.screen(activity).contains("1/" + (count - 1)));
        activity.onBackPressed();
        ArrayList<BaseImage> back = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PhotoList");
        assertEquals(count - 1, back.size());
        // The first picture was removed, so the former second one now leads.
        assertEquals(second, back.get(0).getId());
        assertEquals(count, album().size()); // 只改本地列表
    }

    @Test
    public void savesAChatPictureToMyAlbumByLongPress() throws Exception {
        Tests.login("lilaoshi", "654321");
        int count = album().size();
        BaseImage chatImage = new BaseImage();
        // A picture served by the test server, from outside the album.
        chatImage.setBigImage(Tests.api().getAddress() + "/files/ad.png");
        ArrayList<BaseImage> photos = new ArrayList<BaseImage>(Collections.singletonList(chatImage));
        ChatBrowseActivity activity = Robolectric.buildActivity(ChatBrowseActivity.class, browse(photos, 0)).setup().get();
        View image = ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.big_image);
        long now = SystemClock.uptimeMillis();
        // A down event with no up, followed by a second of looper time, lasts past the long-press
        // timeout.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 保存到我的相册
        waitToast("已保存到我的相册");
        ArrayList<BaseImage> album = album();
        assertEquals(count + 1, album.size());
        // The saved picture comes first in the album, with the same big-image URL.
        assertEquals(chatImage.getBigImage(), album.get(0).getBigImage());
    }
}
