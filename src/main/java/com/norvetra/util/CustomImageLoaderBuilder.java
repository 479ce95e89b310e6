/*
 * Holds a weak reference to a display options builder, so the builder can still be
 * garbage-collected.
 */
package com.norvetra.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;

public class CustomImageLoaderBuilder {

    private final WeakReference<DisplayImageOptions.Builder> request;

    public CustomImageLoaderBuilder(WeakReference<DisplayImageOptions.Builder> request) {
        this.request = request;
    }

}
