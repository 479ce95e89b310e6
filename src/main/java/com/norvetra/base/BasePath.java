/*
 * Builds the app's external-storage paths once as static strings. Each path ends in a slash so
 * that child folders are made by appending. The app folder sits under the external storage root,
 * MicroMsg sits inside it, and cache, study, chat and picture-book folders sit under MicroMsg.
 * MEDIA_PATH instead points at the shared DCIM/Camera folder. RESOURCE_PATH and MEDIA_PATH are not
 * final, so other code may reassign them. createFileDirectory makes the folders only when storage
 * is mounted.
 */
package com.norvetra.base;

import android.os.Environment;

import com.norvetra.Config;
import com.norvetra.util.FileManager;

import java.io.IOException;

public class BasePath {
    /**
     * For example, with a storage root of /storage/emulated/0, this gives /storage/emulated/0/ +
     * APP_SDCARD_DIR + "/".
     */
    private static final String BASE_PATH = new StringBuilder(
            Environment.getExternalStorageDirectory().toString()).append("/")
            .append(Config.APP_SDCARD_DIR).append("/").toString();
    private static final String MICRO_MSG = new StringBuilder(BASE_PATH)
            .append("MicroMsg/").toString();
    /**
     * A .nomedia file in MicroMsg keeps Android's media scanner from indexing the files below it.
     */
    private static final String HIDE_FILE = new StringBuilder(MICRO_MSG)
            .append(".nomedia").toString();

    /**
     * Parents are listed before their children, such as STUDY_PATH before STUDY_PATH_WORD.
     * STUDY_PATH_PICTURE_BOOK is not among the folders created here.
     */
    public static void createFileDirectory() {
        // If storage is unmounted, nothing is created and no error is reported.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            FileManager mFileManager = FileManager.getInstance();
            mFileManager.createDir(BasePath.BASE_PATH);
            mFileManager.createDir(BasePath.MICRO_MSG);
            mFileManager.createDir(BasePath.CACHE_PATH);
            mFileManager.createDir(BasePath.STUDY_PATH);
            mFileManager.createDir(BasePath.RESOURCE_PATH);
            mFileManager.createDir(BasePath.STUDY_PATH_WORD);
            mFileManager.createDir(BasePath.CHAT_PATH);
            mFileManager.createDir(BasePath.MEDIA_PATH);
            try {
                // A failure is only printed, and the folders made above remain in place.
                mFileManager.createFile(HIDE_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 缓存目录
    public static final String CACHE_PATH = new StringBuilder(MICRO_MSG)
            .append("cache/").toString();
    // 学习目录
    public static final String STUDY_PATH = new StringBuilder(MICRO_MSG)
            .append("study/").toString();

    // 绘本学习目录
    public static final String STUDY_PATH_PICTURE_BOOK = new StringBuilder(
            MICRO_MSG).append("PictureBookRes/").toString();

    // 课本单词目录
    public static final String STUDY_PATH_WORD = new StringBuilder(STUDY_PATH)
            .append("WordRes/").toString();
    // 下载目录
    public static String RESOURCE_PATH = new StringBuilder(BASE_PATH).append(
            "DownLoadRes/").toString();

    // 媒体文件目录[图片,视频]
    public static String MEDIA_PATH = new StringBuilder(Environment
            .getExternalStorageDirectory().toString()).append("/")
            .append(Environment.DIRECTORY_DCIM).append("/Camera/").toString();

    // 消息目录
    public static final String CHAT_PATH = new StringBuilder(MICRO_MSG)
            .append("chat/").toString();

}
