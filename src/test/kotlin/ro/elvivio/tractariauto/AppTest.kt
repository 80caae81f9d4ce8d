/*
 * Base for the Robolectric tests. Before each test it puts the world back to a known start: it
 * starts the local server and points both API base URLs at it through system properties, deletes
 * the whole database, signs out, turns payment approval off and clears the service flag. Then it
 * runs the main looper and drains queued pushes. JUnit runs this @Before ahead of any subclass
 * @Before, so subclass setup builds on the empty world. Screens opened through launch are recorded
 * and destroyed after the test. read and write idle the looper, so database listeners have fired
 * before they return.
 */
package ro.elvivio.tractariauto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.braintreepayments.api.dropin.DropInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.LocalServer

/**
 * The tests' shared part: one world per test (local server, empty database, nobody signed in),
 * signing in, the device's location, the main looper, and screens closed after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Holds the controller of each screen opened through launch, for closeScreens. Screens built
     * directly with Robolectric.buildActivity are not in it.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun freshWorld() {
        val base = LocalServer.start()
        System.setProperty("tractariauto.mapsApiUrl", base + "maps/api/")
        System.setProperty("tractariauto.notificationApiUrl", base + "api/")
        // Setting null on the root removes every node, so no data carries over between tests.
        FirebaseDatabase.getInstance().reference.setValue(null)
        FirebaseAuth.getInstance().signOut()
        DropInActivity.approvePayments(false)
        SingletonServiceManager.isServiceRunning = false
        idle()
        // Drops pushes left for this install's token by the previous test; the returned list is
        // discarded.
        messages()
    }

    @After
    fun closeScreens() {
        // Paused and destroyed screens take their database listeners off the shared tree.
        for (screen in screens.reversed()) runCatching { screen.pause().stop().destroy() }
        idle()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val screen = Robolectric.buildActivity(type, intent)
        screens.add(screen)
        // setup takes the screen through create, start and resume to visible. The idle that
        // follows runs the work those steps posted, such as database callbacks.
        screen.setup()
        idle()
        return screen.get()
    }

    /** Starts the screen the given one started last. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        // On failure the message shows what was actually started, including "null" when nothing
        // was.
        assertTrue("${from.javaClass.simpleName} started ${next?.component}", next?.component?.className == type.name)
        return launch(type, next)
    }

    fun signIn(phoneOrEmail: String): String {
        val uid = FirebaseAuth.getInstance().signIn(phoneOrEmail).uid
        idle()
        return uid
    }

    fun putLocation(latitude: Double, longitude: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            // Stamped with the current time, so the last known fix looks recent when the screen
            // reads it.
            time = System.currentTimeMillis()
        })
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the app's background work (HTTP, coroutines) run until [done]. */
    fun waitUntil(done: () -> Boolean) {
        // Gives up after 10 s. The 20 ms sleeps let background threads make progress between
        // looper drains, and the final assert turns a timeout into a failure.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue("timed out", done())
    }

    fun read(path: String): Any? {
        // Stays null if the node is absent, or if the read was cancelled or had not answered by
        // the idle below.
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { value = dataSnapshot.value }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        idle()
        return value
    }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle()
    }

    /** The push messages queued for this install's token (client, driver and admin share it). */
    fun messages(): List<RemoteMessage> = FirebaseMessaging.takeMessages(FirebaseMessaging.getInstance().token.result!!)

    /**
     * The cast throws if no dialog has been shown or the latest one is not a MaterialDialog.
     */
    fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog
}
