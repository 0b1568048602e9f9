/*
 * getLocation must run first, because it stores the Listener that every later callback uses and
 * registers this object with the LocationManager. The cached-fix lookup uses the best provider for
 * fine accuracy and low power, while live updates go to the network and GPS providers directly. A
 * delivered fix or a disabled provider unregisters this object, so further updates stop; cancel
 * does the same from outside.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Delivers a location through Listener. It uses a recent cached fix when one exists, and otherwise
 * registers for live updates until the first one arrives, or reports that both providers are off.
 */
public class LocationHelperV2 implements LocationListener {
    /**
     * Minimum time between network updates; GPS is registered with 0, so it has no minimum.
     */
    private static final int TIME_INTERVAL = 100; // # milliseconds
    private static final int DISTANCE_INTERVAL = 1; // # in meters
    /**
     * 1000 * 60 * 2 = 120000 ms.
     */
    private static final long LAST_KNOWN_LOCATION_TIMEOUT = 1000 * 60 * 2; // # 2 minutes
    private Listener callback;
    private Context context;
    private LocationManager locationManager;
    private String mprovider;

    public LocationHelperV2(Context context)
    {
        this.context=context;
        locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    }
    public void getLocation(Listener callback)
    {
        this.callback=callback;
        if(this.locationManager != null)
        {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // Passing false allows a disabled provider, so a cached fix can still be found after
            // that provider is switched off.
            mprovider = this.locationManager.getBestProvider(criteria, false);
            if (mprovider != null && !mprovider.equals("")) {
                Location location = this.locationManager.getLastKnownLocation(mprovider);
                // Accept the last known location only if it is at most 2 minutes old.
                if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - LAST_KNOWN_LOCATION_TIMEOUT) {
                    this.callback.onLocationFound(location);
                } else {
                    if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_INTERVAL, DISTANCE_INTERVAL, this);

                    if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, DISTANCE_INTERVAL, this);

                    // With both providers off no listener was registered, so this is the caller's
                    // only signal.
                    if (!this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            && !this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        this.callback.onLocationProviderDisabled();
                }


            }
            else
                this.callback.onLocationError();
        }
        else
            callback.onLocationError();
    }
   /**
    * Unregisters this object; callable whether or not a request is still pending.
    */
   public void cancel()
   {
       this.locationManager.removeUpdates(this);
   }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Unregistering before delivery keeps a second fix from the other provider from
            // reaching the callback.
            this.locationManager.removeUpdates(this);
            this.callback.onLocationFound(location);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Exceptions thrown by the Listener's own onLocationFound are caught here as well and
            // turned into onLocationError.
            if(this.callback!=null)
                this.callback.onLocationError();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Disabling either registered provider ends the whole request, even if the other could
        // still deliver a fix.
        this.locationManager.removeUpdates(this);
        this.callback.onLocationProviderDisabled();
    }

    @Override
    public void onProviderEnabled(String provider) {
        //Implement if required
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //Implement if required
    }

    //Interface for callback object
    public interface Listener {
        public void onLocationFound(Location location);
        public void onLocationError();
        public void onLocationProviderDisabled();
    }
}
