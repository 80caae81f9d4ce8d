/*
 * Handles a tap on a destination suggestion. It finds the matching prediction by position, puts
 * its text in the search bar, hides the keyboard and clears the suggestions a second later, then
 * fetches only the place's coordinates. On success it replaces the single destination marker,
 * moves the camera there at zoom 18 and copies the coordinates into the activity's destLocation,
 * which the request dialog reads when it builds a client request.
 */
package ro.elvivio.tractariauto

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.mancj.materialsearchbar.MaterialSearchBar
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter

/**
 * View click listener that handles suggestion picks from the Places API destination
 * search bar suggestions list.
 */
class SuggestionClickListener(private val activity: ClientActivity) :
    SuggestionsAdapter.OnItemViewClickListener {
    override fun OnItemClickListener(position: Int, v: View?) {
        // Positions the stored prediction list does not cover are ignored; for example, with 3
        // predictions, position 3 returns without doing anything.
        if (position >= activity.predictionList.size) {
            return
        }
        val selectedPrediction = activity.predictionList[position]
        // The text comes from the bar's last suggestions at the same position, which were built in
        // prediction order.
        val suggestion =
            activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination).lastSuggestions
                .get(position).toString()
        activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination).setText(suggestion)
        // Clearing is delayed by 1000 ms, and the no-argument Handler posts to the looper of the
        // thread running this click.
        Handler().postDelayed(Runnable {
            activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
                .clearSuggestions()
        }, 1000)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it explicitly.
        imm.hideSoftInputFromWindow(
            activity.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
                .windowToken,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
        val placeId =
            selectedPrediction.placeId
        // Only LAT_LNG is requested, so place.latLng is the only field read from the response.
        val placeFields =
            listOf(Place.Field.LAT_LNG)
        val fetchPlaceRequest =
            FetchPlaceRequest.builder(placeId, placeFields)
                .build()
        activity.mPlacesClient
            .fetchPlace(fetchPlaceRequest)
            .addOnSuccessListener(OnSuccessListener { fetchPlaceResponse: FetchPlaceResponse ->
                val place =
                    fetchPlaceResponse.place
                val latLng = place.latLng
                // A null latLng leaves the old marker, the camera and destLocation unchanged.
                if (latLng != null) {
                    // The previous marker is removed first, so at most one destination marker is
                    // shown.
                    if (activity.destinationMarker != null) {
                        activity.destinationMarker!!.remove()
                    }
                    activity.destinationMarker = activity.mMap.addMarker(
                        MarkerOptions()
                            .position(
                                LatLng(
                                    latLng.latitude,
                                    latLng.longitude
                                )
                            )
                            .title("DESTINATIE")
                    )
                    activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f))
                    // destLocation is updated in place rather than replaced.
                    activity.destLocation.latitude =
                        latLng.latitude
                    activity.destLocation.longitude =
                        latLng.longitude
                }
            })
            .addOnFailureListener(OnFailureListener { e: Exception ->
                if (e is ApiException) {
                    Log.e("CLIENT ACTIVITY", e.statusCode.toString())
                }
            })
    }

    override fun OnItemDeleteListener(position: Int, v: View?) {}

}
