package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Tencent LiteAV's preview view (not served by any registry): a plain FrameLayout
 * that keeps whether it renders (between onResume and onPause, until onDestroy) and whether its
 * log overlay is off. The pusher stand-in draws no camera picture into it.
 */
public class TXCloudVideoView extends FrameLayout {
    private boolean logDisabled;
    private boolean rendering = true;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableLog(boolean disable) {
        logDisabled = disable;
    }

    public boolean isLogDisabled() {
        return logDisabled;
    }

    public void onResume() {
        rendering = true;
    }

    public void onPause() {
        rendering = false;
    }

    public void onDestroy() {
        rendering = false;
        removeAllViews();
    }

    public boolean isRendering() {
        return rendering;
    }
}
