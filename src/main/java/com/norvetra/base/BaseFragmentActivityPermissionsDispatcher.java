/*
 * Routes the storage permission request of BaseFragmentActivity through the PermissionsDispatcher
 * helpers and the platform permission dialog. checkStoragePermissionWithCheck starts the flow, and
 * the activity must pass the system's answer to onRequestPermissionsResult. That method then calls
 * one of three activity callbacks: granted, denied, or denied with no rationale shown.
 */
package com.norvetra.base;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseFragmentActivityPermissionsDispatcher {
    /**
     * The same code goes out with every request and is matched in onRequestPermissionsResult, so
     * both places must keep using this constant.
     */
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 15;
    /**
     * Read and write are asked for as one group, so the grant check passes only when both are
     * held.
     */
    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private BaseFragmentActivityPermissionsDispatcher() {
    }

    /**
     * If both permissions are already held, the activity's work runs at once. If the system wants
     * a rationale shown, the activity gets a PermissionRequest so it can explain first. Otherwise
     * the system dialog is shown directly.
     */
    static void checkStoragePermissionWithCheck(BaseFragmentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermissionTips(new CheckStoragePermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }

    }

    /**
     * Results with any other request code are ignored.
     */
    static void onRequestPermissionsResult(BaseFragmentActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                // All results must be granted. A refusal where the system no longer asks for a
                // rationale is treated as the "never ask again" case.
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

    /**
     * Holds the activity weakly, so a pending rationale prompt does not keep a destroyed activity
     * alive.
     */
    private static final class CheckStoragePermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<BaseFragmentActivity> weakTarget;

        private CheckStoragePermissionPermissionRequest(BaseFragmentActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        /**
         * Does nothing if the activity has already been collected.
         */
        public void proceed() {
            BaseFragmentActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
            }

        }

        /**
         * Declining the rationale goes to the same denied callback as refusing in the system
         * dialog.
         */
        public void cancel() {
            BaseFragmentActivity target = this.weakTarget.get();
            if (target != null) {
                target.checkStoragePermissionDenied();
            }

        }
    }
}
