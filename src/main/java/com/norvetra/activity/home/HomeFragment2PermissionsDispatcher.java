/*
 * Gates the home fragment's scanner action behind the camera permission. If the permission is
 * held, the action runs at once. If the system asks for a rationale, the fragment's rationale
 * dialog is shown first with a pending request. Otherwise the system prompt is shown directly. The
 * result callback maps a grant to the action, and a denial to either the never-ask or the plain
 * denial dialog.
 */
package com.norvetra.activity.home;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeFragment2PermissionsDispatcher {
  /**
   * The code passed to requestPermissions. onRequestPermissionsResult acts only on this value and
   * ignores any other.
   */
  private static final int REQUEST_REQUESTCAMERAPERMISSION = 6;

  private static final String[] PERMISSION_REQUESTCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

  private HomeFragment2PermissionsDispatcher() {
  }

  static void requestCameraPermissionWithCheck(HomeFragment2 target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTCAMERAPERMISSION)) {
      target.requestCameraPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
        target.requestCameraTips(new RequestCameraPermissionPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(HomeFragment2 target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTCAMERAPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestCameraPermission();
        } else {
          // After a denial, a rationale flag that is now false means the user chose not to be
          // asked again, so only settings can grant the permission. A true flag means a plain
          // denial.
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
  }

  private static final class RequestCameraPermissionPermissionRequest implements PermissionRequest {
    /**
     * The dialog may hold this request after the fragment is gone. The weak reference avoids
     * keeping the fragment alive, and proceed and cancel do nothing once it has been collected.
     */
    private final WeakReference<HomeFragment2> weakTarget;

    private RequestCameraPermissionPermissionRequest(HomeFragment2 target) {
      this.weakTarget = new WeakReference<HomeFragment2>(target);
    }

    @Override
    public void proceed() {
      HomeFragment2 target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
    }

    @Override
    public void cancel() {
      HomeFragment2 target = weakTarget.get();
      if (target == null) return;
      target.requestCameraDenied();
    }
  }
}
