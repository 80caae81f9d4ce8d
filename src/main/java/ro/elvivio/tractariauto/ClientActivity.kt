/*
 * The activity drives the client side of a towing request, from map and destination search to the
 * finished ride. Helper listener classes receive this activity and read or change its public
 * fields and methods. The active request lives in requestId and requestState. Those two are saved
 * to shared preferences and restored in onCreate, so reopening the screen reattaches the request
 * listener and restores the matching controls. A users listener keeps driversList filled with free
 * drivers, and the Braintree customer id is read once. resetClient detaches listeners before
 * clearing requestId, then relaunches the screen.
 */
package ro.elvivio.tractariauto

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.dropin.DropInResult
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import com.mancj.materialsearchbar.MaterialSearchBar
import com.skyfishjy.library.RippleBackground
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client's screen: the map with the device's location, the destination search, the request
 * and, through ClientRequestValueListener, every later step of it (driver, payment, route, end).
 */
class ClientActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady once location permission is granted, so marker and polyline
     * methods depend on the map having become ready first.
     */
    lateinit var mMap: GoogleMap
    lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    lateinit var mLocationCallback: LocationCallback
    var lastLocation: Location? = null
    lateinit var mPlacesClient: PlacesClient
    /**
     * Starts empty, so anything reading it before a search sees no predictions.
     */
    var predictionList: List<AutocompletePrediction> = emptyList()
    /**
     * A val, so this one object is changed in place instead of being replaced.
     */
    val destLocation = User.LatLng()
    var destinationMarker: Marker? = null
    var clientMarker: Marker? = null
    private var driverMarker: Marker? = null
    /**
     * Stays null until initializePolylineOptions runs; addPolyline draws nothing while it is null.
     */
    var polylineOptions: PolylineOptions? = null
    /**
     * Keeps the drawn line so addPolyline can take it off the map before drawing the next one.
     */
    private var polyline: Polyline? = null
    lateinit var mMaterialStyledDialog: MaterialStyledDialog

    //FIREBASE DATABASE
    private lateinit var mUsersDatabaseReference: DatabaseReference
    lateinit var mRequestsDatabaseReference: DatabaseReference
    lateinit var mFeedbackDatabaseReference: DatabaseReference
    /**
     * Each listener is kept so its remove method can detach exactly the instance that was
     * attached; null means none is attached.
     */
    var mRequestEventListener: ValueEventListener? = null
    var mDriverLocationEventListener: ValueEventListener? = null
    private var mDriverLocationReference: DatabaseReference? = null
    private var mDriversEventListener: ValueEventListener? = null

    // An empty requestId means no active request. requestState holds the Constants.STATE_* values;
    // RouteCoroutine waits on it from another thread.
    var requestId = ""
    @Volatile var requestState = Constants.STATE_OTHER
    /**
     * The drivers listener looks up a driver's old distance with User as the key, so keeping a
     * measured distance depends on how User compares for equality.
     */
    val driversList: MutableMap<User, Double> = HashMap()
    /**
     * Holds driver and distance pairs, the type DriverDistanceComparator orders by ascending
     * distance.
     */
    var listOfDrivers: List<Pair<User, Double>> = emptyList()
    /**
     * Sent as the amount to the createBraintreeTransaction callable.
     */
    var price = ""
    /**
     * Stays empty when the Braintree customer node holds no value.
     */
    var customerId = ""
    /**
     * Passed as the client token to the Drop-in request in onBraintreeSubmit.
     */
    var clientBraintreeToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client)

        // A tapped notification can open this screen after signing out.
        val uid = FirebaseAuth.getInstance().uid
        // Returning here leaves the database references unset; onStop and onDestroy only reach
        // them through a non-empty requestId or non-null listeners, and both are still empty at
        // this point.
        if (uid == null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map_client) as SupportMapFragment
        // onMapReady runs later, once the map is ready.
        mapFragment.getMapAsync(this)
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Destination search
        Places.initialize(applicationContext, getString(R.string.google_places_key))
        mPlacesClient = Places.createClient(this)
        val searchBar = findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
        // One session token is created per activity and handed to the watcher for this screen's
        // searches.
        searchBar.addTextChangeListener(ClientTextWatcher(this, AutocompleteSessionToken.newInstance()))
        searchBar.setSuggestionsClickListener(SuggestionClickListener(this))
        findViewById<Button>(R.id.btn_client_searchForDriver)
            .setOnClickListener(RequestButtonClickListener(this))

        val database = FirebaseDatabase.getInstance().reference
        mUsersDatabaseReference = database.child(Constants.USERS_DB_REF)
        // Requests live under the requests node, then this uid, then a pushed request id.
        mRequestsDatabaseReference = database.child(Constants.REQUESTS_DB_REF).child(uid)
        mFeedbackDatabaseReference = database.child(Constants.FEEDBACK_DB_REF)

        // Attached before the request listener, so a restored request finds the drivers.
        mDriversEventListener = mUsersDatabaseReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Free drivers start at DISTANCE_TO_DRIVER_INIT; one already measured keeps his
                // distance until his record changes.
                val freeDrivers = HashMap<User, Double>()
                // Children that do not map to a User are skipped; only drivers not marked occupied
                // are kept.
                for (child in dataSnapshot.children) {
                    val user = child.getValue(User::class.java) ?: continue
                    if (user.isDriver && !user.occupied) {
                        freeDrivers[user] = driversList[user] ?: Constants.DISTANCE_TO_DRIVER_INIT
                    }
                }
                // The val map is refilled in place, so drivers who became occupied or disappeared
                // drop out while other holders of the map keep the same instance.
                driversList.clear()
                driversList.putAll(freeDrivers)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })

        // Read once; a later change to the customer id is not seen by this screen.
        database.child(Constants.BRAINTREE_CUSTOMERS_DB_REF).child(uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    customerId = dataSnapshot.getValue(String::class.java) ?: ""
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })

        // A client notification names the request; otherwise the preferences keep the active one.
        val preferences = getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE)
        // The intent extra wins, then the saved id, then an empty string, which means no request.
        requestId = intent.getStringExtra(Constants.EXTRA_REQUEST_ID)
            ?: preferences.getString(Constants.PREFERENCES_CLIENT_REQUEST_ID, "") ?: ""
        // With nothing saved, the state falls back to STATE_OTHER.
        requestState = preferences.getString(Constants.PREFERENCES_CLIENT_REQUEST_STATE, null)
            ?: Constants.STATE_OTHER
        // The relaunch in resetClient reuses this intent.
        intent.removeExtra(Constants.EXTRA_REQUEST_ID)
        // A payment left unfinished is offered again by the DRIVER_SET step.
        if (requestState == Constants.STATE_PAYMENT_START) requestState = Constants.STATE_OTHER
        // A restored request hides the search controls and follows the request from the database.
        if (requestId.isNotEmpty()) {
            findViewById<View>(R.id.btn_client_searchForDriver).visibility = View.GONE
            findViewById<View>(R.id.textView_client_destinationDefault).visibility = View.GONE
            searchBar.visibility = View.GONE
            // The ripple is shown only while the request still waits for a driver.
            if (requestState == Constants.STATE_PENDING_DRIVER) {
                val ripple = findViewById<RippleBackground>(R.id.rippleBg_client)
                ripple.visibility = View.VISIBLE
                ripple.startRippleAnimation()
            }
            attachRequestValueEventListener()
        }
    }

    /**
     * Only an active request is saved here; resetClient saves the cleared values itself.
     */
    override fun onStop() {
        super.onStop()
        if (requestId.isNotEmpty()) {
            savePrefData()
        }
    }

    /**
     * Every listener is detached so database callbacks no longer reach a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeRequestValueEventListener()
        removeDriverLocationEventListener()
        mDriversEventListener?.let { mUsersDatabaseReference.removeEventListener(it) }
        mDriversEventListener = null
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        // Without permission the request is made and the method returns, leaving mMap unset until
        // onRequestPermissionsResult asks for the map again.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                Constants.LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }

        mMap = googleMap
        mMap.uiSettings.isZoomControlsEnabled = true
        // The SuppressLint is covered by the permission check above.
        mMap.isMyLocationEnabled = true

        // The completed last-location task is handed to DeviceLocationListener.
        mFusedLocationProviderClient.lastLocation.addOnCompleteListener(DeviceLocationListener(this))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A denial, or an empty result array when the dialog is dismissed, makes firstOrNull
        // differ from GRANTED, so the map is not requested again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the location is allowed, the map is asked for again and the location follows.
        if (requestCode == Constants.LOCATION_PERMISSION_REQUEST_CODE
            && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            (supportFragmentManager.findFragmentById(R.id.map_client) as SupportMapFragment)
                .getMapAsync(this)
        }
    }

    /**
     * Must be paired with removeRequestValueEventListener before attaching again, since the field
     * keeps only the latest listener; requestId must be non-empty.
     */
    fun attachRequestValueEventListener() {
        mRequestEventListener = ClientRequestValueListener(this)
        mRequestsDatabaseReference.child(requestId)
            .addValueEventListener(mRequestEventListener!!)
    }

    fun removeRequestValueEventListener() {
        // requestId must still name the request the listener was attached to.
        mRequestEventListener?.let {
            mRequestsDatabaseReference.child(requestId).removeEventListener(it)
        }
        mRequestEventListener = null
    }

    // Follows the driver's location with one marker.
    fun attachDriverLocationEventListener(request: ClientRequest) {
        // Listens on the location child of the driver's user node, so request.driverId must be
        // set.
        val reference = mUsersDatabaseReference.child(request.driverId).child("location")
        mDriverLocationReference = reference
        mDriverLocationEventListener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing location is ignored until the driver writes one.
                val location = dataSnapshot.getValue(User.LatLng::class.java) ?: return
                val position = LatLng(location.latitude, location.longitude)
                // Copied to a local value so the null check applies to it; the first update
                // creates the marker and later ones move it.
                val marker = driverMarker
                if (marker == null) {
                    driverMarker = mMap.addMarker(
                        MarkerOptions().position(position)
                            .title("SOFER")
                            .icon(generateBitmapDescriptorFromRes(this@ClientActivity, R.drawable.ic_driver_marker))
                    )
                } else {
                    marker.position = position
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    /**
     * The database listener is detached on the calling thread; only the marker work is posted to
     * the UI thread.
     */
    fun removeDriverLocationEventListener() {
        mDriverLocationEventListener?.let { mDriverLocationReference?.removeEventListener(it) }
        mDriverLocationEventListener = null
        // RemoveDriverListenerCoroutine calls this off the main thread.
        runOnUiThread {
            driverMarker?.remove()
            driverMarker = null
        }
    }

    fun getDriverDetails(driverId: String) {
        // A single read, so the shown name and phone are not updated if the driver's record
        // changes later.
        mUsersDatabaseReference.child(driverId)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val driver = dataSnapshot.getValue(User::class.java) ?: return
                    val driverDetails = findViewById<TextView>(R.id.textView_client_driverDetails)
                    driverDetails.text = getString(R.string.client_driverDetails, driver.name, driver.phone)
                    driverDetails.visibility = View.VISIBLE
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }

    // Fills the request details view with what the user entered last time.
    fun getUserDetails(view: View) {
        // Signed out, nothing is filled.
        val uid = FirebaseAuth.getInstance().uid ?: return
        mUsersDatabaseReference.child(uid).addListenerForSingleValueEvent(UserDetailsListener(view))
    }

    /**
     * Every empty field of the request details view is marked. Only when none is empty are the
     * user and the request filled from the view.
     */
    fun requestDetailsAllFieldsCompleted(view: View, request: ClientRequest, user: User): Boolean {
        val name = view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_name)
        val phone = view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_phone)
        val carNo = view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_carNo)
        val details = view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_details)
        val carType = view.findViewById<ChipGroup>(R.id.chipGroup_clientReqL_carType).getCheckedChip()

        var completed = true
        // All four fields are checked without stopping early, so each blank one gets its own
        // error; for example, a blank name and a blank car number both get marked and the method
        // returns false.
        for (field in listOf(name, phone, carNo, details)) {
            if (field.text.isNullOrBlank()) {
                field.error = getString(R.string.client_fieldRequired)
                completed = false
            }
        }
        // The car-type toast is shown regardless of the text fields, so both problems are reported
        // at once.
        if (carType == null) {
            Toast.makeText(this, R.string.client_carTypeRequired, Toast.LENGTH_SHORT).show()
        }
        if (!completed || carType == null) {
            return false
        }

        // Text is trimmed; the chip text is stored as it is.
        user.name = name.text.toString().trim()
        user.phone = phone.text.toString().trim()
        user.carNo = carNo.text.toString().trim()
        user.carType = carType.text.toString()
        request.details = details.text.toString().trim()
        return true
    }

    fun addDatabaseRequest(request: ClientRequest, user: User) {
        val uid = FirebaseAuth.getInstance().uid ?: return
        // Field by field, so the token and the role stored in the same node stay.
        val userReference = mUsersDatabaseReference.child(uid)
        userReference.child("name").setValue(user.name)
        userReference.child("phone").setValue(user.phone)
        userReference.child("carNo").setValue(user.carNo)
        userReference.child("carType").setValue(user.carType)
        userReference.child("location").setValue(user.location)

        // push creates a new unique child key under this user's requests.
        val requestReference = mRequestsDatabaseReference.push()
        // With no key the method stops after the user fields, leaving requestId and requestState
        // unchanged.
        requestId = requestReference.key ?: return
        // State and id are set locally without waiting for the database write below to finish.
        requestState = Constants.STATE_PENDING_DRIVER
        requestReference.setValue(request)
        // Saved at once so a restart before onStop still finds the request.
        savePrefData()
    }

    fun initializePolylineOptions(polylineString: String) {
        // Only stores the options; addPolyline draws them.
        polylineOptions = polylineOptionsFrom(polylineString)
    }

    fun addPolyline() {
        polyline?.remove()
        // The old line is removed first, so at most one route line from this field is on the map.
        polylineOptions?.let { polyline = mMap.addPolyline(it) }
    }

    fun addMarkers(clientMarkerPosition: LatLng, destinationMarkerPosition: LatLng) {
        // Old markers are removed first so only one client and one destination marker exist.
        clientMarker?.remove()
        clientMarker = mMap.addMarker(
            MarkerOptions().position(clientMarkerPosition)
                .title("CLIENT")
        )

        destinationMarker?.remove()
        destinationMarker = mMap.addMarker(
            MarkerOptions().position(destinationMarkerPosition)
                .title("DESTINATIE")
        )
    }

    fun sendDriverNotification(driver: User, requestId: String, message: String) {
        // A new Retrofit client is built on each call.
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.notificationApiUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(NotificationApi::class.java)
        // The "0" prefix marks a message for a driver; clientId tells him whose request it is.
        api.sendNotification(
            driver.token, getString(R.string.client_notificationTitle), "0$message", requestId,
            FirebaseAuth.getInstance().uid ?: ""
        ).enqueue(object : Callback<ResponseBody> {
            // A non-2xx response is only logged; the notification is not retried.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (!response.isSuccessful) {
                    Log.e(Constants.TAG_CLIENT, "Notification not sent: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e(Constants.TAG_CLIENT, "Notification not sent: $t")
            }
        })
    }

    /**
     * The callable receives the customer id, and its result is mapped through TokenContinuation
     * into the task returned to the caller.
     */
    fun generateBraintreeCustomerToken(customerId: String): Task<String?> {
        return FirebaseFunctions.getInstance()
            .getHttpsCallable("generateBraintreeToken")
            .call(hashMapOf("customerId" to customerId))
            .continueWith(TokenContinuation)
    }

    /**
     * clientBraintreeToken must be set first; the Drop-in result comes back to onActivityResult
     * under BRAINTREE_REQUEST_CODE.
     */
    fun onBraintreeSubmit() {
        startActivityForResult(
            DropInRequest().clientToken(clientBraintreeToken).getIntent(this),
            Constants.BRAINTREE_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != Constants.BRAINTREE_REQUEST_CODE) {
            return
        }
        // OK with a nonce starts a transaction, cancel offers the cancel dialog, and any other
        // code is handled as a failed payment.
        when (resultCode) {
            RESULT_OK -> {
                val nonce = data?.getParcelableExtra<DropInResult>(DropInResult.EXTRA_DROP_IN_RESULT)
                    ?.paymentMethodNonce?.nonce
                // An OK result without a nonce is treated as a failed payment.
                if (nonce == null) {
                    showPaymentFailedDialog()
                    return
                }
                val progressBar = findViewById<ProgressBar>(R.id.progressBar_client)
                progressBar.visibility = View.VISIBLE
                // Sends the nonce, the price as amount and the customer id; the progress bar is
                // hidden whatever the outcome.
                FirebaseFunctions.getInstance()
                    .getHttpsCallable("createBraintreeTransaction")
                    .call(hashMapOf("nonce" to nonce, "amount" to price, "customerId" to customerId))
                    .continueWith(TransactionResultContinuation)
                    .addOnCompleteListener { task ->
                        progressBar.visibility = View.GONE
                        // A failed task or a result that is not a map gives null; success must be
                        // the Boolean true, so for example a string "true" counts as a failure.
                        val results = if (task.isSuccessful) task.result as? Map<*, *> else null
                        if (results?.get("success") == true) {
                            // Only the request's state is written here; the attached request
                            // listener receives the change.
                            mRequestsDatabaseReference.child(requestId).child("state")
                                .setValue(ClientRequest.PAYMENT_MADE_STATE)
                        } else {
                            Log.e(Constants.TAG_CLIENT, "Payment failed: ${results?.get("message") ?: task.exception}")
                            showPaymentFailedDialog()
                        }
                    }
            }
            RESULT_CANCELED -> showPaymentRetryDialog(R.string.client_paymentCanceledTitle,
                R.string.client_paymentCanceledDescription, CancelTokenClickListener(this), CancelClickListener(this))
            else -> showPaymentFailedDialog()
        }
    }

    // A payment, or its token, that did not go through: pay again or give up the request.
    fun showPaymentFailedDialog() {
        // Hidden here because this can be reached while the transaction spinner is still showing.
        findViewById<ProgressBar>(R.id.progressBar_client).visibility = View.GONE
        showPaymentRetryDialog(R.string.client_paymentFailedTitle, R.string.client_paymentFailedDescription,
            RetryTokenClickListener(this), RetryAbandonClickListener(this))
    }

    // A payment that did not go through: pay again or give up the request.
    private fun showPaymentRetryDialog(
        title: Int, description: Int,
        retry: MaterialDialog.SingleButtonCallback, abandon: MaterialDialog.SingleButtonCallback
    ) {
        // Kept in the field, since with cancelable and autoDismiss both false only the retry and
        // abandon callbacks can close it.
        mMaterialStyledDialog = MaterialStyledDialog.Builder(this)
            .setTitle(title)
            .setDescription(description)
            .setStyle(Style.HEADER_WITH_TITLE)
            .setCancelable(false)
            .autoDismiss(false)
            .setPositiveText(R.string.client_paymentRetryPositive)
            .onPositive(retry)
            .setNegativeText(R.string.client_paymentRetryNegative)
            .onNegative(abandon)
            .show()
    }

    /**
     * requestCompleted is passed on to ContactUsClickListener.
     */
    fun contactUs(requestCompleted: Boolean) {
        val clientContactView = LayoutInflater.from(this)
            .inflate(R.layout.client_contact_layout, null)
        // Only the buttons can close this dialog; the custom view gets 8 of padding on each side.
        MaterialStyledDialog.Builder(this)
            .setTitle(R.string.client_contactTitle)
            .setStyle(Style.HEADER_WITH_TITLE)
            .setCustomView(clientContactView, 8, 8, 8, 8)
            .setCancelable(false)
            .autoDismiss(false)
            .setNegativeText(R.string.client_contactNegative)
            .onNegative(DismissDialogCallback)
            .setPositiveText(R.string.client_contactPositive)
            .onPositive(ContactUsClickListener(this, clientContactView, requestCompleted))
            .show()
    }

    /**
     * Marks the message field and returns false when it is blank.
     */
    fun contactHasAddedDetails(view: View): Boolean {
        val message = view.findViewById<TextInputEditText>(R.id.editText_clientContactLay_details)
        if (message.text.isNullOrBlank()) {
            message.error = getString(R.string.client_fieldRequired)
            return false
        }
        return true
    }

    fun resetClient() {
        // Must run before requestId is cleared, since removal uses the same child(requestId).
        removeRequestValueEventListener()
        removeDriverLocationEventListener()
        // The cleared id and STATE_OTHER are saved below so the relaunched screen finds no
        // request.
        requestId = ""
        requestState = Constants.STATE_OTHER
        savePrefData()
        // finish followed by startActivity gives a fresh instance with an empty map and search
        // controls visible.
        finish()
        // Relaunches with this activity's intent, whose request extra was already removed.
        startActivity(intent)
    }

    /**
     * Both menus are inflated into the same menu, so their items appear together.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        menuInflater.inflate(R.menu.client_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuItem_signOut -> {
                signOutToMain()
                true
            }
            R.id.menuItem_contact -> {
                contactUs(false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * apply writes asynchronously; onCreate reads these same two keys back.
     */
    private fun savePrefData() {
        getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(Constants.PREFERENCES_CLIENT_REQUEST_ID, requestId)
            .putString(Constants.PREFERENCES_CLIENT_REQUEST_STATE, requestState)
            .apply()
    }
}
