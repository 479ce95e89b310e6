/*
 * Backs the login screen's list of saved accounts, where each row shows one user name and a delete
 * icon. The adapter reads the caller's list directly and only reports the tapped row's position.
 * After a delete click, the caller must remove the entry itself and call notifyDataSetChanged.
 */
package com.norvetra.login.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 登录页保存帐号的下拉列表：每行显示登录名和删除按钮
 */
public class AccountTipAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied, and must not be null because getCount reads its size.
     */
    private ArrayList<UserInfo> datas;
    private TipAccountListener mListener;

    public AccountTipAdapter(ArrayList<UserInfo> datas, TipAccountListener listener) {
        this.datas = datas;
        this.mListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row inflates the layout and caches its two views in a
        // ViewHolder stored as the tag, while a reused row just reads that tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_tip_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.account_tip_name);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.account_tip_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(datas.get(position).getUserName());
        // The listener is replaced on every bind so a recycled row reports its current position,
        // not the one it was first built for.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickDelete(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView deleteView;
    }

    /**
     * 点击某行的删除按钮
     */
    public interface TipAccountListener {
        void onClickDelete(int position);
    }
}
