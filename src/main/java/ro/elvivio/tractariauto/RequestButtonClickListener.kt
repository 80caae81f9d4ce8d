package ro.elvivio.tractariauto

import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.skyfishjy.library.RippleBackground

/**
 * View click listener that handles the request details view from client users.
 * It displays the view, attaches the request event listener if needed and handles important events.
 */
internal class RequestButtonClickListener(private val activity: ClientActivity) :
    View.OnClickListener {
    /**
     * Each click inflates a fresh view, so its fields start empty until getUserDetails fills them.
     * The custom view gets 8 of padding on each side.
     */
    override fun onClick(v: View?) {
        //Set the base view to the request details view
        val clientRequestView = LayoutInflater.from(activity)
            .inflate(R.layout.client_request_layout, null)
        // Load and set the user details, should they exists
        activity.getUserDetails(clientRequestView)
        // Display the request details view
        MaterialStyledDialog.Builder(activity)
            .setTitle(R.string.client_detailsRequestTitle)
            .setStyle(Style.HEADER_WITH_TITLE)
            .setCustomView(
                clientRequestView,
                8, 8, 8, 8
            )
            .setCancelable(false)
            .autoDismiss(false)
            .setNegativeText(R.string.client_requestDetailsNegative)
            .onNegative(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(materialDialog: MaterialDialog, which: DialogAction) {
                    // autoDismiss is false, so every button has to dismiss the dialog itself.
                    materialDialog.dismiss()
                }
            })
            .setPositiveText(R.string.client_requestDetailsPositive)
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(materialDialog: MaterialDialog, which: DialogAction) {
                    // Before the device's first location the client is told, and the dialog
                    // stays open.
                    if (activity.lastLocation == null) {
                        Toast.makeText(activity, R.string.client_locationUnknown, Toast.LENGTH_LONG).show()
                        return
                    }
                    val clientRequest = ClientRequest()
                    val user = User()

                    // Set the location objects from the last location values of the user and the
                    // destination search bar value
                    user.location = User.LatLng(
                        activity.lastLocation!!.latitude,
                        activity.lastLocation!!.longitude
                    )
                    clientRequest.origin = user.location
                    // The destination is taken from the last picked suggestion's coordinates.
                    clientRequest.destination = User.LatLng(
                        activity.destLocation.latitude,
                        activity.destLocation.longitude
                    )
                    // If everything was completed correctly, add the request to the database
                    // and close dialog
                    // Also attach the request event listener if none is attached yet
                    if (activity.requestDetailsAllFieldsCompleted(
                            clientRequestView,
                            clientRequest,
                            user
                        )
                    ) {
                        // The request is stored only after validation passes. Otherwise the dialog
                        // stays open so the fields can be corrected.
                        activity.addDatabaseRequest(clientRequest, user)
                        // The listener is attached only once, so repeated requests never register
                        // duplicates.
                        if (activity.mRequestEventListener == null) {
                            activity.attachRequestValueEventListener()
                        }
                        // After a successful request, the search controls are hidden and replaced
                        // by the ripple animation.
                        activity.findViewById<View>(R.id.btn_client_searchForDriver)
                            .setVisibility(View.GONE)
                        activity.findViewById<View>(R.id.textView_client_destinationDefault)
                            .setVisibility(View.GONE)
                        activity.findViewById<View>(R.id.searchBar_client_destination)
                            .setVisibility(View.GONE)
                        materialDialog.dismiss()
                        // The ripple view is made visible before its animation starts.
                        activity.findViewById<View>(R.id.rippleBg_client).visibility = View.VISIBLE
                        activity.findViewById<RippleBackground>(R.id.rippleBg_client)
                            .startRippleAnimation()
                    }
                }
            })
            .show()
    }
}
