/*
 * Starts Activities from any Context and copies an optional Bundle's entries into the Intent
 * extras. The requestCode overloads use startActivityForResult, so the result comes back to that
 * Activity's onActivityResult.
 */
package com.norvetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动Activity, Bundle中的值平铺放入Intent的extras
 */
public class IntentUtil {

    public static void start_activity(Context context, Class<?> cls) {
        start_activity(context, cls, null);
    }

    public static void start_activity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        // Starting an Activity from a non-Activity Context such as a Service or the Application
        // needs FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start_activity(Activity activity, Class<?> cls, int requestCode) {
        start_activity(activity, cls, requestCode, null);
    }

    public static void start_activity(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
