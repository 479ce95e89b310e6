/*
 * Routes the activity's two camera captures through the runtime permission check before the
 * capture method is called. Each WithCheck method runs the capture at once when CAMERA is held,
 * shows the rationale dialog with a pending request object when the system asks for one, and
 * otherwise asks the system directly. onRequestPermissionsResult then uses the request code to
 * pick which capture to run after a grant, or which denial handler to call. Image and video need
 * the same permission and differ only in request code and in the method called at the end.
 */
package com.norvetra.util.imageselect;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SelectPhotoActivityPermissionsDispatcher {
    /**
     * Codes 4 and 5 only have to be distinct; they decide between photo and video when the grant
     * result arrives.
     */
    private static final int REQUEST_REQUESTPERMISSIONIMAGE = 4;

    private static final String[] PERMISSION_REQUESTPERMISSIONIMAGE = new String[] {"android.permission.CAMERA"};

    private static final int REQUEST_REQUESTPERMISSIONVIDEO = 5;

    private static final String[] PERMISSION_REQUESTPERMISSIONVIDEO = new String[] {"android.permission.CAMERA"};

    private SelectPhotoActivityPermissionsDispatcher() {
    }

    static void requestPermissionImageWithCheck(SelectPhotoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSIONIMAGE)) {
            target.requestPermissionImage();
        } else {
            // When the system says a rationale is due, the activity's dialog decides whether the
            // request goes ahead.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSIONIMAGE)) {
                target.checkCameraPermissionTips(new RequestPermissionImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSIONIMAGE, REQUEST_REQUESTPERMISSIONIMAGE);
            }
        }
    }

    static void requestPermissionVideoWithCheck(SelectPhotoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSIONVIDEO)) {
            target.requestPermissionVideo();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSIONVIDEO)) {
                target.checkCameraPermissionTips(new RequestPermissionVideoPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSIONVIDEO, REQUEST_REQUESTPERMISSIONVIDEO);
            }
        }
    }

    static void onRequestPermissionsResult(SelectPhotoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTPERMISSIONIMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestPermissionImage();
                } else {
                    // A denial with no rationale due is sent to the never-ask handler; any other
                    // denial goes to the plain denied handler.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSIONIMAGE)) {
                        target.checkCameraPermissionNeverDenied();
                    } else {
                        target.checkCameraPermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTPERMISSIONVIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestPermissionVideo();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSIONVIDEO)) {
                        target.checkCameraPermissionNeverDenied();
                    } else {
                        target.checkCameraPermissionDenied();
                    }
                }
                break;
            // Request codes from other permission requests are ignored here.
            default:
                break;
        }
    }

    private static final class RequestPermissionVideoPermissionRequest implements PermissionRequest {
        /**
         * Holds the activity weakly so a pending request does not keep a destroyed activity alive;
         * if the activity has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<SelectPhotoActivity> weakTarget;

        private RequestPermissionVideoPermissionRequest(SelectPhotoActivity target) {
            this.weakTarget = new WeakReference<SelectPhotoActivity>(target);
        }

        @Override
        public void proceed() {
            SelectPhotoActivity target = weakTarget.get();
            if (target == null) return;
            // Asks the system again with the video code, so a grant leads to
            // requestPermissionVideo.
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSIONVIDEO, REQUEST_REQUESTPERMISSIONVIDEO);
        }

        @Override
        public void cancel() {
            SelectPhotoActivity target = weakTarget.get();
            if (target == null) return;
            // Dismissing the rationale counts as a plain denial.
            target.checkCameraPermissionDenied();
        }
    }

    private static final class RequestPermissionImagePermissionRequest implements PermissionRequest {
        private final WeakReference<SelectPhotoActivity> weakTarget;

        private RequestPermissionImagePermissionRequest(SelectPhotoActivity target) {
            this.weakTarget = new WeakReference<SelectPhotoActivity>(target);
        }

        @Override
        public void proceed() {
            SelectPhotoActivity target = weakTarget.get();
            if (target == null) return;
            // Same as the video request but with the image code, so a grant leads to
            // requestPermissionImage.
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSIONIMAGE, REQUEST_REQUESTPERMISSIONIMAGE);
        }

        @Override
        public void cancel() {
            SelectPhotoActivity target = weakTarget.get();
            if (target == null) return;
            target.checkCameraPermissionDenied();
        }
    }
}
