// Stand-in for the TedPermission library, which no registry serves: checks the permissions with
// ContextCompat.checkSelfPermission, asks an Activity context for the missing ones, then tells the
// listener which outcome holds, showing the denied message when some are still missing.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener is called within check(); the real library waits in its own activity for the user's
 * answer.
 */
public class TedPermission {

    private static final int REQUEST_CODE = 0x7ED;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            List<String> denied = findDenied();
            // A context that is not an Activity is never asked, so any missing permissions are
            // reported as denied.
            if (!denied.isEmpty() && context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        denied.toArray(new String[0]), REQUEST_CODE);
                // The request returns before the user answers, so this re-check usually finds the
                // same permissions missing.
                denied = findDenied();
            }
            if (listener == null)
                return;
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            if (deniedMessage != null && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context)
                        .setMessage(deniedMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
            listener.onPermissionDenied(denied);
        }

        private List<String> findDenied() {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED)
                    denied.add(permission);
            }
            return denied;
        }
    }
}
