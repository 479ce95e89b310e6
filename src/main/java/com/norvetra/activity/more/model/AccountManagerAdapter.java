/*
 * Lists the saved user accounts, one row each with avatar, nickname and user name, plus a check
 * mark on the account flagged as the last login. The constructor builds one avatar display-option
 * builder from CustomImageLoader, and every row reuses it. getView recycles rows by keeping their
 * child views in a ViewHolder stored in the row's tag.
 */
package com.norvetra.activity.more.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class AccountManagerAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; the owner edits it and notifies the adapter to redraw.
     */
    private ArrayList<UserInfo> datas;
    
    private DisplayImageOptions.Builder mAvatarBuilder;
    
    public AccountManagerAdapter(Context context, ArrayList<UserInfo> mDatas) {
        this.datas = mDatas;
        mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(context, 25);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_* attributes on the item's root are not applied, so
            // the list gives the row default layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_account_item, null);
            holder.avatarImage = (ImageView)convertView.findViewById(R.id.avatar);
            holder.stateImage = (ImageView)convertView.findViewById(R.id.state_view);
            holder.titleView = (TextView)convertView.findViewById(R.id.user_name);
            holder.descView = (TextView)convertView.findViewById(R.id.user_account);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        UserInfo data = datas.get(position);
        // The shared builder and a null fourth argument are passed with every avatar URL, so all
        // rows load with the same display options.
        CustomImageLoader.getInstance().downLoad(data.getAvatar(), holder.avatarImage, mAvatarBuilder, null);
        holder.titleView.setText(data.getNickName());
        holder.descView.setText(data.getUserName());
        // Both branches set an image so that a recycled row that showed the last-login check does
        // not keep it for another account.
        if(data.isLastLogin()) {
            holder.stateImage.setImageResource(R.drawable.icon_correct);
        }else {
            holder.stateImage.setImageResource(R.drawable.trans);
        }
        return convertView;
    }
    
    /**
     * Cached child views of one account row, stored in the row's tag so reuse skips the lookups.
     */
    class ViewHolder {
        public ImageView avatarImage;
        public TextView titleView;
        public TextView descView;
        
        public ImageView stateImage;
    }

}
