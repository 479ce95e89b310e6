/*
 * Lists media folders for picking, headed by a capture entry. main() builds the list from
 * selectType: a record-video row plus the video folders when it equals the video value, otherwise
 * a photograph row plus the image folders. Each row tap goes to the OnClickFolderListener. The
 * capture rows hold no files and are told apart by their FolderFunType.
 */
package com.norvetra.util.imageselect;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvetra.base.BaseFragment;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表：第一行是拍照（或录像）入口，下面是媒体库中的图片（或视频）文件夹
 */
public class FolderListFragment extends BaseFragment {

    /**
     * Compared only against the video value; any other value gets the image list.
     */
    private int selectType = SelectType.IMAGE.value;
    private OnClickFolderListener mOnClickFolderListener;
    private RecyclerView mRecyclerView;

    /**
     * The listener may be null, and taps are then ignored.
     */
    public static FolderListFragment getInstance(int selectType, OnClickFolderListener listener) {
        FolderListFragment fragment = new FolderListFragment();
        fragment.selectType = selectType;
        fragment.mOnClickFolderListener = listener;
        return fragment;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.image_folder_list_fragment, container, false);
        TopBar topBar = (TopBar) mView.findViewById(R.id.folder_topbar);
        // The title uses the same video test as main, so title and contents always agree.
        topBar.setTitle(getString(selectType == SelectType.VIDEO.value ? R.string.select_video_title : R.string.select_image_title));
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.folder_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void main() {
        List<FolderInfo> folderList = new ArrayList<FolderInfo>();
        if (selectType == SelectType.VIDEO.value) {
            // The capture entry comes first even when the media store returns no folders, because
            // the folder query returns an empty list in that case.
            folderList.add(new FolderInfo(getString(R.string.record_video), FolderInfo.FolderFunType.RECORD_VIDEO));
            folderList.addAll(MediaUtil.getVideoFolders(getContext()));
        } else {
            folderList.add(new FolderInfo(getString(R.string.photograph), FolderInfo.FolderFunType.PHOTOGRAPH));
            folderList.addAll(MediaUtil.getImageFolders(getContext()));
        }
        // Declared final so the click callback can look items up by position.
        final FolderListAdapter adapter = new FolderListAdapter(getContext(), folderList);
        // 每一行点击都交给 OnClickFolderListener
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                if (mOnClickFolderListener != null) {
                    // The capture row reaches the listener too, told apart by its PHOTOGRAPH or
                    // RECORD_VIDEO type.
                    mOnClickFolderListener.onClickFolder(adapter.getItemByPosition(position));
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }
}
