/*
 * Callback that receives the FolderInfo of the folder entry that was tapped.
 */
package com.norvetra.util.imageselect;

/**
 * 点击文件夹（包括“拍照”“录像”两个入口）
 */
public interface OnClickFolderListener {
    void onClickFolder(FolderInfo folder);
}
