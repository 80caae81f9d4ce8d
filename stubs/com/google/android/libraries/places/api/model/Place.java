// Stand-in for the Places SDK's Place: the fields of a fetched place (here its coordinates).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    /** Made by PlacesClient.fetchPlace; latLng is null when LAT_LNG was not asked for. */
    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
