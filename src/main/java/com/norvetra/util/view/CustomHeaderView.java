/*
 * Draws a profile header with a cover image, an avatar, a name and a strip that announces a new
 * message. Taps on the cover, the avatar and the message strip are passed to a single listener.
 * Images load through CustomImageLoader. addNewMessage shows the message strip and
 * removeNewMessage hides it.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 自定义头部控件
 */
public class CustomHeaderView  extends FrameLayout{
    private ImageView headerImage,coverImage,newMsgAvatarView;
    private TextView userNameView,contentView;
    private LinearLayout newMsgLayout;
    /**
     * Read at tap time, so it can be set or replaced after the view is built; taps are ignored
     * while it is null.
     */
    private OnImageClickListener mOnImageClickListener;

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        // When a root is given, inflate attaches the layout to this view and returns the root.
        // That makes childLayout this view, so both lookup styles below search the same tree.
        FrameLayout childLayout = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.jx_friendcircle_header, this);
        coverImage = (ImageView)childLayout.findViewById(R.id.cover_view);
        userNameView = (TextView)childLayout.findViewById(R.id.user_name);
        headerImage = (ImageView)childLayout.findViewById(R.id.avatar);

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnImageClickListener!=null)
                    mOnImageClickListener.onCoverClick(view);
            }
        });

        headerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnImageClickListener!=null)
                    mOnImageClickListener.onHeadClick(view);
            }
        });

        // Long names use marquee ellipsizing, and the name gets a black shadow with radius 1 and a
        // 1,1 offset.
        userNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        userNameView.setShadowLayer(1,1,1, Color.BLACK);

        newMsgLayout = (LinearLayout)findViewById(R.id.new_msg_layout);
        newMsgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnImageClickListener!=null)
                    mOnImageClickListener.onNewMsgClick(v);
            }
        });
        newMsgAvatarView = (ImageView)findViewById(R.id.new_msg_avatar);
        contentView = (TextView)findViewById(R.id.content);
    }

    public void setTitle(String title){
        userNameView.setText(title);
    }

    /**
     * The avatar is loaded with an options builder made from the context and 40, and no listener
     * is passed.
     */
    public void setInfo(String title,String headURL){
        setTitle(title);
        DisplayImageOptions.Builder mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(
                getContext(), 40);
        CustomImageLoader.getInstance().downLoad(headURL, headerImage,mAvatarBuilder, null);
    }

    public void setCoverImageURL(String coverURL){
        CustomImageLoader imageLoader = CustomImageLoader.getInstance();
        imageLoader.downLoad(coverURL,coverImage);
    }

    public void setOnImageClickListener(OnImageClickListener mImageClickListener){
        this.mOnImageClickListener = mImageClickListener;
    }

    public interface OnImageClickListener{
        public void onCoverClick(View view);
        public void onHeadClick(View view);
        public void onNewMsgClick(View view);
    }

    /**
     * Shows the strip first, then sets its text and loads the small-avatar image. Calling this
     * again replaces both the text and the image.
     */
    public void addNewMessage(String avatarURL,String textMsg){
        newMsgLayout.setVisibility(VISIBLE);
        contentView.setText(textMsg);
        CustomImageLoader imageLoader = CustomImageLoader.getInstance();
        imageLoader.downLoad(avatarURL,newMsgAvatarView,imageLoader.getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR),null);
    }

    public void removeNewMessage(){
        newMsgLayout.setVisibility(GONE);
    }
}
