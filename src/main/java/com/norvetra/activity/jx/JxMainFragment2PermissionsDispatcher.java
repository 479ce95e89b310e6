/*
 * Handles the fragment's camera permission flow. If the permission is already held, the scanner
 * opens at once; if a rationale should be shown, the fragment gets a request object to proceed or
 * cancel; otherwise the system is asked directly. The system's answer comes back through
 * onRequestPermissionsResult, which opens the scanner on grant, or on denial picks the never-ask
 * or denied handler by whether a rationale would still be shown.
 */
package com.norvetra.activity.jx;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class JxMainFragment2PermissionsDispatcher {
  /**
   * Request code 9 identifies this request in onRequestPermissionsResult; other codes are ignored
   * there.
   */
  private static final int REQUEST_REQUESTCAMERAPERMISSION = 9;

  private static final String[] PERMISSION_REQUESTCAMERAPERMISSION = new String[] {"android.permission.CAMERA"};

  private JxMainFragment2PermissionsDispatcher() {
  }

  static void requestCameraPermissionWithCheck(JxMainFragment2 target) {
    // BEGIN generated code
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTCAMERAPERMISSION)) {
      target.requestCameraPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
        target.requestCameraTips(new RequestCameraPermissionPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
      }
    }
    // END generated code
  }

  static void onRequestPermissionsResult(JxMainFragment2 target, int requestCode, int[] grantResults) {
    // BEGIN generated code
    switch (requestCode) {
      case REQUEST_REQUESTCAMERAPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestCameraPermission();
      } else {
        // After a denial with no rationale to show, the user has blocked further prompts, so the
        // never-ask handler runs.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
          target.requestCameraNever();
        } else {
          target.requestCameraDenied();
        }
      }
      break;
      default:
      break;
    }
    // END generated code
  }

  private static final class RequestCameraPermissionPermissionRequest implements PermissionRequest {
    /**
     * Weak so a pending rationale dialog does not keep the fragment alive; if the fragment is
     * gone, proceed and cancel do nothing.
     */
    private final WeakReference<JxMainFragment2> weakTarget;

    private RequestCameraPermissionPermissionRequest(JxMainFragment2 target) {
      this.weakTarget = new WeakReference<JxMainFragment2>(target);
    }

    @Override
    public void proceed() {
      JxMainFragment2 target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
    }

    @Override
    public void cancel() {
      JxMainFragment2 target = weakTarget.get();
      if (target == null) return;
      target.requestCameraDenied();
    }
  }
}
