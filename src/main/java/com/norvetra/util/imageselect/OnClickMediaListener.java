package com.norvetra.util.imageselect;

import java.util.ArrayList;

/**
 * 文件列表的选择回调
 */
public interface OnClickMediaListener {
    /**
     * 点击（勾选/取消）某张图片，itemListByChecked 为当前已选列表
     */
    void onClickFileItem(FileItem fileItem, ArrayList<FileItem> itemListByChecked);

    /**
     * 图片选择完成
     */
    void selectImageFinish(ArrayList<FileItem> list);

    /**
     * 选中一个视频
     */
    void selectVideoFinish(FileItem fileItem);
}
