/*
 * Routes two runtime-permission checks for WebFragment: recording audio before starting an
 * evaluation, and fine location before checkLocation. Each WithCheck method runs the action at
 * once if the permission is already held. Otherwise it either asks the fragment to show a
 * rationale, handing it a request object whose proceed or cancel continues the flow, or asks the
 * system directly. The fragment must forward its permission results to onRequestPermissionsResult,
 * which uses the request code to pick the branch. The evaluation arguments survive the round trip
 * in the static PENDING_STARTEVALUATINGJS, which is cleared after each evaluation result.
 */
package com.norvetra;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WebFragmentPermissionsDispatcher {
    /**
     * These request codes tell the two permission results apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_STARTEVALUATINGJS = 0;

    private static final String[] PERMISSION_STARTEVALUATINGJS = new String[]{"android.permission.RECORD_AUDIO"};

    private static final int REQUEST_CHECKLOCATION = 1;

    private static final String[] PERMISSION_CHECKLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Holds the evaluation arguments between the permission request and its result. Because this
     * is shared static state, a second request made before the result arrives replaces the first.
     */
    private static GrantableRequest PENDING_STARTEVALUATINGJS;

    private WebFragmentPermissionsDispatcher() {
    }

    static void startEvaluatingJSWithCheck(WebFragment target, String word, String category, String uploadAudioUrl, String callback) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTEVALUATINGJS)) {
            target.startEvaluatingJS(word, category, uploadAudioUrl, callback);
        } else {
            // Stored before either branch, so both the rationale path and the direct request can
            // later call grant on it.
            PENDING_STARTEVALUATINGJS = new StartEvaluatingJSPermissionRequest(target, word, category, uploadAudioUrl, callback);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTEVALUATINGJS)) {
                target.requestEvaluatingTips(PENDING_STARTEVALUATINGJS);
            } else {
                target.requestPermissions(PERMISSION_STARTEVALUATINGJS, REQUEST_STARTEVALUATINGJS);
            }

        }
    }

    static void checkLocationWithCheck(WebFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKLOCATION)) {
            target.checkLocation();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKLOCATION)) {
                target.checkLocationTips(new CheckLocationPermissionRequest(target));
            } else {
                // Location carries no arguments, so no pending request is kept and a grant just
                // calls checkLocation again.
                target.requestPermissions(PERMISSION_CHECKLOCATION, REQUEST_CHECKLOCATION);
            }

        }
    }

    static void onRequestPermissionsResult(WebFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTEVALUATINGJS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_STARTEVALUATINGJS != null) {
                        PENDING_STARTEVALUATINGJS.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTEVALUATINGJS)) {
                    target.requestEvaluatingAgain();
                } else {
                    target.requestEvaluatingDenied();
                }
                // Cleared on every outcome, so a stale request cannot start an evaluation later.
                PENDING_STARTEVALUATINGJS = null;
                break;
            case REQUEST_CHECKLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKLOCATION)) {
                    target.checkLocationNeverDenied();
                } else {
                    target.checkLocationDenied();
                }
                // Request codes other than these two are ignored.
                return;
        }
    }

    private static final class CheckLocationPermissionRequest implements PermissionRequest {
        /**
         * A weak reference keeps a pending request from holding a destroyed fragment in memory;
         * each method does nothing once the fragment has been collected.
         */
        private final WeakReference<WebFragment> weakTarget;

        private CheckLocationPermissionRequest(WebFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            WebFragment target = this.weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_CHECKLOCATION, REQUEST_CHECKLOCATION);
            }

        }

        @Override
        public void cancel() {
            WebFragment target = this.weakTarget.get();
            if (target != null) {
                target.checkLocationDenied();
            }

        }
    }

    /**
     * Carries the evaluation arguments so that grant can replay startEvaluatingJS with the
     * original values once audio permission arrives.
     */
    private static final class StartEvaluatingJSPermissionRequest implements GrantableRequest {
        private final WeakReference<WebFragment> weakTarget;
        private final String word;
        private final String category;
        private final String uploadAudioUrl;
        private final String callback;

        private StartEvaluatingJSPermissionRequest(WebFragment target, String word, String category, String uploadAudioUrl, String callback) {
            this.weakTarget = new WeakReference<>(target);
            this.word = word;
            this.category = category;
            this.uploadAudioUrl = uploadAudioUrl;
            this.callback = callback;
        }

        @Override
        public void proceed() {
            WebFragment target = this.weakTarget.get();
            if (target != null) {
                // Proceeding from the rationale issues the system request, whose result comes back
                // through onRequestPermissionsResult with this same request code.
                target.requestPermissions(PERMISSION_STARTEVALUATINGJS, REQUEST_STARTEVALUATINGJS);

            }
        }

        @Override
        public void cancel() {
            WebFragment target = this.weakTarget.get();
            if (target != null) {
                target.requestEvaluatingDenied();
            }
        }

        @Override
        public void grant() {
            WebFragment target = this.weakTarget.get();
            if (target != null) {
                target.startEvaluatingJS(this.word, this.category, this.uploadAudioUrl, this.callback);
            }
        }
    }
}
