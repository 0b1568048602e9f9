/*
 * Every screen extends this base. It routes each screen's context through LocaleHelper, owns two
 * independent loaders for a general progress dialog and a sync dialog, and runs runtime permission
 * requests. A request holds the caller's PermissionCallBack only while the system dialog is
 * pending; onRequestPermissionsResult hands it one combined verdict and then forgets it. The show
 * and hide helpers post to the UI thread, so any thread may call them.
 */
package org.zalvelor.surveymanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.interfaces.PermissionCallBack;
import org.zalvelor.surveymanager.utils.Loader;

/**
 * Base of the app's screens: the chosen language, the progress and sync dialogs, and runtime
 * permission requests that report back through a PermissionCallBack.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * There are two loaders, so hiding the progress dialog never closes a sync dialog shown at the
     * same time, and the reverse.
     */
    private final Loader progressLoader = new Loader();
    private final Loader syncLoader = new Loader();
    private PermissionCallBack permissionCallBack;

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so every string and layout of the screen resolves through the
        // context that LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    public void showProgressDialog() {
        runOnUiThread(() -> progressLoader.showProgressDialog(this, "Please wait..."));
    }

    /**
     * May be called from a background thread.
     */
    public void hideProgressDialog() {
        runOnUiThread(progressLoader::hideProgressDialog);
    }

    public void showSyncDialog() {
        runOnUiThread(() -> syncLoader.showProgressDialog(this, "Syncing surveys..."));
    }

    public void hideSyncDialog() {
        runOnUiThread(syncLoader::hideProgressDialog);
    }

    public void requestReadWritePermission(PermissionCallBack callBack) {
        requestPermissions(callBack, AppConstant.PERMISSION_REQ_CODE.READ_WRITE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCameraWritePermission(PermissionCallBack callBack) {
        requestPermissions(callBack, AppConstant.PERMISSION_REQ_CODE.CAMERA,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestLocationPermission(PermissionCallBack callBack) {
        requestPermissions(callBack, AppConstant.PERMISSION_REQ_CODE.LOCATION_MANAGER,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * If any listed permission is missing, the whole set is requested at once under requestCode.
     * Only when all are already granted is the callback called at once, synchronously, with true;
     * an empty list also ends in true.
     */
    protected void requestPermissions(PermissionCallBack callBack, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Only one callback is held. A second request made before the first is answered
                // replaces it, so the first caller is never called back.
                permissionCallBack = callBack;
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        callBack.permissionGranted(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallBack == null) {
            return;
        }
        // An empty result array, which Android delivers when the request is cancelled, counts as
        // denied. Otherwise every entry must be granted; for example, {GRANTED, DENIED} gives
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallBack callBack = permissionCallBack;
        // The field is cleared before the call, so the callback can start a new request without
        // that request's callback being wiped afterwards.
        permissionCallBack = null;
        callBack.permissionGranted(granted);
    }
}
