package com.norvetra;

import android.os.Environment;

import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part: Robolectric gives no native library folder, so SoLoader runs in test mode before Fresco starts;
 * and the device's external storage is mounted, as on a phone.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
