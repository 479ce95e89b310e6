/*
 * Drives the storage-permission flow for BaseActivity. checkStoragePermissionWithCheck decides
 * between already granted, rationale first, or the system prompt. onRequestPermissionsResult maps
 * the system's answer to the granted, never-ask-again or denied callback. Both use request code 14
 * and the same two-permission array.
 */
package com.norvetra.base;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseActivityPermissionsDispatcher {
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 14;
    /**
     * The check passes only if both read and write are granted.
     */
    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private BaseActivityPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithCheck(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStorageTips(new CheckStoragePermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {
        // Other request codes are ignored, so a subclass can handle its own codes through the same
        // onRequestPermissionsResult.
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkStoragePermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
                    target.checkStoragePermissionNeverDenied();
                } else {
                    target.checkStoragePermissionDenied();
                }
            default:
        }
    }

    private static final class CheckStoragePermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog doesn't keep the activity reachable; once the
         * activity is gone, proceed and cancel do nothing.
         */
        private final WeakReference<BaseActivity> weakTarget;

        private CheckStoragePermissionPermissionRequest(BaseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BaseActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
            }

        }

        public void cancel() {
            BaseActivity target = this.weakTarget.get();
            if(target != null) {
                target.checkStoragePermissionDenied();
            }

        }
    }
}
