/*
 * Guards the microphone-using features of StudyPictureActivity behind the RECORD_AUDIO runtime
 * permission. microphonePermissionWithCheck calls target.microphonePermission() at once when the
 * permission is held. Otherwise it either lets the activity show its tips with a request object,
 * or asks the system directly. The activity must forward its permission results to
 * onRequestPermissionsResult, which matches them by request code and reports granted, denied, or
 * denied permanently.
 */
package com.norvetra.activity.study;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StudyPictureActivityPermissionsDispatcher {
    /**
     * Tags the system request so onRequestPermissionsResult can recognise its answer among other
     * request codes.
     */
    private static final int REQUEST_MICROPHONEPERMISSION = 7;

    private static final String[] PERMISSION_MICROPHONEPERMISSION = new String[]{"android.permission.RECORD_AUDIO"};

    private StudyPictureActivityPermissionsDispatcher() {
    }

    static void microphonePermissionWithCheck(StudyPictureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MICROPHONEPERMISSION)) {
            target.microphonePermission();
        } else {
            // A rationale is due when the user refused before without choosing not to be asked
            // again; the activity's tips then decide, through proceed or cancel, whether to ask.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MICROPHONEPERMISSION)) {
                target.microphonePermissionTips(new MicrophonePermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_MICROPHONEPERMISSION, REQUEST_MICROPHONEPERMISSION
                );
            }
        }
    }

    /**
     * Request codes other than REQUEST_MICROPHONEPERMISSION are ignored.
     */
    static void onRequestPermissionsResult(StudyPictureActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MICROPHONEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.microphonePermission();
                } else {

                    // After a refusal, the absence of a rationale means the system will not ask
                    // again, so the never-ask path is taken; otherwise it is an ordinary denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MICROPHONEPERMISSION)) {
                        target.microphonePermissionNeverDenied();
                    } else {
                        target.microphonePermissionDenied();
                    }
                }
                break;
        }
    }

    private static final class MicrophonePermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep the activity alive; once the activity is
         * collected, proceed and cancel do nothing.
         */
        private final WeakReference<StudyPictureActivity> weakTarget;

        private MicrophonePermissionPermissionRequest(StudyPictureActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            StudyPictureActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_MICROPHONEPERMISSION, REQUEST_MICROPHONEPERMISSION
                );
            }

        }

        public void cancel() {
            StudyPictureActivity target = this.weakTarget.get();
            if (target != null) {
                target.microphonePermissionDenied();
            }

        }
    }
}
