/*
 * Gets one location and delivers it to a LocationCallback as a GeoLoc, passing the caller's extra
 * objects through. The network location provider must be enabled, and then either a data
 * connection or an enabled GPS provider is needed. In both cases the most accurate cached fix
 * across enabled providers is delivered at once; when there is none, a listener is registered on
 * GPS and network and removes itself at the first fix. addText receives a fetching message while
 * waiting and an empty string when the fix arrives.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import org.zalvelor.surveymanager.model.GeoLoc;

/**
 * Provide the simple interface to get one location update
 */
public class SingleShotLocationProvider {


    /**
     * Also implemented for LocationHandler.requestSingleUpdate, which uses the same three calls.
     */
    public interface LocationCallback {
        /**
         * Called when no request can be made because a needed provider is off.
         */
        void providerDisabled();
        void onNewLocationAvailable(GeoLoc location,Object... objects);
        /**
         * Status text for display; objects are the same extras passed to requestSingleUpdate.
         */
        void addText(String text, Object... objects);
    }

    public static void requestSingleUpdate(Context context, LocationCallback callback, Object... objects) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Stays false when there is no LocationManager, which routes the call to the toast branch
        // and keeps the later branches from using it.
        boolean isNetworkEnabled = false;
        if (locationManager != null) {
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        // With network location off the user only sees a toast, and no callback method is called.
        if (!isNetworkEnabled) {
            Toast.makeText(context, "Enable Location Services", Toast.LENGTH_SHORT).show();
        } else if(AppUtil.isNetworkAvailable(context)){
                Location location=null;
                Criteria locationCriteria = new Criteria();
                for (String provider : locationManager.getProviders(true)) {
                    Location newLoc = locationManager.getLastKnownLocation(provider);
                    // A smaller accuracy value is a smaller error radius, so a 12 m fix replaces a
                    // 40 m one; a cached fix of any age is accepted.
                    if (newLoc != null && (location == null || newLoc.getAccuracy() < location.getAccuracy()))
                        location = newLoc;
                }
                if(location!=null)
                {
                    callback.onNewLocationAvailable(new GeoLoc(location.getLatitude(),location.getLongitude()),objects);
                }
                else {
                    // GPS must be enabled to start live updates, although the listener is also
                    // registered on the network provider.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        LocationListener newlocationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                callback.addText("",objects);
                                // Removing the listener at the first fix ends both the GPS and the
                                // network registration.
                                locationManager.removeUpdates(this);
                                GeoLoc loc = new GeoLoc(location.getLatitude(), location.getLongitude());
                                callback.onNewLocationAvailable(loc,objects);
                            }

                            @Override
                            public void onStatusChanged(String s, int i, Bundle bundle) {

                            }

                            @Override
                            public void onProviderEnabled(String s) {

                            }

                            @Override
                            public void onProviderDisabled(String s) {

                            }
                        };
                        callback.addText("Fetching your Location...",objects);
                        // Zero time and distance ask for every update; requestLocationUpdates
                        // without a Looper needs the calling thread to have one.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, newlocationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, newlocationListener);
                    }
                    else
                        callback.providerDisabled();
                }
        } else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location=null;
            Criteria locationCriteria = new Criteria();
            for (String provider : locationManager.getProviders(true)) {
                Location newLoc = locationManager.getLastKnownLocation(provider);
                if (newLoc != null && (location == null || newLoc.getAccuracy() < location.getAccuracy()))
                    location = newLoc;
            }
            if(location!=null)
            {
                callback.onNewLocationAvailable(new GeoLoc(location.getLatitude(),location.getLongitude()),objects);
            }
            else {
                // Already true, because the enclosing condition required GPS.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    LocationListener newlocationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            callback.addText("",objects);
                            locationManager.removeUpdates(this);
                            GeoLoc loc = new GeoLoc(location.getLatitude(), location.getLongitude());
                            callback.onNewLocationAvailable(loc,objects);
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {

                        }

                        @Override
                        public void onProviderDisabled(String s) {

                        }
                    };
                    callback.addText("Fetching your Location...",objects);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, newlocationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, newlocationListener);
                }
                else
                    callback.providerDisabled();
            }
        }else {
            // Enable Location Services
            callback.providerDisabled();
        }
    }
}
