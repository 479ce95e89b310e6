/*
 * Backs a list of albums in which every row shows the album title above a non-scrolling grid of
 * that album's images. getView sends every row to loadMoreLayout, which reuses a recycled row
 * through the MoreHolder kept in the view's tag and then binds a fresh ImageGridAdapter over the
 * album's image list. A click on a grid cell reaches the OnGroupClickListener given to the
 * constructor as the row position plus the cell position. The adapter keeps the caller's list
 * itself, so the owner edits that list and then calls notifyDataSetChanged to redraw.
 */
package com.norvetra.activity.more.favorite;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.view.NonScrollableGridView;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {
    
    private final int SINGLE_IMAGE = 0;
    private final int MORE_IMAGE = 1;
    
    /**
     * The caller's list, held by reference, so getCount and getView see whatever the owner has put
     * into it at the time of the next redraw.
     */
    private ArrayList<AlbumItem> mDatas;
    
    private int itemMaxWidth = 0;
    /**
     * May be null; each click path checks it before calling, so a null listener just makes clicks
     * do nothing.
     */
    private OnGroupClickListener mOnGroupClickListener;
    
    public ImageListAdapter(ArrayList<AlbumItem> datas, OnGroupClickListener listener) {
        this.mDatas = datas;
        this.mOnGroupClickListener = listener;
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
        // The position doubles as the id, so ids are not stable once items are removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row takes the multi-image grid layout, including albums that hold a single image.
        return loadMoreLayout(position, convertView, parent);
    }
    
    /**
     * 加载单张图片的View
     */
    private View loadSingleLayout(final int position, View convertView, ViewGroup parent) {
        SingleHolder holder = null;
        if(convertView == null) {
            holder = new SingleHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_item_single_line, parent, false);
            holder.titleView = (TextView)convertView.findViewById(R.id.categroy_title);
            holder.imageView = (ImageView)convertView.findViewById(R.id.single_image_view);
            convertView.setTag(holder);
        }else {
            holder = (SingleHolder)convertView.getTag();
        }
        final AlbumItem data = mDatas.get(position);
        BaseImage mBaseImage = data.getFolderData().get(0);
        int[] size = getViewSize(mBaseImage.getWidth(), mBaseImage.getHeight());
        holder.imageView.getLayoutParams().width = size[0];
        holder.imageView.getLayoutParams().height = size[1];
        holder.titleView.setText(data.getTitle());
        if(TextUtils.isEmpty(mBaseImage.getSmallImage())) {
            mBaseImage.setSmallImage(mBaseImage.getBigImage());
        }
        CustomImageLoader.getInstance().downLoad(mBaseImage.getSmallImage(), holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mOnGroupClickListener != null) {
                    mOnGroupClickListener.onGroupClick(v, position, 0);
                }
            }
        });
        return convertView;
    }
    
    /**
     * Binds one album row: reuses the row's cached views, or inflates a new row and caches them,
     * then sets the title and a new grid adapter for that album's images.
     */
    private View loadMoreLayout(final int position, View convertView, ViewGroup parent) {
        MoreHolder holder = null;
        if(convertView == null) {
            holder = new MoreHolder();
            // Inflating against the parent without attaching it lets the row's layout params come
            // from the list while the ListView still adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_item_more_line, parent, false);
            holder.titleView = (TextView)convertView.findViewById(R.id.categroy_title);
            holder.gridView = (NonScrollableGridView)convertView.findViewById(R.id.album_gridview);
            convertView.setTag(holder);
        }else {
            holder = (MoreHolder)convertView.getTag();
        }
        AlbumItem data = mDatas.get(position);
        holder.titleView.setText(data.getTitle());
        // A new grid adapter is needed on every bind because a recycled row may have shown another
        // album. The captured position makes cell clicks report the row as it was bound, e.g. cell
        // 2 in row 1 arrives as (1, 2).
        ImageGridAdapter adapter = new ImageGridAdapter(data.getFolderData(), new ImageGridAdapter.OnChildClickListener() {

            @Override
            public void onChildClick(View v, int childPosition) {
                // The listener is read at click time, not at bind time, so it is checked for null
                // here.
                if(mOnGroupClickListener != null) {
                    mOnGroupClickListener.onGroupClick(v, position, childPosition);
                }
            }
        });
        holder.gridView.setAdapter(adapter);
        return convertView;
    }
    
    private int[] getViewSize(float dwidth, float dheight) {
        int[] size;
        if(dwidth == 0 || dheight == 0) {
            size = new int[]{itemMaxWidth, itemMaxWidth};
            return size;
        }
        if(dwidth > dheight) {//横图
            if(dwidth > itemMaxWidth) {
                float w = itemMaxWidth;
                float h = itemMaxWidth / dwidth * dheight;
                if(h < itemMaxWidth / 3) {
                    h = itemMaxWidth / 3;
                }
                size = new int[]{(int)w, (int)h};
            }else {
                size = new int[]{itemMaxWidth, itemMaxWidth / 2};
            }
        }else if(dwidth < dheight) {//竖图
            if(dheight > itemMaxWidth) {
                float w = itemMaxWidth / dheight * dwidth;
                float h = itemMaxWidth;
                if(w < itemMaxWidth / 3) {
                    w = itemMaxWidth / 3;
                }
                size = new int[]{(int)w, (int)h};
            }else {
                size = new int[]{itemMaxWidth / 2, itemMaxWidth};
            }
        }else {//正方形
            size = new int[]{itemMaxWidth, itemMaxWidth};
        }
        return size;
    }
    
    private int[] getViewSize2(float dwidth, float dheight) {
        int[] size;
        if(dwidth == 0 || dheight == 0) {
            size = new int[]{itemMaxWidth, itemMaxWidth};
            return size;
        }
        if(dwidth > dheight) {//横图
            size = new int[]{itemMaxWidth, itemMaxWidth / 2};
        }else if(dwidth < dheight) {//竖图
            size = new int[]{itemMaxWidth / 2, itemMaxWidth};
        }else {//正方形
            size = new int[]{itemMaxWidth, itemMaxWidth};
        }
        return size;
    }
    
    /**
     * groupPosition indexes the adapter's album list and childPosition indexes that album's
     * getFolderData() list.
     */
    interface OnGroupClickListener {
        public void onGroupClick(View v, int groupPosition, int childPosition);
    }
    
    /**
     * Cached child views of a grid row, kept in the row's tag so reused rows skip the findViewById
     * lookups.
     */
    class MoreHolder {
        
        public NonScrollableGridView gridView;
        public TextView titleView;
    }
    
    class SingleHolder {
        public TextView titleView;
        public ImageView imageView;
    }

}
