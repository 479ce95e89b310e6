package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in for Tencent LiteAV's push settings (not served by any registry): the pusher reads
 * them in setConfig.
 */
public class TXLivePushConfig {
    boolean frontCamera = true;
    boolean touchFocus = true;
    int hardwareAcceleration;
    /** The picture pushed while paused; none means the last frame stays. */
    Bitmap pauseImg;
    int videoFps = 20;

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    /** 0 software encoding, 1 hardware encoding. */
    public void setHardwareAcceleration(int hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    public void setPauseImg(Bitmap pauseImg) {
        this.pauseImg = pauseImg;
    }
}
