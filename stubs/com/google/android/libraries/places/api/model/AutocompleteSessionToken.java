// Stand-in for the Places SDK's AutocompleteSessionToken: an opaque token grouping one
// autocomplete session's requests.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
