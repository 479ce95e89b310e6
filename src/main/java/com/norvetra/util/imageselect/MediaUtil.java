/*
 * Reads images or videos from the external media store, newest modified first, and groups them
 * into folders by parent directory. A leading folder holds every file, and each FileItem object
 * sits both in it and in its directory's folder. The class also finds a video thumbnail path: it
 * prefers the store's existing thumbnail and otherwise extracts a frame into a temporary JPEG.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 媒体库查询：按所在目录分组的图片/视频文件夹，视频缩略图
 */
public class MediaUtil {

    /**
     * 图片文件夹，第一个是“全部图片”，其余按目录分组，新的在前
     */
    public static List<FolderInfo> getImageFolders(Context context) {
        // Projection order matters: queryFolders reads column 0 as the id and column 1 as the
        // path.
        return queryFolders(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATE_MODIFIED,
                context.getString(R.string.all_images), FolderInfo.FolderFunType.IMAGE);
    }

    /**
     * 视频文件夹，第一个是“全部视频”
     */
    public static List<FolderInfo> getVideoFolders(Context context) {
        // The third column is the duration; its presence is what makes queryFolders set durations.
        return queryFolders(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                MediaStore.Video.Media.DATE_MODIFIED,
                context.getString(R.string.all_videos), FolderInfo.FolderFunType.VIDEO);
    }

    private static List<FolderInfo> queryFolders(Context context, Uri uri, String[] projection, String dateColumn,
                                                 String allName, FolderInfo.FolderFunType type) {
        FolderInfo allFolder = new FolderInfo(allName, type);
        // Insertion order keeps folders in order of first appearance, which with the newest-first
        // sort means ordered by each folder's newest file.
        LinkedHashMap<String, FolderInfo> folderMap = new LinkedHashMap<String, FolderInfo>();
        // Sorting by modification time descending makes each folder's first file, and so its
        // cover, the newest one.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, dateColumn + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The DATA column holds the file path; rows without one are skipped.
                    String path = cursor.getString(1);
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    // Missing or zero-length files are dropped, so store rows for deleted files
                    // never appear.
                    if (!file.exists() || file.length() == 0) {
                        continue;
                    }
                    FileItem item = new FileItem();
                    item.setId(cursor.getLong(0));
                    item.setPath(path);
                    // Only the video projection has a third column.
                    if (projection.length > 2) {
                        item.setDuration(cursor.getInt(2));
                    }
                    File parent = file.getParentFile();
                    // The key is the full directory path, so same-named folders in different
                    // places stay separate; a file with no parent is grouped under "/".
                    String dir = parent != null ? parent.getAbsolutePath() : "/";
                    FolderInfo folder = folderMap.get(dir);
                    if (folder == null) {
                        // The display name is only the last path segment, so two separate folders
                        // can show the same name.
                        folder = new FolderInfo(parent != null ? parent.getName() : "/", type);
                        folderMap.put(dir, folder);
                    }
                    folder.addFile(item);
                    allFolder.addFile(item);
                }
            } finally {
                cursor.close();
            }
        }
        List<FolderInfo> folders = new ArrayList<FolderInfo>();
        // When no usable file was found, the result is an empty list rather than an empty
        // all-files folder.
        if (allFolder.getFileList().size() > 0) {
            folders.add(allFolder);
            folders.addAll(folderMap.values());
        }
        return folders;
    }

    /**
     * 视频缩略图路径：先用媒体库已有的缩略图，没有则从视频截取一帧保存到临时文件
     * @param id 媒体库 id，拍摄的新视频为 0
     * @return 缩略图路径，取不到时为 null
     */
    public static String getVideoThumbnail(Context context, String videoPath, long id) {
        // Id 0, used for a freshly captured video, skips the store lookup and goes straight to
        // frame extraction.
        if (id > 0) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(id)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String thumbPath = cursor.getString(0);
                        // A store path can point at a deleted file, so existence is checked before
                        // use; otherwise extraction runs as for id 0.
                        if (thumbPath != null && new File(thumbPath).exists()) {
                            return thumbPath;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // MINI_KIND requests a reduced-size frame; the result is null when the video cannot be
        // read.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        String thumbPath = Helper.getTempImagePath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumbPath);
            // Written as JPEG at quality 85; the stream is closed in the finally block whether
            // writing succeeds or fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumbPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
