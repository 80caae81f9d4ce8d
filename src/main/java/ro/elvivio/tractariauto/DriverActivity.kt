/*
 * Runs the tow driver's screen: it shows a map centred on the driver, takes incoming requests from
 * intent extras, and follows the client's entries under requests/<clientId> in Firebase through a
 * value listener. The listener is attached in onResume and removed in onPause. The pair
 * clientId/requestId is the shared state: empty strings mean no active request. The pair is
 * persisted through the instance-state bundle and shared preferences so a restarted screen resumes
 * the same request. Accepting or denying writes a state string to the request, and the client is
 * notified through a Retrofit call. setRequestCost turns two Google web-service responses into a
 * price, addresses and a serialised route. The top-level functions parse that route string back
 * into map points.
 */
package ro.elvivio.tractariauto

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DriverActivity : AppCompatActivity(), OnMapReadyCallback {

    lateinit var mMap: GoogleMap
    lateinit var mFusedLocationClient: FusedLocationProviderClient
    lateinit var mMaterialStyledDialog: MaterialStyledDialog
    /**
     * Kept so the exact instance can later be removed; null means nothing is attached, which
     * onResume checks so it never attaches a second listener.
     */
    private var mRequestEventListener: ValueEventListener? = null
    lateinit var mFirebaseDatabase: FirebaseDatabase
    lateinit var mRequestsDatabaseReference: DatabaseReference
    /**
     * Assigned only when a fused-location fix arrives; reading it earlier throws, so callers test
     * hasLastLocation first.
     */
    lateinit var lastLocation: Location
    val hasLastLocation get() = ::lastLocation.isInitialized
    /**
     * Checks initialization before isShowing because the dialog is built lazily on the first
     * request.
     */
    val isDialogShowing get() = ::mMaterialStyledDialog.isInitialized && mMaterialStyledDialog.isShowing
    /**
     * Both ids are assigned in onCreate (possibly to ""), so onResume, onStop and
     * onSaveInstanceState can read them without an uninitialized-property error.
     */
    lateinit var clientId: String
    lateinit var requestId: String
    /**
     * Markers and the polyline are remembered so each redraw removes the previous one instead of
     * stacking copies on the map.
     */
    var clientMarker: Marker? = null
    var destinationMarker: Marker? = null
    var polylineOptions: PolylineOptions? = null
    private var polyline: Polyline? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map_driver) as SupportMapFragment
        mapFragment.getMapAsync(this)

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        mFirebaseDatabase = FirebaseDatabase.getInstance()
        mRequestsDatabaseReference = mFirebaseDatabase.reference.child("requests")

        // Both action buttons start hidden for every new instance of the screen.
        findViewById<Button>(R.id.button_driver_arrivedAtClient).visibility = View.GONE
        findViewById<Button>(R.id.button_driver_completeRequest).visibility = View.GONE

        // The bundle wins over preferences. The bundle holds the keys only when both ids were
        // non-empty at save time, so a missing key falls back to "".
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getString("EXTRA_REQUEST_ID") ?: ""
            clientId = savedInstanceState.getString("EXTRA_CLIENT_ID") ?: ""
        } else {
            // The keys "requestId" and "clientID" must match savePrefData exactly, including the
            // capitalised ID.
            requestId = restorePrefData("requestId")
            clientId = restorePrefData("clientID")
        }

        findViewById<Button>(R.id.button_driver_arrivedAtClient).setOnClickListener(ArrivalClickListener(this))
        findViewById<Button>(R.id.button_driver_completeRequest).setOnClickListener(CompleteRequestClickListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written when either id is empty, so a restored bundle yields "" for both.
        if (requestId.isNotEmpty() && clientId.isNotEmpty()) {
            outState.putString("EXTRA_REQUEST_ID", requestId)
            outState.putString("EXTRA_CLIENT_ID", clientId)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        // Extras are removed after each branch handles them, so returning to the screen does not
        // process the same request twice.
        val requestIntentId = intent.getStringExtra("EXTRA_REQUEST_ID")
        val clientIntentId = intent.getStringExtra("EXTRA_CLIENT_ID")
        if(!requestIntentId.isNullOrEmpty() && !clientIntentId.isNullOrEmpty()) {
            if (requestId.isNotEmpty() && clientId.isNotEmpty()) {
                // For example, an active request r1 for client c1 receiving extras r1/c1 only
                // makes sure the listener is attached. Extras r2/c3 take the NEXT_DRIVER branch
                // below instead.
                if (requestId == requestIntentId && clientId == clientIntentId) {
                    if (mRequestEventListener == null) {
                        attachRequestEventListener()
                    }
                    intent.removeExtra("EXTRA_CLIENT_ID")
                    intent.removeExtra("EXTRA_REQUEST_ID")
                    return
                }
                // Already busy with another request: pass the new one on to the next driver
                mRequestsDatabaseReference.child(clientIntentId).child(requestIntentId)
                    .child("state").setValue("NEXT_DRIVER")
                intent.removeExtra("EXTRA_CLIENT_ID")
                intent.removeExtra("EXTRA_REQUEST_ID")
                return
            }
            // The progress bar is made visible only on this path, where a fresh request is adopted
            // while the driver had none.
            findViewById<ProgressBar>(R.id.progressBar_driver).visibility = View.VISIBLE
            clientId = clientIntentId
            requestId = requestIntentId
            if (mRequestEventListener == null) {
                attachRequestEventListener()
            }
            intent.removeExtra("EXTRA_CLIENT_ID")
            intent.removeExtra("EXTRA_REQUEST_ID")
            return
        }
        // With no extras, a request restored from the bundle or preferences is tracked again after
        // a pause.
        if (requestId.isNotEmpty() && clientId.isNotEmpty()) {
            if (mRequestEventListener == null) {
                attachRequestEventListener()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing here and re-attaching in onResume means Firebase callbacks reach the screen
        // only while it is in the foreground.
        removeRequestEventListener()
        // The guard is needed because the dialog exists only after the first request has been
        // shown.
        if (::mMaterialStyledDialog.isInitialized) {
            mMaterialStyledDialog.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Only a non-empty pair is saved here; resetDriver is the path that persists empty ids.
        if (requestId.isNotEmpty() && clientId.isNotEmpty()) {
            savePrefData()
        }
    }
    
    fun sendClientNotification(clientToken: String, requestId: String, message: String) {
        val title = getString(R.string.client_notificationTitle)
        // A fresh Retrofit client is built on each call against Constants.notificationApiUrl with
        // Gson conversion.
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.notificationApiUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(NotificationApi::class.java)
        // The message is sent with a "1" prefix. The client id comes from the activity's clientId
        // field, not from a parameter.
        api.sendNotification(clientToken, title, "1$message", requestId, clientId).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                if(response!!.isSuccessful) { Toast.makeText(this@DriverActivity, getString(R.string.driver_notificationArrivedAtClientToast), Toast.LENGTH_LONG).show() }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) { }
        })
    }

    fun setRequestDetails() {
        // A one-time read of the client's user record, handed to RequestDetailsListener together
        // with a new, empty object reference.
        mFirebaseDatabase.reference.child("users").child(clientId)
            .addListenerForSingleValueEvent(RequestDetailsListener(this, Ref.ObjectRef<String>()))
    }

    private fun startLocationService() {
        // Relies on the SingletonServiceManager flag so a second foreground-service start is
        // skipped.
        if (!isLocationServiceRunning()) {
            val serviceIntent = Intent(this, LocationService::class.java)
            ContextCompat.startForegroundService(this, serviceIntent)
        }
    }

    private fun isLocationServiceRunning(): Boolean {
        return SingletonServiceManager.isServiceRunning
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation() {
        // The permission is checked again because this may run before the user has granted it;
        // without it the method does nothing.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        mFusedLocationClient.lastLocation.addOnCompleteListener(object: OnCompleteListener<Location> {
            override fun onComplete(task: Task<Location>) {
                // A successful task can still carry a null location when no fix is available yet,
                // in which case nothing happens.
                if (task.isSuccessful && task.result != null) {
                    lastLocation = task.result!!
                    // User.LatLng is the model written to the database, separate from the maps
                    // LatLng used for the camera.
                    val geoPoint = User.LatLng(lastLocation.latitude, lastLocation.longitude)
                    mMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(lastLocation.latitude, lastLocation.longitude),
                            17f
                        )
                    )
                    // The fix is stored under users/<uid>/location before the background location
                    // service is started.
                    saveUserLocation(geoPoint)
                    startLocationService()
                }
            }
        })
    }

    fun saveUserLocation(geoPoint: User.LatLng) {
        val uid = FirebaseAuth.getInstance().uid
        // When no user is signed in, uid is null and the write is skipped.
        if (uid != null) {
            FirebaseDatabase.getInstance().reference.child("users").child(uid).child("location")
                .setValue(geoPoint)
        }
    }

    fun createAcceptDenyRequestDialog() {
        val requestReference =
            mRequestsDatabaseReference.child(clientId).child(requestId)
        // Filled by the database callback before the dialog is built, so the positive button can
        // read it. The client is notified only if a token was found.
        var clientToken: String? = null
        mFirebaseDatabase.reference.child("users").child(clientId)
            .addListenerForSingleValueEvent(object: ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // If the client's user record is missing, no dialog appears.
                    if (dataSnapshot.exists()) {
                        clientToken = dataSnapshot.getValue(User::class.java)?.token
                        // The dialog and its button handlers are built once per activity instance;
                        // later calls only show it again.
                        if (!this@DriverActivity::mMaterialStyledDialog.isInitialized) {
                            mMaterialStyledDialog =
                                MaterialStyledDialog.Builder(this@DriverActivity)
                                    .setTitle(getString(R.string.driver_requestDialogTitle))
                                    .setDescription(getString(R.string.driver_requestDialogContent))
                                    .setIcon(R.drawable.mt_ic_folder_vanish)
                                    .setHeaderColor(R.color.colorWhite)
                                    .setPositiveText(getString(R.string.driver_requestDialog_positive))
                                    .setNegativeText(getString(R.string.driver_requestDialog_negative))
                                    .setStyle(Style.HEADER_WITH_ICON)
                                    .onPositive { _, _ ->
                                        requestReference.child("state").setValue("ACCEPTED")
                                        mMaterialStyledDialog.dismiss()
                                        clientToken?.let {
                                            sendClientNotification(
                                                it, requestId,
                                                getString(R.string.CLIENT_TO_DRIVER_ACCEPT)
                                            )
                                        }
                                        // The details read starts only after ACCEPTED is written
                                        // and the notification is sent.
                                        setRequestDetails()
                                    }
                                    .onNegative { _, _ ->
                                        requestReference.child("state").setValue("NEXT_DRIVER")
                                        mMaterialStyledDialog.dismiss()
                                    }.show()
                        } else {
                            mMaterialStyledDialog.show()
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }

    fun resetDriver() {
        // The listener must be removed while clientId still holds the old value, because removal
        // looks it up by that path.
        removeRequestEventListener()
        clientId = ""
        requestId = ""
        // Persisting the empty ids makes the restarted screen's onCreate restore "" instead of the
        // finished request.
        savePrefData()
        finish()
        // Restarts the screen with the same intent, whose request extras were already removed in
        // onResume.
        startActivity(intent)
    }

    /**
     * Both markers are replaced together. mMap must have been assigned in onMapReady first.
     */
    fun addMarkers(clientMarkerPosition: LatLng, destinationMarkerPosition: LatLng) {
        clientMarker?.remove()
        clientMarker = mMap.addMarker(
            MarkerOptions().position(clientMarkerPosition)
                .title("CLIENT")
        )

        destinationMarker?.remove()
        destinationMarker = mMap.addMarker(
            MarkerOptions().position(destinationMarkerPosition)
                .title("DESTINATIE CLIENT")
        )
    }

    /**
     * Draws whatever polylineOptions currently holds, as set by setRequestCost or
     * initializePolylineOptions.
     */
    fun addPolyline() {
        polyline?.remove()
        polyline = mMap.addPolyline(polylineOptions)
    }

    private fun removeRequestEventListener() {
        if (mRequestEventListener != null) {
            // The listener is keyed on the client path, so this must use the same clientId that
            // attachRequestEventListener used.
            mRequestsDatabaseReference.child(clientId)
                .removeEventListener(mRequestEventListener!!)
            mRequestEventListener = null
        }
    }

    private fun attachRequestEventListener() {
        mRequestEventListener = RequestValueEventListener(this)
        // The listener watches the whole requests/<clientId> node, so a change to any of that
        // client's requests reaches it.
        mRequestsDatabaseReference.child(clientId)
            .addValueEventListener(mRequestEventListener!!)
    }

    // Rebuilds the polyline from a string of "lat/lng: (lat,lng)" entries
    fun initializePolylineOptions(polylineString: String) {
        polylineOptions = polylineOptionsFrom(polylineString)
    }

    /**
     * Returns Triple(cost, Pair(origin address, destination address), route string). The distance
     * combines two legs. The first runs from the destination to Constants.proAutoLatLng. The
     * second runs from the driver through the client's origin to the destination.
     */
    fun setRequestCost(
        locationOrigin: LatLng,
        locationDestination: LatLng,
        driverLocation: LatLng,
        cartype: String
    ): Triple<Double, Pair<String, String>, String> {

        var cost = 0.0
        var distance = 0.0
        var originAddress = ""
        var destinationAddress = ""
        var polyline = ""

        val waypoints = mutableListOf<LatLng>()
        waypoints.add(locationOrigin)

        val distanceObject = Distance()
        val distanceURL = distanceObject.getDistanceURL(
                getString(R.string.google_distance_key),
                locationDestination,
                Constants.proAutoLatLng
        )
        // runBlocking with await makes each network call finish before the next step, so the
        // method returns only with complete results and blocks the calling thread meanwhile.
        runBlocking {
            val asyncObject = GlobalScope.async {
                setRequestCostDistance(
                        distanceObject,
                        distanceURL
                )
            }
            distance = asyncObject.await()
        }

        val directionObject = Direction()
        val directionURL = directionObject.getDirectionURL(
                getString(R.string.google_directions_key),
                driverLocation,
                locationDestination,
                waypoints
        )
        runBlocking {
            val asyncObject = GlobalScope.async {
                setRequestCostDirection(
                        directionObject,
                        directionURL
                )
            }
            val requestCostResponse = asyncObject.await()
            originAddress = requestCostResponse["startAddress"] as String
            destinationAddress = requestCostResponse["endAddress"] as String
            // The directions leg arrives as a string in the response map and is parsed before
            // being added to the first leg. For example, 4.0 + "8.5" gives 12.5.
            distance += (requestCostResponse["distance"] as String).toDouble()
            cost = calculateCost(distance, cartype)
            // polylineOptions is always replaced with a new object here, even when the response
            // has no route points.
            val polylineResult = requestCostResponse["polylines"] as ArrayList<*>?
            polylineOptions = PolylineOptions()
            if (!polylineResult.isNullOrEmpty()) {
                for (k in polylineResult.indices) {
                    // joinToString separates one leg's points with ", " and the legs are
                    // concatenated with no separator, giving "...(44.1,26.0)lat/lng:
                    // (44.2,26.1)...". polylineOptionsFrom still splits this correctly on the
                    // "lat/lng:" marker.
                    polyline += (polylineResult[k] as ArrayList<*>).joinToString()
                    polylineOptions?.addAll(polylineResult[k] as ArrayList<LatLng>)
                    // Width, colour and geodesic are reapplied on each leg with the same values
                    // used by polylineOptionsFrom.
                    polylineOptions?.width(10f)
                    polylineOptions?.color(Color.BLUE)
                    polylineOptions?.geodesic(true)
                }
            }
        }

        return Triple(cost, Pair(originAddress, destinationAddress), polyline)
    }

    // Flat fare under 10 km, otherwise base fare plus a per-km rate for the vehicle category
    private fun calculateCost(distance: Double, category: String): Double {
        // The category must equal one of the chip label strings exactly; anything else costs 0.0.
        // For Auto, 9.9 gives 150.0 while 12 gives 150 + 2.5 * 12 = 180.0. The price jumps at
        // exactly 10, since 10 gives 175.0.
        return (
            when (category) {
                getString(R.string.main_chipAuto) -> {
                    if (distance < 10) 150.0 else 150 + 2.5 * distance
                }
                getString(R.string.main_chipSUV) -> {
                    if (distance < 10) 200.0 else 200 + 3.0 * distance
                }
                getString(R.string.main_chipUtil) -> {
                    if (distance < 10) 250.0 else 250 + 3.5 * distance
                }
                else -> {
                    0.0
                }
            }
        ).roundDecimals(2)
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        // Without the permission, the map reference is not kept and the method returns after
        // asking.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // LOCATION_PERMISSION_REQUEST_CODE identifies this permission request.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                Constants.LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }

        // mMap is assigned only after the permission check passes (here or, once granted, from
        // onRequestPermissionsResult). Until then addMarkers and addPolyline cannot be used.
        mMap = googleMap

        mMap.uiSettings.isZoomControlsEnabled = true
        mMap.isMyLocationEnabled = true

        // Runs after mMap is assigned, because the location callback animates the map's camera.
        getLastKnownLocation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the location is allowed, the map is asked for again and the setup above runs.
        if (requestCode == Constants.LOCATION_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            (supportFragmentManager.findFragmentById(R.id.map_driver) as SupportMapFragment).getMapAsync(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Only the sign-out item is handled here; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuItem_signOut -> {
                signOutToMain()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun savePrefData() {
        val preferences = applicationContext.getSharedPreferences("TractAutoGJPreferences",
            Context.MODE_PRIVATE)
        // apply writes asynchronously. The keys are the same ones onCreate reads through
        // restorePrefData.
        preferences.edit().apply {
            putString("requestId", requestId)
            putString("clientID", clientId)
            apply()
        }
    }

    private fun restorePrefData(prefName: String) : String {
        val preferences = applicationContext.getSharedPreferences("TractAutoGJPreferences",
            Context.MODE_PRIVATE)
        // A missing key yields "", the same empty value that means no active request.
        return preferences.getString(prefName, "") ?: ""
    }
}

/**
 * Expects "lat,lng" with no spaces, for example "44.43,26.10" gives LatLng(44.43, 26.10). Fewer
 * than two parts or non-numeric text throws.
 */
private fun makeLatLng(latLng: String): LatLng {
    val splitStrings = latLng.split(",")
    val latString = splitStrings[0]
    val lngString = splitStrings[1]

    val lat = latString.toDouble()
    val lng = lngString.toDouble()
    return LatLng(lat, lng)
}

// Parses a string of "lat/lng: (lat,lng)" entries into polyline options (driver and client screens)
fun polylineOptionsFrom(polylineString: String): PolylineOptions {
    // For example, "lat/lng: (44.1,26.0), lat/lng: (44.2,26.1)" splits into "", " (44.1,26.0), "
    // and " (44.2,26.1)". The empty first part is skipped.
    val latLngStrings = polylineString.split("lat/lng:")
    val latLngList = mutableListOf<LatLng>()

    for (element in latLngStrings) {
        if (element.isNotEmpty()) {
            // Continuing the example, " (44.1,26.0), " trims to "(44.1,26.0),". Removing "(" and
            // then ")," leaves "44.1,26.0". The last entry loses its ")" through the final
            // replace.
            latLngList.add(makeLatLng(element.trim().replace("(", "").replace("),", "").replace(")", "")))
        }
    }

    val polylineOptions = PolylineOptions()
    polylineOptions.addAll(latLngList)
    polylineOptions.width(10f)
    polylineOptions.color(Color.BLUE)
    polylineOptions.geodesic(true)
    return polylineOptions
}
