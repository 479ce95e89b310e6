/*
 * Gates WndGroupDynamic's microphone action behind the RECORD_AUDIO runtime permission.
 * microphonePermissionWithCheck does one of three things: it runs the action at once, hands the
 * screen a pending request so it can explain first, or asks the system directly. The system's
 * answer must be forwarded by the screen into onRequestPermissionsResult. That method then runs
 * the action or reports which kind of denial happened.
 */
package com.norvetra.friendcircle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WndGroupDynamicPermissionsDispatcher {
    private static final String[] PERMISSION_MICROPHONEPERMISSION = new String[] {"android.permission.RECORD_AUDIO"};
    /**
     * This request code ties the system's result back to this permission, and
     * onRequestPermissionsResult acts only on this value.
     */
    private static final int REQUEST_MICROPHONEPERMISSION = 13;

    private WndGroupDynamicPermissionsDispatcher() {
    }

    static void microphonePermissionWithCheck(WndGroupDynamic target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_MICROPHONEPERMISSION)) {
            target.microphonePermission();
        } else {
            // When a rationale is due, nothing is requested yet. The screen shows its tips and
            // later calls proceed or cancel on the request object it was given.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MICROPHONEPERMISSION)) {
                target.microphonePermissionTips(new MicrophonePermissionPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_MICROPHONEPERMISSION,
                        REQUEST_MICROPHONEPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(WndGroupDynamic target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // This code must match the one passed to requestPermissions, including the one in
            // proceed().
            case REQUEST_MICROPHONEPERMISSION:
                // After a refusal, the rationale flag is read again, because a false value at this
                // point separates the two denial callbacks below.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.microphonePermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MICROPHONEPERMISSION)) {
                        target.microphonePermissionNeverDenied();// 用户点击了拒绝后并且选中“不再提醒”
                    } else {// 在权限框点了拒绝
                        target.microphonePermissionDenied();
                    }
                }
            default:
                break;
        }
    }

    private static final class MicrophonePermissionPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending request held by the tips UI does not keep a finished
         * screen alive. proceed and cancel do nothing once the screen is gone.
         */
        private final WeakReference<WndGroupDynamic> weakTarget;

        private MicrophonePermissionPermissionRequest(WndGroupDynamic target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            WndGroupDynamic target = this.weakTarget.get();
            if(target != null) {
            	target.requestPermissions(PERMISSION_MICROPHONEPERMISSION, REQUEST_MICROPHONEPERMISSION);
            }

        }

        public void cancel() {
            WndGroupDynamic target = this.weakTarget.get();
            if(target != null) {
                target.microphonePermissionDenied();
            }

        }
    }
}
