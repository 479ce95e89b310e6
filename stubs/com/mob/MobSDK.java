package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (not served by any registry): init keeps the application context that the
 * ShareSDK stand-in needs before it hands out platforms.
 */
public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
