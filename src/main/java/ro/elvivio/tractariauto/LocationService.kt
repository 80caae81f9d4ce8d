/*
 * Runs a started service that gets periodic fused location updates and writes each fix to the
 * Firebase Realtime Database under users/<uid>/location. onCreate creates the location client and,
 * on Android O and later, a notification channel and a foreground notification. onStartCommand
 * then registers the update callback, and each update flows into saveUserLocation.
 * SingletonServiceManager.isServiceRunning is shared state: it is set true on start and set false
 * when the service stops itself or is destroyed.
 */
package ro.elvivio.tractariauto

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class LocationService : Service() {

    /**
     * Assigned in onCreate, which runs before onStartCommand, so getLocation can use it.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Holds the registered callback so onDestroy can remove that same instance; it stays null if
     * the permission check stops the service first.
     */
    private var mLocationCallback: LocationCallback? = null

    override fun onCreate() {
        super.onCreate()
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channelId = "gps service" // for an O+ device this channel is essential and cannot be left out to avoid crashing

            val channel = NotificationChannel(channelId,
                "gps service",
                NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)

            val notification = NotificationCompat.Builder(this, channelId)
                .setContentTitle("")
                .setContentText("").build()

            // Below Android O this block is skipped, so the service runs without a foreground
            // notification.
            startForeground(101, notification)
        }
    }

    override fun onStartCommand (intent: Intent, flags: Int, startId: Int): Int {
        // This is set before getLocation because getLocation may reset it to false when permission
        // is missing.
        SingletonServiceManager.isServiceRunning = true
        getLocation()
        // If the system kills the service, it is not recreated until another start command
        // arrives.
        return Service.START_NOT_STICKY
    }

    /**
     * The lint suppression relies on the explicit fine-location check below, which runs before the
     * updates are requested.
     */
    @SuppressLint("MissingPermission")
    private fun getLocation(){
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        locationRequest.interval = Constants.UPDATE_INTERVAL // 3 minutes in milliseconds
        locationRequest.fastestInterval = Constants.FASTEST_INTERVAL // 1 minute in milliseconds
        locationRequest.smallestDisplacement = Constants.SMALLEST_DISPLACEMENT // 50 meters

        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            SingletonServiceManager.isServiceRunning = false
            stopSelf()
            return
        }
        // Because onStartCommand runs on the main thread, callbacks are delivered on the main
        // looper.
        mFusedLocationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.lastLocation

                if (location != null) {
                    // This is null when no user is signed in.
                    val uid = FirebaseAuth.getInstance().uid
                    val geoPoint = User.LatLng(location.latitude, location.longitude)

                    val userLocation = hashMapOf<String, Any?>(
                        "user" to uid,
                        "location" to geoPoint
                    )
                    saveUserLocation(userLocation)
                }
            }
        }.also { mLocationCallback = it }, Looper.myLooper())
    }

    override fun onDestroy() {
        super.onDestroy()
        // However the service is stopped, its updates stop with it.
        mLocationCallback?.let { mFusedLocationClient.removeLocationUpdates(it) }
        SingletonServiceManager.isServiceRunning = false
    }

    /**
     * Only the location value is written; it overwrites the previous value at
     * users/<uid>/location. The asynchronous write result is not observed.
     */
    private fun saveUserLocation(userLocation: HashMap<String, Any?>) {
        try {
            val reference = FirebaseDatabase.getInstance().reference
            val userReference = reference.child("users").child(userLocation["user"] as String).child("location")
            userReference.setValue(userLocation["location"])

        } catch (e: NullPointerException) {
            Log.e("LOCATION SERVICE", "saveUserLocation: NullPointerException: " + e.message)
            // Clearing the flag here and in onDestroy keeps it false whichever path ends the
            // service.
            SingletonServiceManager.isServiceRunning = false
            stopSelf()
        }

    }

    /**
     * Binding is not supported, so only started use works.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
