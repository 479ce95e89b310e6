/*
 * Reports the device's newest cached location to the server and tells an optional listener how it
 * went. lastLocation checks location permission and picks the most recent last-known fix among
 * enabled providers. statistics then posts Key, Lat and Lng and, when a response arrives, stores
 * in the static reported flag whether ResultCode was 1. The one-argument statistics reads that
 * flag and does nothing once it is true, while the two-argument form always reports. reset clears
 * the flag so the next one-argument call reports again.
 */
package com.norvetra.util.loaction;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;

import org.json.JSONObject;

/**
 * 位置统计：登录后把最近一次定位上报一次（geocoderStatistics.ashx），重新登录时 reset
 */
public class LocationStatistics {
    /** 定位并上报成功 */
    public static final int LOCATION_SUCCESS = 0;
    /** 没有可用的定位或上报失败 */
    public static final int LOCATION_FAILED = 3;

    /**
     * Shared by all callers in the process and set only from a server response, so a network
     * failure leaves it unchanged and the next one-argument call tries again.
     */
    private static boolean reported = false;

    public interface ILocationListener {
        void locationType(int state);
    }

    /**
     * True when either the GPS or the network provider is enabled; false when the location service
     * is unavailable.
     */
    public static boolean gPSIsOPen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Once a report has succeeded, this returns without any request or callback.
     */
    public static void statistics(MyApplication application) {
        if (!reported) {
            statistics(application, null);
        }
    }

    public static void statistics(MyApplication application, final ILocationListener listener) {
        Location location = lastLocation(application);
        String key = application.getKey();
        // A missing location or an empty key ends the attempt before any request and reports
        // LOCATION_FAILED.
        if (location == null || TextUtils.isEmpty(key)) {
            if (listener != null) {
                listener.locationType(LOCATION_FAILED);
            }
            return;
        }
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", key);
        params.put("Lat", String.valueOf(location.getLatitude()));
        params.put("Lng", String.valueOf(location.getLongitude()));
        IhimeeClient.post(application, BaseURL.LOCATION_GEOCODER_STATISTICS, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                // Any other ResultCode, for example 0, sets the flag back to false even after an
                // earlier success.
                reported = jsonObject.optInt("ResultCode") == 1;
                if (listener != null) {
                    listener.locationType(reported ? LOCATION_SUCCESS : LOCATION_FAILED);
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (listener != null) {
                    listener.locationType(LOCATION_FAILED);
                }
            }
        });
    }

    public static void reset(MyApplication application) {
        reported = false;
    }

    private static Location lastLocation(Context context) {
        // Either fine or coarse permission is enough; no location is read only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp: a GPS fix from time 1000 and a network fix
            // from 2000 yield the network one. When the times are equal, the provider listed first
            // wins.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
