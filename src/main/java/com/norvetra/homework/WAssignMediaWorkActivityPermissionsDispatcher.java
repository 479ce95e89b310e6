/*
 * Runs the activity's microphone permission flow. If permission is already held,
 * microphonePermission runs at once; otherwise the rationale dialog shows or the system prompt
 * opens. The result callback then picks the granted, never-ask or denied handler, and request code
 * 11 links the prompt to that callback.
 */
package com.norvetra.homework;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WAssignMediaWorkActivityPermissionsDispatcher {
  private static final int REQUEST_MICROPHONEPERMISSION = 11;

  private static final String[] PERMISSION_MICROPHONEPERMISSION = new String[] {"android.permission.RECORD_AUDIO"};

  private WAssignMediaWorkActivityPermissionsDispatcher() {
  }

  static void microphonePermissionWithCheck(WAssignMediaWorkActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MICROPHONEPERMISSION)) {
      target.microphonePermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MICROPHONEPERMISSION)) {
        target.microphonePermissionTips(new MicrophonePermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_MICROPHONEPERMISSION, REQUEST_MICROPHONEPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(WAssignMediaWorkActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_MICROPHONEPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.microphonePermission();
        } else {
          // After a refusal, a missing rationale flag means the system will not prompt again, so
          // the never-ask handler runs; otherwise the plain denial handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MICROPHONEPERMISSION)) {
            target.microphonePermissionNeverDenied();
          } else {
            target.microphonePermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Given to the rationale dialog. It holds the activity weakly, so a pending dialog does not keep
   * it alive, and both methods do nothing once it is gone.
   */
  private static final class MicrophonePermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<WAssignMediaWorkActivity> weakTarget;

    private MicrophonePermissionPermissionRequest(WAssignMediaWorkActivity target) {
      this.weakTarget = new WeakReference<WAssignMediaWorkActivity>(target);
    }

    @Override
    public void proceed() {
      WAssignMediaWorkActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_MICROPHONEPERMISSION, REQUEST_MICROPHONEPERMISSION);
    }

    @Override
    public void cancel() {
      WAssignMediaWorkActivity target = weakTarget.get();
      if (target == null) return;
      target.microphonePermissionDenied();
    }
  }
}
