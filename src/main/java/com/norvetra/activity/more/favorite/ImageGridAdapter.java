/*
 * Supplies a grid view with one image cell per BaseImage in the list it was given, reusing
 * convertView when one is offered. Each cell loads the small image address, or the big one when
 * the small one is empty. Tapping a cell reports its position through OnChildClickListener, and
 * the caller maps that position to the image in its own list.
 */
package com.norvetra.activity.more.favorite;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 相册分类中的图片网格，点击回调图片在分类中的位置
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy; changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<BaseImage> mDatas;
    private OnChildClickListener mOnChildClickListener;

    public ImageGridAdapter(ArrayList<BaseImage> datas, OnChildClickListener listener) {
        this.mDatas = datas;
        this.mOnChildClickListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_grid_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.album_image_view);
        BaseImage image = mDatas.get(position);
        // 没有小图时用大图
        String url = TextUtils.isEmpty(image.getSmallImage()) ? image.getBigImage() : image.getSmallImage();
        CustomImageLoader.getInstance().downLoad(url, imageView);
        // A fresh listener is attached on every call, so a recycled view reports its current
        // position rather than the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (mOnChildClickListener != null) {
                    mOnChildClickListener.onChildClick(v, position);
                }
            }
        });
        return convertView;
    }

    public interface OnChildClickListener {
        void onChildClick(View v, int childPosition);
    }
}
