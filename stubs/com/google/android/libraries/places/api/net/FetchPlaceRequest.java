// Stand-in for the Places SDK's FetchPlaceRequest: a place id and the fields wanted.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;
import java.util.ArrayList;
import java.util.List;

public final class FetchPlaceRequest {
    private final String placeId;
    private final List<Place.Field> fields;

    private FetchPlaceRequest(String placeId, List<Place.Field> fields) {
        this.placeId = placeId;
        this.fields = fields;
    }

    /**
     * Package-private in this stub, so only PlacesClient reads it; in the Places SDK getPlaceId
     * and getPlaceFields are public.
     */
    String getPlaceId() {
        return placeId;
    }

    List<Place.Field> getPlaceFields() {
        return fields;
    }

    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder(placeId, placeFields);
    }

    public static final class Builder {
        private final String placeId;
        private final List<Place.Field> fields;

        private Builder(String placeId, List<Place.Field> fields) {
            this.placeId = placeId;
            this.fields = new ArrayList<>(fields);
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest(placeId, fields);
        }
    }
}
