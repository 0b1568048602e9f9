/*
 * Lets the user pick a point on a Google map and returns it through the callback given to
 * setCallback. Starting coordinates come from the "latitude" and "longitude" arguments, where -1.0
 * means not given. A marker follows the camera centre as the map moves, and Done reports that
 * marker's position. The compass button runs a one-shot location request through LocationHandler.
 * While it runs, the searchInProgress LiveData toggles the compass, spinner and Done button. A
 * user gesture on the map turns zoom off, and zoom comes back once a search has finished.
 */
package org.zalvelor.surveymanager.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.GeoLoc;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.LocationHandler;
import org.zalvelor.surveymanager.utils.SingleShotLocationProvider;

public class MapVerifyDialog extends DialogFragment implements OnMapReadyCallback {
    private GoogleMap mMap;

    /**
     * -1.0 is the marker-free default; onMapReady places a marker only when both values differ
     * from it.
     */
    private double latitude = -1.0, longitude = -1.0;

    private static final int visible = View.VISIBLE, gone = View.GONE;

    private SingleShotLocationProvider.LocationCallback locationCallback;
    /**
     * The single selection marker. It is removed and re-added whenever a new position is set, and
     * it is moved to the camera target on every camera move.
     */
    private Marker markerLocation;
    private MapView mMapView;

    private ImageView btn_compass;

    /**
     * Drives the search UI: true shows the spinner and selected compass, and hides Done; false
     * reverses this and re-enables zoom.
     */
    MutableLiveData<Boolean> searchInProgress = new MutableLiveData<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MapVerifyScreenDialogStyle);

        if (getArguments() != null) {
            latitude = getArguments().getDouble("latitude", -1.0);
            longitude = getArguments().getDouble("longitude", -1.0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_map_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapView = view.findViewById(R.id.mapverify);
        btn_compass = view.findViewById(R.id.btn_compass);
        ImageView btn_back = view.findViewById(R.id.btn_back);
        CircularProgressIndicator progressBar = view.findViewById(R.id.pb_spinner);
        Button btn_done = view.findViewById(R.id.btn_done);

        // A MapView embedded in a fragment must receive lifecycle calls by hand. onCreate and
        // onResume are forwarded here, onPause and onDestroy when the view goes.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // The observer is tied to this fragment's lifecycle and is also removed explicitly in
        // onDetach.
        searchInProgress.observe(this, isSearching -> {
            if (isSearching != null) {
                btn_compass.setEnabled(!isSearching);
                btn_compass.setImageResource(isSearching ? R.drawable.gps_compass_selected : R.drawable.gps_compass_default);
                btn_compass.setVisibility(isSearching ? visible : gone);
                // re-enable map zoom once the location search has finished
                if (mMap != null) {
                    if (!isSearching) {
                        UiSettings uiSettings = mMap.getUiSettings();
                        uiSettings.setZoomControlsEnabled(true);
                        uiSettings.setZoomGesturesEnabled(true);
                    }
                }
                progressBar.setVisibility(isSearching ? visible : gone);
                btn_done.setVisibility(isSearching ? gone : visible);
            }
        });
        // Sets the idle state at once, so the spinner starts hidden and Done starts shown.
        searchInProgress.setValue(false);

        // The compass stays hidden until a user gesture moves the camera.
        btn_compass.setVisibility(gone);
        btn_compass.setOnClickListener(v -> getCurrentLocation());
        btn_back.setOnClickListener(v -> dismiss());
        btn_done.setOnClickListener(v -> done());

        try {
            // Returning here also skips getMapAsync, so onMapReady is never called when there is
            // no context.
            if (getContext() == null) {
                return;
            }
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Connectivity is checked only once, when the map becomes ready, so scrolling stays as set
        // even if the network changes later.
        boolean isConnected = AppUtil.isNetworkAvailable(getContext());
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(isConnected); // Scrolling is only allowed when the network is available.
        // Keeping the marker at the camera target means Done returns the centre of the visible
        // map, not where the marker was first placed.
        mMap.setOnCameraMoveListener(() -> {
            if (markerLocation != null) {
                markerLocation.setPosition(mMap.getCameraPosition().target);
            }
        });
        mMap.setOnCameraMoveStartedListener(reason -> {
            // Only user gestures hide the zoom controls; moves made by moveCamera in code report
            // another reason and leave zoom as it is.
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                btn_compass.setVisibility(visible);
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
            }
        });

        if (latitude != -1.0 && longitude != -1.0) {
            LatLng location = new LatLng(latitude, longitude);
            if(markerLocation != null){
                markerLocation.remove();
            }
            markerLocation = mMap.addMarker(new MarkerOptions().position(location).draggable(false));
            // Centres the camera on the starting point at zoom level 14.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the forwarded MapView lifecycle: pause, then destroy, before the fragment view is
        // released.
        mMapView.onPause();
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        searchInProgress.removeObservers(this);
    }

    public void setCallback(SingleShotLocationProvider.LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    private void getCurrentLocation() {
        if (getContext() == null) {
            return;
        }
        searchInProgress.setValue(true);
        LocationHandler.requestSingleUpdate(getContext(), new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void addText(String text, Object... objects) {

            }

            @Override
            public void onNewLocationAvailable(GeoLoc location, Object... objects) {
                double lat = location.getLat();
                double lon = location.getLng();
                LatLng currentLocation = new LatLng(lat, lon);
                if (markerLocation != null) {
                    markerLocation.remove();
                }
                markerLocation = mMap.addMarker(new MarkerOptions().position(currentLocation).draggable(false));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));
                searchInProgress.setValue(false);
            }

            @Override
            public void providerDisabled() {
                // A disabled provider ends the search without moving the marker.
                searchInProgress.setValue(false);
            }
        });
    }

    /**
     * Without a marker, or with no callback set, Done just dismisses and reports nothing.
     */
    private void done() {
        if (markerLocation != null) {
            LatLng selectedCoordinates = markerLocation.getPosition();
            if (locationCallback != null) {
                GeoLoc location = new GeoLoc(selectedCoordinates.latitude, selectedCoordinates.longitude);
                locationCallback.onNewLocationAvailable(location);
            }
        }
        dismiss();
    }
}
