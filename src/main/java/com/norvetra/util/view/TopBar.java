/*
 * Title bar built from an inflated layout. The constructor reads the TopBar XML attributes once to
 * set the title, the left text and visibility, and the right button. It then forwards clicks on
 * both buttons to a single TopBarClickListener. The right button shows either text or an image,
 * never both: each of the two setters clears the other and makes the button visible.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * 标题栏: 左按钮(默认"返回"), 居中标题, 右按钮(文字或图片, 默认隐藏).
 * XML属性(R.styleable.TopBar): topTitle, leftText, leftVisible, rightText, rightIcon, rightVisible
 */
public class TopBar extends RelativeLayout {

    private TextView leftBtn, titleView, rightBtn;
    private TopBarClickListener mClickListener;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.util_top_bar, this, true);
        leftBtn = (TextView) findViewById(R.id.topbar_left_btn);
        titleView = (TextView) findViewById(R.id.topbar_title);
        rightBtn = (TextView) findViewById(R.id.topbar_right_btn);
        // Keeps a background set in XML; the primary color is only a default.
        if (getBackground() == null) {
            setBackgroundResource(R.color.primary);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        // A missing topTitle yields null, which leaves the title empty.
        titleView.setText(ta.getString(R.styleable.TopBar_topTitle));
        String leftText = ta.getString(R.styleable.TopBar_leftText);
        // Without leftText, the layout's own text stays.
        if (leftText != null) {
            leftBtn.setText(leftText);
        }
        setLeftVisible(ta.getBoolean(R.styleable.TopBar_leftVisible, true));
        String rightText = ta.getString(R.styleable.TopBar_rightText);
        int rightIcon = ta.getResourceId(R.styleable.TopBar_rightIcon, 0);
        // An icon takes precedence: if both rightIcon and rightText are given, the text is
        // ignored.
        if (rightIcon != 0) {
            setRightBackground(rightIcon);
        } else if (rightText != null) {
            setRightBtnText(rightText);
        }
        // Defaults to visible when an icon or text was given, but an explicit rightVisible wins.
        // For example, rightText with rightVisible set to false ends hidden even though
        // setRightBtnText showed it.
        setRightVisible(ta.getBoolean(R.styleable.TopBar_rightVisible, rightIcon != 0 || rightText != null));
        // Releases the TypedArray, so every attribute must be read before this line.
        ta.recycle();

        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so setting it later, or to null, takes
                // effect at once; with none set, clicks do nothing.
                if (mClickListener != null)
                    mClickListener.leftBtnClick();
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.rightBtnClick();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置左按钮文字并显示
     */
    public void setLeftBtnText(String text) {
        leftBtn.setText(text);
        setLeftVisible(true);
    }

    public void setLeftVisible(boolean visible) {
        leftBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 右按钮显示为文字(去掉图片)并显示
     */
    public void setRightBtnText(String text) {
        // Clearing the background drops any icon set by setRightBackground.
        rightBtn.setBackground(null);
        rightBtn.setText(text);
        setRightVisible(true);
    }

    /**
     * 右按钮显示为图片(去掉文字)并显示
     */
    public void setRightBackground(int resId) {
        // Empty text so that no leftover text covers the image.
        rightBtn.setText("");
        rightBtn.setBackgroundResource(resId);
        setRightVisible(true);
    }

    public void setRightVisible(boolean visible) {
        rightBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopBarClickListener(TopBarClickListener listener) {
        this.mClickListener = listener;
    }
}
