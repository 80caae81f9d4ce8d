/*
 * Collects shared string and number settings in one object: preference keys, database reference
 * names, notification channel ids, state strings, log tags, request codes, and the location update
 * timing. It also holds a fixed coordinate pair and the base URLs of the maps and notification web
 * APIs. Every value except the coordinate pair and the two URLs is a compile-time constant.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng

object Constants {
    const val PREFERANCES_NAME = "TractAutoGJPreferences"
    const val PREFERENCES_DRIVER_REQUEST_ID = "requestId"
    const val PREFERENCES_DRIVER_CLIENT_ID = "clientID"
    const val PREFERENCES_INTRO_OPENED = "isIntroOpened"
    const val PREFERENCES_CLIENT_REQUEST_STATE = "requestState"
    const val PREFERENCES_CLIENT_REQUEST_ID = "requestId"

    /**
     * Names of the top-level database references.
     */
    const val USERS_DB_REF = "users"
    const val REQUESTS_DB_REF = "requests"
    const val FEEDBACK_DB_REF = "feedback"
    const val BRAINTREE_CUSTOMERS_DB_REF = "braintree_customers"

    const val CLIENT_CHANNEL_ID = "notificari client"
    const val GPS_CHANNEL_ID = "gps service"
    /**
     * These STATE_ strings are lowercase and separate from ClientRequest's uppercase state
     * constants, so "pending_driver" never equals "PENDING_DRIVER".
     */
    const val STATE_OTHER = "other_state"
    const val STATE_GOT_CLIENT = "got_client"
    const val STATE_PAYMENT_START = "payment_start"
    const val STATE_PENDING_DRIVER = "pending_driver"
    const val STATE_DRIVER_LEFT = "driver_left"
    const val TAG_MAIN = "MAIN ACTIVITY"
    const val TAG_CLIENT = "CLIENT ACTIVITY"
    const val TAG_ADMIN = "ADMIN ACTIVITY"
    const val TAG_LOCATION_SERVICE = "LOCATION SERVICE"
    const val FUNC_MAKE_DRIVER = "makeUserDriver"
    const val FUNC_MAKE_CLIENT = "makeDriverClient"
    /**
     * Latitude and longitude are joined by %2C, the URL-encoded comma, which is the same form
     * Direction.getDirectionURL writes into its query.
     */
    const val PRO_AUTO_COORDS = "45.037835%2C23.297793"
    const val KEY_REQUEST_DETAILS = "driver_request_key"
    const val KEY_DRIVER_DETAILS = "driver_details_key"
    const val KEY_REQUEST_STATE = "driver_request_state"
    const val EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID"
    const val EXTRA_CLIENT_ID = "EXTRA_CLIENT_ID"
    const val DISTANCE_TO_DRIVER_INIT = -1.0
    /**
     * The string is split at %2C and parsed once when Constants is first loaded, giving latitude
     * 45.037835 and longitude 23.297793.
     */
    val proAutoLatLng = LatLng(PRO_AUTO_COORDS.split("%2C")[0].toDouble(), PRO_AUTO_COORDS.split("%2C")[1].toDouble())
    const val ERROR_DIALOG_REQUEST = 9001
    const val PERMISSIONS_REQUEST_ENABLE_GPS = 9003
    const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 9002
    const val LOCATION_PERMISSION_REQUEST_CODE = 101
    const val BRAINTREE_REQUEST_CODE = 103

    /**
     * Values are in milliseconds: 3 * 60 * 1000 = 180000 and 60 * 1000 = 60000.
     */
    const val UPDATE_INTERVAL: Long = 3 * 60 * 1000  /* 3 minuta */
    const val FASTEST_INTERVAL: Long = 60 * 1000 /* 1 minut */
    const val SMALLEST_DISPLACEMENT: Float = 50f

    // Settings: the Google web APIs' and the notification server's addresses (runs here point them at this machine)
    val mapsApiUrl: String get() = System.getProperty("tractariauto.mapsApiUrl", "https://maps.googleapis.com/maps/api/")
    /**
     * Both URLs are custom getters, so each read checks the system property again, and a property
     * set later takes effect on the next read. The defaults end with a slash because callers
     * append paths directly, as getDirectionURL does with directions/json.
     */
    val notificationApiUrl: String get() = System.getProperty("tractariauto.notificationApiUrl", "https://notifications.example/api/")


}
