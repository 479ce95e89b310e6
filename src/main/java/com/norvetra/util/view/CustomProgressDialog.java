/*
 * Loading dialog whose content layout is set in the constructor, so the message view exists before
 * any setTitle call. setTitle is overridden to write into that view instead of the window title.
 */
package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * 加载框: 转圈 + 提示文字, setTitle设置提示文字
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageView;

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.util_progress_dialog);
        messageView = (TextView) findViewById(R.id.progress_message);
    }

    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
    }
}
