package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in for Tencent LiteAV's push settings (not served by any registry): the pusher reads
 * them in setConfig.
 */
public class TXLivePushConfig {
    int videoFps = 20;

    /** Nothing is captured, so the camera, focus, encoding and pause picture settings change nothing. */
    public void setFrontCamera(boolean frontCamera) {
    }

    public void setTouchFocus(boolean touchFocus) {
    }

    /** 0 software encoding, 1 hardware encoding. */
    public void setHardwareAcceleration(int hardwareAcceleration) {
    }

    public void setPauseImg(Bitmap pauseImg) {
    }
}
