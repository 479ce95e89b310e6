/*
 * Feeds a RecyclerView with folders. Entries whose fun type is PHOTOGRAPH or RECORD_VIDEO are
 * drawn as fixed camera and recorder shortcuts, and every other entry is drawn as a media folder
 * with a cover and a file count. getItemViewType maps each item's fun type to one of three
 * view-type ints, and onCreateViewHolderNormal turns that int back into the matching holder, so
 * the two methods must stay in step.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

public class FolderListAdapter extends BaseRecyclerAdapter<FolderInfo> {

    /**
     * View-type codes are VIDEO 1, IMAGE 2 and ITEM 3; they only need to differ from each other.
     */
    private final int VIDEO = 1;
    private final int IMAGE = VIDEO + 1;
    private final int ITEM = IMAGE + 1;

    public FolderListAdapter(Context context, List<FolderInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNormal(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Both shortcut holders reuse the category layout; anything that is not IMAGE or VIDEO,
        // ITEM included, gets the folder layout.
        return viewType == IMAGE ? new ImageHolder(inflater.inflate(R.layout.image_folder_category_item, parent, false)) :
                viewType == VIDEO ? new VideoHolder(inflater.inflate(R.layout.image_folder_category_item, parent, false)) :
                        new ImageFolderHolder(inflater.inflate(R.layout.image_folder_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // PHOTOGRAPH maps to IMAGE, RECORD_VIDEO maps to VIDEO, and any other fun type falls
        // through to ITEM.
        return getItemByPosition(position).getFolderFunType() == FolderInfo.FolderFunType.PHOTOGRAPH ? IMAGE
                : getItemByPosition(position).getFolderFunType() == FolderInfo.FolderFunType.RECORD_VIDEO ? VIDEO : ITEM;
    }

    class ImageFolderHolder extends BaseRecyclerViewHolder<FolderInfo> {

        ImageView imageView;
        TextView titleView;
        TextView numberView;

        public ImageFolderHolder(View itemView) {
            super(itemView);
            imageView = findView(R.id.image_preview);
            titleView = findView(R.id.folder_name);
            numberView = findView(R.id.image_number);
        }

        @Override
        public void setValue(FolderInfo folder) {
            // Glide loads the folder's album path as the cover into the preview view.
            Glide.with(itemView.getContext()).load(folder.getAlbumPath()).into(imageView);
            titleView.setText(folder.getName());
            // Shows the count in brackets, so a folder holding 12 files reads "(12)".
            numberView.setText("(" + folder.getFileList().size() + ")");
        }
    }

    class VideoHolder extends BaseRecyclerViewHolder<FolderInfo> {

        TextView folderNameView;
        ImageView iconView;

        public VideoHolder(View itemView) {
            super(itemView);
            folderNameView = findView(R.id.folder_name);
            iconView = findView(R.id.image_preview);
        }

        @Override
        public void setValue(FolderInfo folder) {
            // Ignores the folder argument, so this shortcut always shows the same icon, color and
            // label.
            iconView.setImageResource(R.drawable.video_select_icon);
            folderNameView.setTextColor(Color.parseColor("#01CF97"));
            folderNameView.setText(itemView.getContext().getString(R.string.record_video));
        }
    }

    class ImageHolder extends BaseRecyclerViewHolder<FolderInfo> {

        TextView folderNameView;
        ImageView iconView;

        public ImageHolder(View itemView) {
            super(itemView);
            folderNameView = findView(R.id.folder_name);
            iconView = findView(R.id.image_preview);
        }

        @Override
        public void setValue(FolderInfo folderInfo) {
            // Like VideoHolder, draws a fixed camera shortcut whatever folderInfo holds.
            iconView.setImageResource(R.drawable.camera_select_icon);
            folderNameView.setTextColor(Color.parseColor("#F9A300"));
            folderNameView.setText(itemView.getContext().getString(R.string.photograph));
        }
    }
}
