/*
 * Groups media files under a display name and a function type. The cover image is the first added
 * file's thumbnail, or its path when it has no thumbnail.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹：名称、封面（第一个文件的缩略图）、文件列表、功能类型
 */
public class FolderInfo {

    /**
     * PHOTOGRAPH 拍照入口，RECORD_VIDEO 录像入口，IMAGE 图片文件夹，VIDEO 视频文件夹
     */
    public enum FolderFunType {
        PHOTOGRAPH, RECORD_VIDEO, IMAGE, VIDEO
    }

    private String name;
    /**
     * Stays null until the first addFile; entry-only folders such as the capture rows never get a
     * cover.
     */
    private String albumPath;
    private FolderFunType folderFunType;
    private List<FileItem> fileList = new ArrayList<FileItem>();

    public FolderInfo(String name, FolderFunType folderFunType) {
        this.name = name;
        this.folderFunType = folderFunType;
    }

    public String getName() {
        return name;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public FolderFunType getFolderFunType() {
        return folderFunType;
    }

    public List<FileItem> getFileList() {
        return fileList;
    }

    /**
     * 加入文件，第一个文件作封面
     */
    public void addFile(FileItem item) {
        if (fileList.isEmpty()) {
            // Only the first file sets the cover and later files never change it, so with a
            // newest-first query the newest file is the cover.
            albumPath = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getPath();
        }
        fileList.add(item);
    }
}
