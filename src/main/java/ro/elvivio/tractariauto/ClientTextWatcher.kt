/*
 * Turns each change in the destination search bar's text into a Places autocomplete request and,
 * when it succeeds, stores the predictions on the activity and shows their full text as the bar's
 * suggestions. The stored list and the suggestion strings keep the same order, which the
 * suggestion click handler relies on when it picks a prediction by position.
 */
package ro.elvivio.tractariauto

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.mancj.materialsearchbar.MaterialSearchBar

/**
 * Text watcher that processes text input into the destination search bar.
 * Further more, it launches a Places API request as soon as the text changes.
 */
class ClientTextWatcher(
    private val activity: ClientActivity,
    private val autocompleteSessionToken: AutocompleteSessionToken
) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // The query is limited to Romania and to geocode results, and it reuses the token passed
        // in, so every keystroke of one search shares the same session.
        val predictionRequest =
            FindAutocompletePredictionsRequest.builder()
                .setCountry("ro")
                .setTypeFilter(TypeFilter.GEOCODE)
                .setSessionToken(autocompleteSessionToken)
                .setQuery(charSequence.toString())
                .build()
        activity.mPlacesClient
            .findAutocompletePredictions(predictionRequest)
            .addOnSuccessListener(OnSuccessListener { response ->
                if (response != null) {
                    // The whole list is replaced, not merged, so prediction i here matches
                    // suggestion i built below.
                    activity.predictionList = response.autocompletePredictions
                    val suggestionsList: MutableList<String> = ArrayList()
                    for (prediction in activity.predictionList) {
                        suggestionsList.add(prediction.getFullText(null).toString())
                    }
                    activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
                        .updateLastSuggestions(suggestionsList)
                    // The list is shown only when it is hidden, so later responses just refresh
                    // the suggestions already on screen.
                    if (!activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
                            .isSuggestionsVisible
                    ) {
                        activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
                            .showSuggestionsList()
                    }
                }
            })
            .addOnFailureListener(OnFailureListener { e: Exception ->
                if (e is ApiException) {
                    // Only an ApiException is logged, with its status code; other failures are
                    // ignored, and the previous suggestions stay in place.
                    Log.e("CLIENT ACTIVITY", e.statusCode.toString())
                }
            })
    }

    override fun afterTextChanged(editable: Editable?) {}


}
