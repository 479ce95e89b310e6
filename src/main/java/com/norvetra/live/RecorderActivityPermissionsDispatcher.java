/*
 * Routes the activity's live-permission request: checkLivePermissionWithCheck either calls
 * checkLivePermission at once, shows the rationale through a PermissionRequest, or asks the system
 * with request code 12. onRequestPermissionsResult maps the answer to the granted, never-ask-again
 * or denied handler. Both request paths share one permission array and request code, so the result
 * handler recognises requests raised from either.
 */
package com.norvetra.live;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecorderActivityPermissionsDispatcher {
    private static final int REQUEST_CHECKLIVEPERMISSION = 12;
    /**
     * Must match the permission list on the activity's annotated methods.
     */
    private static final String[] PERMISSION_CHECKLIVEPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private RecorderActivityPermissionsDispatcher() {
    }

    static void checkLivePermissionWithCheck(RecorderActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKLIVEPERMISSION)) {
            target.checkLivePermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKLIVEPERMISSION)) {
                target.checkLivePermissionTips(new CheckLivePermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKLIVEPERMISSION, REQUEST_CHECKLIVEPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(RecorderActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKLIVEPERMISSION:
                // Every entry in grantResults must be granted; a single refusal counts as denial
                // of the whole set.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkLivePermission();
                } else {
                    // After a refusal, no rationale to show is taken to mean the system will not
                    // prompt again, which leads to the settings dialog; otherwise the plain denial
                    // handler closes the screen.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKLIVEPERMISSION)) {
                        target.checkLivePermissionNeverDenied();
                    } else {
                        target.checkLivePermissionDenied();
                    }
                }
            default:
                break;
        }
    }

    private static final class CheckLivePermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale dialog that outlives the activity does not keep it alive; if
         * it has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<RecorderActivity> weakTarget;

        private CheckLivePermissionPermissionRequest(RecorderActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RecorderActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKLIVEPERMISSION, REQUEST_CHECKLIVEPERMISSION);
            }

        }

        @Override
        public void cancel() {
            RecorderActivity target = this.weakTarget.get();
            if(target != null) {
                target.checkLivePermissionDenied();
            }

        }
    }
}
