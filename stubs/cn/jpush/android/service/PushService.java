package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the JPush client SDK's push service (not served by any registry). The real one
 * holds the long connection to the JPush server; this one only runs while push is on
 * (JPushInterface.init/resumePush start it, stopPush stops it), so the app can see it running.
 * Messages reach the app as ACTION_MESSAGE_RECEIVED broadcasts sent by whoever stands for the
 * server (a test).
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("JPush", "PushService started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to the push service: the app talks to it through JPushInterface.
        return null;
    }
}
