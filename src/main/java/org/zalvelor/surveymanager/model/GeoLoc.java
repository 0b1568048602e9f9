package org.zalvelor.surveymanager.model;

import com.google.gson.Gson;

/**
 * A latitude/longitude pair. toString gives JSON ({"lat":..,"lng":..}) that Gson reads back.
 */
public class GeoLoc extends BaseModel {
    private double lat;
    private double lng;

    public GeoLoc(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        // Gson writes the lat and lng fields by name, so renaming them changes the stored JSON and
        // breaks reading older values.
        return new Gson().toJson(this);
    }
}
