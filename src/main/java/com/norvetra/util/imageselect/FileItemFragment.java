/*
 * Shows one folder's media as a three-column grid and reports choices to an OnClickMediaListener.
 * In a video folder a tap reports that video at once and the finish button is hidden. In an image
 * folder a tap toggles the item in checkedList up to maxNumber, and the grid and button refresh
 * after each change. The finish button hands the listener a copy of the list. initView must run
 * before main(), because main attaches the adapter to the RecyclerView created there.
 */
package com.norvetra.util.imageselect;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.base.BaseFragment;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹中的图片/视频宫格：图片可多选（最多 maxNumber 张）后点确定；视频点一下即选中
 */
public class FileItemFragment extends BaseFragment {

    /**
     * The column count, also used to make each cell square.
     */
    private static final int SPAN_COUNT = 3;

    private FolderInfo folder;
    /**
     * The image selection limit, shown both in the limit toast and in the finish label.
     */
    private int maxNumber = 1;
    private OnClickMediaListener mOnClickMediaListener;
    /**
     * Holds the same FileItem objects as the folder's list; FileItem does not override equals, so
     * contains and remove match by identity.
     */
    private ArrayList<FileItem> checkedList = new ArrayList<FileItem>();
    private Button finishBtn;
    private RecyclerView recyclerView;
    private FileAdapter adapter;

    /**
     * folder must be non-null, because isVideo and initView read it directly.
     */
    public static FileItemFragment getInstance(FolderInfo folder, int maxNumber, OnClickMediaListener listener) {
        FileItemFragment fragment = new FileItemFragment();
        fragment.folder = folder;
        fragment.maxNumber = maxNumber;
        fragment.mOnClickMediaListener = listener;
        return fragment;
    }

    private boolean isVideo() {
        return folder.getFolderFunType() == FolderInfo.FolderFunType.VIDEO;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.image_file_grid_fragment, container, false);
        TopBar topBar = (TopBar) mView.findViewById(R.id.file_topbar);
        topBar.setTitle(folder.getName());
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        finishBtn = (Button) mView.findViewById(R.id.select_finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is already disabled when nothing is checked; this check also keeps an
                // empty list from reaching the listener.
                if (checkedList.size() > 0) {
                    // A copy is passed so later taps do not change the list the listener received.
                    mOnClickMediaListener.selectImageFinish(new ArrayList<FileItem>(checkedList));
                }
            }
        });
        // A video is chosen with a single tap, so the video grid has no finish button.
        finishBtn.setVisibility(isVideo() ? View.GONE : View.VISIBLE);
        recyclerView = (RecyclerView) mView.findViewById(R.id.file_grid_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // Sets the initial label with zero selected and leaves the button disabled.
        refreshFinishButton();
    }

    @Override
    protected void main() {
        // The adapter uses the folder's own list rather than a copy.
        adapter = new FileAdapter(folder.getFileList());
        recyclerView.setAdapter(adapter);
    }

    private void onClickItem(FileItem item) {
        // A video tap finishes immediately and never touches checkedList.
        if (isVideo()) {
            mOnClickMediaListener.selectVideoFinish(item);
            return;
        }
        if (checkedList.contains(item)) {
            checkedList.remove(item);
        } else if (checkedList.size() >= maxNumber) {
            Helper.toast(getContext(), String.format(getString(R.string.select_max_tips), maxNumber));
            return;
        } else {
            checkedList.add(item);
        }
        // The whole grid is rebound so every check mark reflects checkedList.
        adapter.notifyDataSetChanged();
        refreshFinishButton();
        // After each add or remove, the listener gets the live list rather than a copy.
        mOnClickMediaListener.onClickFileItem(item, checkedList);
    }

    private void refreshFinishButton() {
        // The format receives the checked count, then maxNumber, for example 2 and 9.
        finishBtn.setText(String.format(getString(R.string.select_finish_format), checkedList.size(), maxNumber));
        finishBtn.setEnabled(checkedList.size() > 0);
    }

    private static String formatDuration(int duration) {
        // Converts milliseconds to m:ss by truncation: 125900 ms is 125 s, shown as "2:05".
        // Minutes are not capped, so 3725000 ms shows as "62:05".
        int seconds = duration / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        private List<FileItem> fileList;

        FileAdapter(List<FileItem> fileList) {
            this.fileList = fileList;
        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_file_item, parent, false);
            // 正方形格子
            view.getLayoutParams().height = DeviceUtil.getDisplayWidth(parent.getContext()) / SPAN_COUNT;
            return new FileHolder(view);
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            final FileItem item = fileList.get(position);
            // Falls back to the media file itself when no thumbnail path is set.
            String preview = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getPath();
            Glide.with(holder.itemView.getContext()).load(preview).into(holder.imageView);
            if (isVideo()) {
                holder.checkView.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(formatDuration(item.getDuration()));
            } else {
                holder.durationView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.VISIBLE);
                // The check mark depends on identity membership in checkedList.
                holder.checkView.setImageResource(checkedList.contains(item) ? R.drawable.checkbox_select : R.drawable.checkbox_normal);
            }
            // Each bind attaches a new listener that captures this row's item, so a recycled view
            // reports its current file.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }

    private static class FileHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;
        TextView durationView;

        FileHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.file_image_view);
            checkView = (ImageView) itemView.findViewById(R.id.file_check_view);
            durationView = (TextView) itemView.findViewById(R.id.file_duration_view);
        }
    }
}
