// Stand-in for the Places SDK's PlacesClient, answering from android.location.Geocoder (its
// asynchronous getFromLocationName, API 33+); failures come as ApiException.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    private static final int MAX_RESULTS = 5;
    /** A place id is this prefix followed by the place's coordinates, "lat,lng". */
    private static final String PLACE_ID_PREFIX = "geocoder:";

    private final Geocoder geocoder;

    /** Made by Places.createClient. */
    public PlacesClient(Context context) {
        this.geocoder = new Geocoder(context);
    }

    /**
     * The device's geocoder this client asks. Robolectric keeps a ShadowGeocoder's answers per
     * instance, so a run or test sets them on this one: shadowOf(client.getGeocoder()).setFromLocation(..).
     */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    /**
     * The geocoder's matches for the query that have coordinates and lie in the requested country
     * (its code compared ignoring case; no country keeps all), in the geocoder's order.
     * A blank query has no matches.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source =
                new TaskCompletionSource<>();
        final String query = request.getQuery() == null ? "" : request.getQuery();
        final String country = request.getCountry();
        if (query.trim().isEmpty()) {
            source.setResult(new FindAutocompletePredictionsResponse(
                    new ArrayList<AutocompletePrediction>()));
            return source.getTask();
        }
        geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    if (country != null && !country.equalsIgnoreCase(address.getCountryCode())) {
                        continue;
                    }
                    String placeId = PLACE_ID_PREFIX + address.getLatitude() + "," + address.getLongitude();
                    predictions.add(new AutocompletePrediction(placeId, describe(address), query));
                }
                source.setResult(new FindAutocompletePredictionsResponse(predictions));
            }

            @Override
            public void onError(String errorMessage) {
                source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, errorMessage)));
            }
        });
        return source.getTask();
    }

    /** The coordinates of a place id that findAutocompletePredictions gave. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        LatLng latLng;
        try {
            String id = request.getPlaceId();
            if (id == null || !id.startsWith(PLACE_ID_PREFIX)) {
                throw new IllegalArgumentException();
            }
            String[] parts = id.substring(PLACE_ID_PREFIX.length()).split(",");
            latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException e) {
            source.setException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    "Unknown place id: " + request.getPlaceId())));
            return source.getTask();
        }
        boolean wantsLatLng = request.getPlaceFields().contains(Place.Field.LAT_LNG);
        source.setResult(new FetchPlaceResponse(new Place(wantsLatLng ? latLng : null)));
        return source.getTask();
    }

    /** The address lines joined by ", "; without lines, its feature, locality and country names. */
    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        if (address.getMaxAddressLineIndex() >= 0) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                append(text, address.getAddressLine(i));
            }
        } else {
            append(text, address.getFeatureName());
            append(text, address.getLocality());
            append(text, address.getCountryName());
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && !part.isEmpty()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(part);
        }
    }
}
