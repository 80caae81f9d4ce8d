// Stand-in for the Places SDK's TypeFilter: GEOCODE, the only kind the geocoder behind the
// stand-in gives.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    GEOCODE
}
