// Stand-in for the Google Maps SDK's GoogleMap (renderer, plain stand-in): draws nothing, keeps its
// markers, polylines and camera target so a run can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private boolean myLocationEnabled;
    private LatLng cameraTarget;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /** No animation here: the camera is at the target at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Read-back for runs: the markers on the map (added and not removed), oldest first. */
    public List<Marker> getMarkers() {
        for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        return new ArrayList<>(markers);
    }

    /** Read-back for runs: the polylines on the map (added and not removed), oldest first. */
    public List<Polyline> getPolylines() {
        for (Iterator<Polyline> it = polylines.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        return new ArrayList<>(polylines);
    }

    /** Read-back for runs: the camera's target, null until the camera was moved. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
