/*
 * Requests one location fix from the best matching provider and hands it to a
 * SingleShotLocationProvider.LocationCallback as a GeoLoc, passing the caller's extra objects
 * through unchanged. Before asking, it checks that GPS is on and that fine or coarse location
 * permission is granted; when either check fails it reports providerDisabled and opens a dialog
 * that leads to the system location settings or this app's settings page. While the request is
 * pending addText gets a fetching message, and it gets an empty string once the fix arrives.
 */
package org.zalvelor.surveymanager.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.GeoLoc;

public class LocationHandler {

    public static void requestSingleUpdate(Context context,SingleShotLocationProvider.LocationCallback callback,Object... objects) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS must be on here, although the provider chosen below may be a different one.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            callback.providerDisabled();
            buildAlertMessageNoGps(context);
            return;
        }

        // Either permission is enough; the request goes ahead when at least one is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            callback.providerDisabled();
            openBaseAppSettings(context);
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        // Passing false lets getBestProvider pick a provider that is currently disabled.
        String provider=locationManager.getBestProvider( criteria, false );
        if(provider==null||provider.equals("")) {
            callback.providerDisabled();
            return;
        }
        callback.addText(context.getResources().getString(R.string.fetching_location),objects);
        // With a null Looper the fix is delivered on the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        locationManager.requestSingleUpdate(provider, location -> {
            callback.addText("",objects);
            callback.onNewLocationAvailable(new GeoLoc(location.getLatitude(), location.getLongitude()),objects);
        }, null);
    }


    /**
     * Non-cancelable dialog: Yes opens the system location settings, No just closes it.
     */
    private static void buildAlertMessageNoGps(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Material_Dialog_Alert);
        builder.setMessage(R.string.gps_off_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                )
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Explains the missing permission; the positive button opens this app's details page in system
     * settings, where permissions can be granted.
     */
    private static  void openBaseAppSettings(Context context) {
        new AlertDialog.Builder(context,android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(R.string.message_need_permission)
                .setMessage(R.string.message_permission)
                .setPositiveButton(R.string.title_go_to_setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK is needed when context is not an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("package:" + context.getPackageName());
                    intent.setData(uri);
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

}
