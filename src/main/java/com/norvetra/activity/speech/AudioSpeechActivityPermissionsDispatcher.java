/*
 * Routes the RECORD_AUDIO runtime-permission flow for AudioSpeechActivity.
 * requestPermissionNeedsWithCheck calls the activity's granted callback at once, shows its
 * rationale through a PermissionRequest, or asks the system directly. onRequestPermissionsResult
 * later maps the answer for this request code to the granted, denied or never-ask-again callback.
 * The nested request holds the activity only weakly, so a pending rationale does not keep a
 * destroyed activity reachable.
 */
package com.norvetra.activity.speech;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AudioSpeechActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; every other code falls to the default
   * branch and is ignored.
   */
  private static final int REQUEST_REQUESTPERMISSIONNEEDS = 8;

  private static final String[] PERMISSION_REQUESTPERMISSIONNEEDS = new String[]{"android.permission.RECORD_AUDIO"};


  private AudioSpeechActivityPermissionsDispatcher() {
  }

  static void requestPermissionNeedsWithCheck(AudioSpeechActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSIONNEEDS)) {
      target.requestPermissionNeeds();
    } else {
      // The rationale is shown when the system reports an earlier refusal without "never ask
      // again".
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSIONNEEDS)) {
        target.requestPermissionTips(new RequestPermissionNeedsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSIONNEEDS, REQUEST_REQUESTPERMISSIONNEEDS);
      }
    }
  }

  static void onRequestPermissionsResult(AudioSpeechActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTPERMISSIONNEEDS:
      // Granted only if verifyPermissions accepts grantResults; then the same callback runs as for
      // an existing grant.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestPermissionNeeds();
      } else {
        // After a refusal, the absence of a rationale is taken as "never ask again"; otherwise the
        // plain denial callback runs.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSIONNEEDS)) {
          target.requestPermissionNever();
        } else {
          target.requestPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class RequestPermissionNeedsPermissionRequest implements PermissionRequest {
    private final WeakReference<AudioSpeechActivity> weakTarget;

    private RequestPermissionNeedsPermissionRequest(AudioSpeechActivity target) {
      this.weakTarget = new WeakReference<AudioSpeechActivity>(target);
    }

    @Override
    public void proceed() {
      AudioSpeechActivity target = weakTarget.get();
      // If the activity has already been collected, proceed does nothing.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSIONNEEDS, REQUEST_REQUESTPERMISSIONNEEDS);
    }

    @Override
    public void cancel() {
      AudioSpeechActivity target = weakTarget.get();
      if (target == null) return;
      target.requestPermissionDenied();
    }
  }
}
