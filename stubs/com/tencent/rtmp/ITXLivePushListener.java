package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for Tencent LiteAV's live pusher (not served by any registry): push events (codes and
 * Bundle keys in TXLiveConstants) and the status reported every 2 s while pushing, on the main
 * thread.
 */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
