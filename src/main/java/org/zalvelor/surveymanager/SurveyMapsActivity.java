/*
 * Shows survey areas on a Google Map before a form is opened, then passes the caller's form extras
 * on to the form screen. onCreate copies the intent extras into fields, parses the GEOLOCATIONS
 * JSON into parallel latitude, longitude and area arrays, works out their extremes, then asks for
 * the map. onMapReady draws a circle and a marker for each area. It adds any locally stored
 * answers that fall inside a circle to that area's response count, then animates the camera to fit
 * the areas. proceed reuses the fields saved in onCreate, so it relies on onCreate having run.
 */
package org.zalvelor.surveymanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.preference.AppPreference;

/**
 * The activity is its own map callback: getMapAsync in onCreate leads to onMapReady, which is
 * where mMap is first set. setMyLocation is only called from onMapReady, so mMap is non-null by
 * the time its permission listener uses it.
 */
public class SurveyMapsActivity extends BaseActivity implements OnMapReadyCallback {
    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * Form extras taken from the intent and passed on unchanged by proceed.
     */
    public String js_file,Survey_name,Q_id,SubQIDs;
    private String groupID,from,version;
    public Boolean Is_grouped;
    public Integer TotalQuestionsInMasterForm,TotalQuestionsFilledInMasterForm;
    /**
     * Intent extra key used both to read the form version and to forward it.
     */
    private String VERSION="version";
    private JSONObject geoLocations;
    private JSONArray area_details;
    private JSONArray latitudes,longitudes;
    /**
     * Extremes of the area centres in degrees. They stay 0 if parsing fails, and getMin and getMax
     * also return 0 for an empty array.
     */
    private double minlatitude,maxlatitude,minlongitude,maxlongitude;
    /**
     * Smallest and largest circle radius in metres. They pad the camera bounds on the south-west
     * and north-east corners.
     */
    private int minradius,maxradius;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_maps);
        ActionBar actionBar = getSupportActionBar();

        if(getSupportActionBar()!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        js_file = getIntent().getStringExtra("FORM");
        Survey_name = getIntent().getStringExtra("NAME");
        Q_id = getIntent().getStringExtra("QID");
        // getBooleanExtra and getIntExtra fall back to their defaults instead of null, so these
        // boxed fields are always set and proceed can unbox Is_grouped.
        Is_grouped = getIntent().getBooleanExtra("ISGROUPED",false);
        TotalQuestionsInMasterForm=getIntent().getIntExtra("TOTALQUESTIONSINMASTERFORM",0);
        TotalQuestionsFilledInMasterForm=getIntent().getIntExtra("TOTALQUESTIONSFILLEDINMASTERFORM",0);
        groupID=getIntent().getStringExtra("GROUPID");
        SubQIDs=getIntent().getStringExtra("SUBQIDS");
        from=getIntent().getStringExtra("FROM");
        version = getIntent().getStringExtra(VERSION);
        // The latitudes, longitudes and area_details arrays are read in parallel by index, so they
        // are expected to have the same length. If any key is missing, the fields after it stay
        // null or 0, and onMapReady then draws no area.
        try {
            geoLocations = new JSONObject(getIntent().getStringExtra("GEOLOCATIONS"));
            area_details=geoLocations.getJSONArray("area_details");
            latitudes=geoLocations.getJSONArray("latitudes");
            longitudes=geoLocations.getJSONArray("longitudes");
            minlatitude=getMin(latitudes);
            maxlatitude=getMax(latitudes);
            minlongitude=getMin(longitudes);
            maxlongitude=getMax(longitudes);
            minradius= getMinRadius(area_details);
            maxradius= getMaxRadius(area_details);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, after onCreate has stored every field it reads.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Asks for location permission before any area is drawn. The request does not block, so
        // drawing goes ahead without waiting for the answer.
        setMyLocation();
        // If any array is missing, nothing is drawn and the camera is not moved.
        if (area_details == null || latitudes == null || longitudes == null) return;

        // count comes from area_details alone. If latitudes or longitudes is shorter, getDouble
        // throws for the extra indexes and the catch below skips those areas.
        int i,count=area_details.length();
        // Locally stored answers, read once here but reparsed for each area. Expected shape: a
        // JSON object keyed by question id, each value an array of objects with latitude and
        // longitude.
        String mobileArray = AppPreference.getlist("geoResponses");

        for(i=0;i<count;i++){
            // A JSONException inside this try drops only the current area, and the loop moves on
            // to the next one.
            try {
                double latitude=latitudes.getDouble(i);
                double longitude=longitudes.getDouble(i);
                JSONObject areaDetail=area_details.getJSONObject(i);
                int radius=areaDetail.getInt("radius");
                // Count from the area data; stored answers that fall inside this circle are added
                // to it.
                int responses =areaDetail.getInt("responses");

                if (mobileArray != null) {
                    JSONObject jObject = new JSONObject(mobileArray);

                    // Only answers stored under this activity's question id are counted.
                    if (jObject.has(Q_id)) {
                        JSONArray jsonArray = jObject.getJSONArray(Q_id);

                        int answerIndex,answerCount=jsonArray.length();

                        for(answerIndex = 0;answerIndex<answerCount;answerIndex++) {
                            JSONObject jsonAnswer=jsonArray.getJSONObject(answerIndex);
                            float[] distance=new float[2];

                            // distanceBetween writes the distance in metres between the answer and
                            // the area centre into distance[0]; only that element is read.
                            Location.distanceBetween( jsonAnswer.getDouble("latitude"), jsonAnswer.getDouble("longitude"),
                                    latitude, longitude, distance);
                            // The comparison is strict, so an answer exactly on the edge is not
                            // counted. Example: with radius 500, an answer 499.9 m away adds 1,
                            // but one 500 m away does not.
                            if( distance[0] <  radius) {
                                Log.d("","INSIDE");
                                responses++;

                            } else {
                                Log.d("","OUTSIDE");

                            }
                        }

                    }
                }

                LatLng latLng=new LatLng(latitude,longitude);


                // The marker title is the localised label followed by the total. Example: if the
                // area data gives 5 and two stored answers fall inside, the title ends in ": 7".
                String text=String.format(Locale.getDefault(),"%1$s: %2$d",getString(R.string.total_responses),responses);
                mMap.addMarker(new MarkerOptions().position(latLng).title(text));

                // CircleOptions.radius is in metres, so the drawn circle matches the distance test
                // above.
                mMap.addCircle(new CircleOptions()
                        .center(new LatLng(latitude, longitude))
                        .radius(radius)
                        .strokeColor(Color.parseColor("#219653"))
                        .fillColor(Color.parseColor("#3B219653"))
                        .strokeWidth(STROKE_WIDTH));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // min and max are opposite corners of the box that holds all the area centres; they are
        // not area points themselves.
        LatLng min = new LatLng(minlatitude, minlongitude);
        LatLng max = new LatLng(maxlatitude, maxlongitude);

        /// 111319.9 meters = 1 degree latitude
        double latOffset = minradius * (1 / 111319.9);
        /// 111319.9 meters = 1 degree longitude * cosine of latitude
        double lngOffset = minradius * (1 / 111319.9) / Math.cos(min.latitude * (Math.PI / 180));
        // Both offsets are subtracted, so sw sits south-west of min and the bounds take in the
        // circles on the south and west edges.
        LatLng sw = new LatLng(min.latitude - latOffset, min.longitude - lngOffset);

        // The north-east corner is padded by the largest radius. Example: maxradius 500 at
        // latitude 60 gives a latOffset of about 0.00449 degrees. Because cos 60 is 0.5, lngOffset
        // comes to about 0.00898 degrees.
        latOffset = maxradius * (1 / 111319.9);
        lngOffset = maxradius * (1 / 111319.9) / Math.cos(max.latitude * (Math.PI / 180));
        LatLng ne = new LatLng(max.latitude + latOffset, max.longitude + lngOffset);

        // With non-negative radii, sw and ne already span min and max, so including those two as
        // well does not widen the bounds.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        builder.include(max);
        builder.include(ne);
        builder.include(min);
        builder.include(sw);

        LatLngBounds bounds = builder.build();

        // 200 px padding from the edges of the map
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels,200);
        // This four-argument newLatLngBounds takes an explicit width and height, here the full
        // screen size in pixels. It therefore does not need the map view to have been laid out
        // yet.
        mMap.animateCamera(cu);

    }
    /**
     * Starting guess in degrees for each side searched in boundsWithCenterAndLatLngDistance.
     */
    static final private double ASSUMED_INIT_LATLNG_DIFF = 1.0;
    /**
     * Allowed relative error of the searched distance. Example: 0.01 allows 10 m of error on a
     * 1000 m half-width.
     */
    static final private float ACCURACY = 0.01f;
    /**
     * Outline width given to strokeWidth for each circle in onMapReady.
     */
    static final private int STROKE_WIDTH = 10;

    /**
     * Returns bounds around center whose full width and height are roughly the given distances in
     * metres. Each side is found by searching for the degree offset whose distanceBetween result
     * lies within ACCURACY of half the distance. The guess doubles while it is too short. Once it
     * has overshot, a guess that is too long steps halfway back toward the last short one, and a
     * guess that is too short steps half its gap beyond itself. Example: for 2000 m wide at the
     * equator, 1 degree drops to about 0.0078 degrees, then settles near 0.00903 (about 1006 m).
     */
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center,
                                                                 float latDistanceInMeters,
                                                                 float lngDistanceInMeters) {
        // The distances become half-widths, measured from the centre to each edge.
        latDistanceInMeters /= 2;
        lngDistanceInMeters /= 2;
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // One-element output array; distanceBetween writes the distance in metres into index 0.
        float[] distance = new float[1];
        {
            boolean foundMax = false;
            double foundMinLngDiff = 0;
            double assumedLngDiff = ASSUMED_INIT_LATLNG_DIFF;
            do {
                Location.distanceBetween(center.latitude, center.longitude,
                        center.latitude, center.longitude + assumedLngDiff, distance);

                float distanceDiff = distance[0] - lngDistanceInMeters;
                if (distanceDiff < 0) {
                    // Until the first overshoot, the offset keeps doubling and the short value is
                    // kept as the lower end.
                    if (!foundMax) {
                        foundMinLngDiff = assumedLngDiff;
                        assumedLngDiff *= 2;
                    } else {
                        double tmp = assumedLngDiff;
                        assumedLngDiff += (assumedLngDiff - foundMinLngDiff) / 2;
                        foundMinLngDiff = tmp;
                    }
                } else {
                    // Too long: step back halfway toward the last offset that was too short.
                    assumedLngDiff -= (assumedLngDiff - foundMinLngDiff) / 2;
                    foundMax = true;
                }
            } while (Math.abs(
                    distance[0] - lngDistanceInMeters) > lngDistanceInMeters * ACCURACY);
            LatLng eastLngFromCenter = new LatLng(center.latitude, center.longitude + assumedLngDiff);
            builder.include(eastLngFromCenter);
            // West reuses the east offset, so the bounds are symmetric in longitude.
            LatLng westLngFromCenter = new LatLng(center.latitude, center.longitude - assumedLngDiff);
            builder.include(westLngFromCenter);
        }

        {
            boolean found = false;
            double foundMinLatDiff = 0;
            double assumedLatDiff = ASSUMED_INIT_LATLNG_DIFF;
            do {
                Location.distanceBetween(center.latitude, center.longitude,
                        center.latitude + assumedLatDiff, center.longitude, distance);
                float distanceDiff = distance[0] - latDistanceInMeters;
                if (distanceDiff < 0) {
                    if (!found) {
                        foundMinLatDiff = assumedLatDiff;
                        assumedLatDiff *= 2;
                    } else {
                        double tmp = assumedLatDiff;
                        assumedLatDiff += (assumedLatDiff - foundMinLatDiff) / 2;
                        foundMinLatDiff = tmp;
                    }
                } else {
                    assumedLatDiff -= (assumedLatDiff - foundMinLatDiff) / 2;
                    found = true;
                }
            } while (Math.abs(distance[0] - latDistanceInMeters) >
                    latDistanceInMeters * ACCURACY);
            LatLng northernLatFromCenter =
                    new LatLng(center.latitude + assumedLatDiff, center.longitude);
            builder.include(northernLatFromCenter);
        }

        {
            boolean found = false;
            double foundMinLatDiff = 0;
            double assumedLatDiff = ASSUMED_INIT_LATLNG_DIFF;
            do {
                // The southern side is searched separately from the northern one, because the same
                // degree offset need not give the same distance north and south of the centre.
                Location.distanceBetween(center.latitude, center.longitude,
                        center.latitude - assumedLatDiff, center.longitude, distance);
                float distanceDiff = distance[0] - latDistanceInMeters;
                if (distanceDiff < 0) {
                    if (!found) {
                        foundMinLatDiff = assumedLatDiff;
                        assumedLatDiff *= 2;
                    } else {
                        double tmp = assumedLatDiff;
                        assumedLatDiff += (assumedLatDiff - foundMinLatDiff) / 2;
                        foundMinLatDiff = tmp;
                    }
                } else {
                    assumedLatDiff -= (assumedLatDiff - foundMinLatDiff) / 2;
                    found = true;
                }
            } while (Math.abs(distance[0] - latDistanceInMeters) >
                    latDistanceInMeters * ACCURACY);
            LatLng southernLatFromCenter =
                    new LatLng(center.latitude - assumedLatDiff, center.longitude);
            builder.include(southernLatFromCenter);
        }


        return builder.build();
    }

    /**
     * Arithmetic mean of the points' coordinates. Example: (10,20) and (12,24) give (11,22). An
     * empty list gives 0/0, which is NaN for both values.
     */
    private LatLng computeCentroid(List<LatLng> points) {
        double latitude=0,longitude=0;
        int n=points.size();
        for (LatLng point : points) {
            latitude += point.latitude;
            longitude += point.longitude;
        }
        return new LatLng(latitude/n, longitude/n);
    }

    /**
     * Requests coarse and fine location through TedPermission and turns on the map's my-location
     * layer if they are granted. On denial the listener does nothing, and the library shows msg.
     */
    void setMyLocation() { // Set up permission listener
        String msg= getResources().getString(R.string.permission_denied_message);
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // The check is repeated here because setMyLocationEnabled needs a location
                // permission. If either one is granted, the layer is enabled.
                if (ActivityCompat.checkSelfPermission(SurveyMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SurveyMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        }; TedPermission.with(this) .setPermissionListener(permissionListener)
                .setDeniedMessage(msg) .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).check();
    } @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes this screen, but the call still falls through to super, and super's result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans from element 0 for the largest number. An empty array, or an element that is not a
     * number, throws a JSONException that is caught. An empty array gives 0; a bad element stops
     * the scan and returns the largest value found before it.
     */
    public static double getMax(JSONArray array){

        double max = 0.0f;
        try {
            max=array.getDouble(0);
            for(int i=1;i<array.length();i++){
                if(array.getDouble(i)>max){
                    max=array.getDouble(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return max;
    }
    /**
     * Same as getMax but for the smallest value, with the same fallback of 0 for an empty array.
     */
    public static double getMin(JSONArray array){

        double min = 0.0f;
        try {
            min=array.getDouble(0);
            for(int i=1;i<array.length();i++){
                if(array.getDouble(i)<min){
                    min=array.getDouble(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return min;
    }
    /**
     * Largest "radius" integer among the objects in array. Gives 0 for an empty array, or the
     * largest found so far if an element has no usable radius.
     */
    public static int getMaxRadius(JSONArray array){

        int maxRadius = 0;
        try {
            maxRadius=array.getJSONObject(0).getInt("radius");
            for(int i=1;i<array.length();i++){
                if(array.getJSONObject(i).getInt("radius")>maxRadius){
                    maxRadius=array.getJSONObject(i).getInt("radius");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return maxRadius;
    }
    /**
     * Smallest "radius" integer, with the same fallbacks as getMaxRadius.
     */
    public static int getMinRadius(JSONArray array){

        int minRadius = 0;
        try {
            minRadius=array.getJSONObject(0).getInt("radius");
            for(int i=1;i<array.length();i++){
                if(array.getJSONObject(i).getInt("radius")<minRadius){
                    minRadius=array.getJSONObject(i).getInt("radius");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return minRadius;
    }
    /**
     * Opens the form screen with the extras received in onCreate; the View argument is not read.
     */
    public void proceed(View view) {
        // Is_grouped auto-unboxes here. It was set from getBooleanExtra, so it is non-null once
        // onCreate has run.
        if(Is_grouped){
            Intent intent= new Intent(this,GroupedFormActivity.class);
            // CLEAR_TOP: if a GroupedFormActivity is already in the task, the activities above it,
            // this one included, are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FORM",js_file);
            intent.putExtra("NAME",Survey_name);
            // The survey name is sent under both NAME and MASTER_FORM_NAME.
            intent.putExtra("MASTER_FORM_NAME",Survey_name);
            intent.putExtra("QID",Q_id);
            intent.putExtra("ISGROUPED",Is_grouped);
            intent.putExtra("GROUPID",groupID);
            intent.putExtra("TOTALQUESTIONSINMASTERFORM",TotalQuestionsInMasterForm);
            intent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM",TotalQuestionsFilledInMasterForm);
            intent.putExtra("SUBQIDS",SubQIDs);
            intent.putExtra("FROM",from);
            intent.putExtra(VERSION,version);
            startActivity(intent);
        }
        else {
            // The ungrouped path forwards only the form, name, question id, grouping flag and
            // version. It sets no flags, so this screen stays in the back stack.
            Intent intent= new Intent(this,FormActivity.class);
            intent.putExtra("FORM",js_file);
            intent.putExtra("NAME",Survey_name);
            intent.putExtra("QID",Q_id);
            intent.putExtra("ISGROUPED",Is_grouped);
            intent.putExtra(VERSION,version);
            startActivity(intent);
        }
    }
}
