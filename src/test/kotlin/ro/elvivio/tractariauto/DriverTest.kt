/*
 * Each test seeds records with write(), opens DriverActivity or a service under Robolectric, acts
 * through dialogs and buttons, and checks the result by reading the database back. The request
 * under test always sits at requests/<client>/r1. request() creates the client, his request in a
 * chosen state and the signed-in driver at a fixed point. offer() builds the intent that opens the
 * screen on that request. screenIn() opens the screen while the request is DRIVER_SET and writes
 * the state under test only afterwards, so the screen sees it arrive as a change. waitUntil covers
 * results that land only after the screen's pending work runs.
 */
package ro.elvivio.tractariauto

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The driver's side: push messages, the offer, the request's states on his screen, his location, restarts. */
class DriverTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by request() or by a test's own signIn; reading either before then throws, as with any
     * unset lateinit property.
     */
    private lateinit var client: String
    private lateinit var driver: String

    // Near proAuto's meridian (45.037835, 23.297793), five decimals as routes carry: destination 3.3 km north of it, the client
    // 5.6 km beyond, the driver 5.6 km further still; the route driver -> client -> destination is 11.2 km.
    private val lng = 23.29779
    private val destination = LatLng(45.06784, lng)
    private val origin = LatLng(45.11784, lng)
    private val driverAt = LatLng(45.16784, lng)
    /**
     * text gives "lat,lng", the form expected for startAddress and endAddress; node gives the
     * latitude/longitude map stored for origin, destination, driverLocation and
     * users/<id>/location.
     */
    private fun text(p: LatLng) = "${p.latitude},${p.longitude}"
    private fun node(p: LatLng) = mapOf("latitude" to p.latitude, "longitude" to p.longitude)

    /** A client with a request in [state] (its accepted fields when [accepted]), and the driver signed in at [driverAt]. */
    private fun request(state: String, accepted: Boolean = true) {
        // The client signs in first, so his id can key both his user record and his request.
        client = signIn("+40711111111")
        write("users/$client", mapOf("name" to "Maria", "phone" to "+40711111111", "carNo" to "GJ01ABC",
            "carType" to "SUV", "token" to FirebaseMessaging.getInstance().token.result))
        // With accepted, the addresses and route that accepting would write are already there, so
        // later states start complete; without it, the offer tests can check that accepting writes
        // them.
        val done = if (accepted) mapOf("startAddress" to text(origin), "endAddress" to text(destination),
            "polylineString" to listOf(driverAt, origin, origin, destination).joinToString()) else emptyMap()
        write("requests/$client/r1", mapOf("origin" to node(origin), "destination" to node(destination),
            "details" to "Pana de motor", "state" to state) + done)
        // The driver signs in last, so the screens opened afterwards act as him.
        driver = signIn("+40722222222")
        write("users/$driver", mapOf("phone" to "+40722222222", "driver" to true, "occupied" to accepted))
        putLocation(driverAt.latitude, driverAt.longitude)
    }

    /**
     * These are the same two extras the push notification's intent carries, as
     * pushMessageOpensTheScreenItsBodyNames checks.
     */
    private fun offer() = Intent(app, DriverActivity::class.java)
        .putExtra(Constants.EXTRA_REQUEST_ID, "r1").putExtra(Constants.EXTRA_CLIENT_ID, client)

    /** The driver's screen opened on the request, then the request moved to [state] (his location is known by then, as on a device). */
    private fun screenIn(state: String): DriverActivity {
        request("DRIVER_SET")
        val screen = launch(DriverActivity::class.java, offer())
        write("requests/$client/r1/state", state)
        return screen
    }

    private fun state() = read("requests/$client/r1/state")
    /**
     * Null unless the latest dialog is showing and has this title, so callers can poll for it.
     */
    private fun dialogTitled(title: Int) = latestDialog().takeIf { it.isShowing && it.titleView.text == app.getString(title) }
    private fun click(title: Int, action: DialogAction = DialogAction.POSITIVE) {
        // Waiting first keeps the press from landing on an older dialog, or on none, while the
        // screen's work is still pending.
        waitUntil { dialogTitled(title) != null }
        latestDialog().getActionButton(action).performClick()
        // Lets the work started by the button run before the caller reads its results.
        idle()
    }
    private fun clientMessage(body: Int) {
        val sent = ArrayList<Map<String, String>>()
        // Every poll adds whatever messages() gives, and single() then demands exactly one message
        // over all polls, so a second or repeated message fails the check.
        waitUntil { sent.addAll(messages().map { it.data }); sent.isNotEmpty() }
        // The leading 1 is the digit that makes the notification open the client's screen, as the
        // push message test shows.
        assertEquals(mapOf("title" to app.getString(R.string.client_notificationTitle), "body" to "1" + app.getString(body),
            "requestId" to "r1", "clientId" to client), sent.single())
    }

    @Test
    fun pushMessageOpensTheScreenItsBodyNames() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The body's first character picks the screen, 0 for the driver's and 1 for the client's;
        // the rest becomes the notification text.
        for ((body, screen) in listOf("0Un client" to DriverActivity::class.java, "1Soferul" to ClientActivity::class.java)) {
            service.onMessageReceived(RemoteMessage(mapOf("title" to "Tractari", "body" to body, "requestId" to "r1", "clientId" to "c1")))
            // Both messages post under id 102, so each is read right after its own message, before
            // the next one replaces it.
            val notification = notifications.getNotification(102)
            assertEquals(body.substring(1), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            val opens = shadowOf(notification.contentIntent).savedIntent
            assertEquals(screen.name, opens.component!!.className)
            assertEquals("r1", opens.getStringExtra(Constants.EXTRA_REQUEST_ID))
            assertEquals("c1", opens.getStringExtra(Constants.EXTRA_CLIENT_ID))
        }
    }

    @Test
    fun acceptedOfferSetsTheDriverWithPriceAndRoute() {
        request("PENDING_DRIVER", accepted = false)
        // The offer is pending and unaccepted, so no addresses or route exist yet; the dialog
        // draws only on the user and request records.
        launch(DriverActivity::class.java, offer())
        waitUntil { dialogTitled(R.string.driver_acceptRequestTitle) != null }
        val shown = latestDialog().contentView!!.text.toString()
        for (line in listOf("Nume client: Maria", "Telefon: +40711111111", "Nr.masina: GJ01ABC", "Tip masina: SUV",
                "Locatia clientului: ${text(origin)}", "Destinatia clientului: ${text(destination)}", "Detalii: Pana de motor"))
            assertTrue(shown, shown.contains(line))
        click(R.string.driver_acceptRequestTitle)
        val written = read("requests/$client/r1") as Map<*, *>
        assertEquals("DRIVER_SET", written["state"])
        assertEquals(driver, written["driverId"])
        // This is the position putLocation gave in request(), recorded when he accepts.
        assertEquals(node(driverAt), written["driverLocation"])
        // SUV: 200 + 3.0 * (3.3 + 5.6 + 5.6) km
        assertEquals(243.5, written["cost"])
        assertEquals(text(origin), written["startAddress"])
        assertEquals(text(destination), written["endAddress"])
        assertEquals(listOf(driverAt, origin, origin, destination).joinToString(), written["polylineString"])
        // request() had set occupied to false for the unaccepted offer.
        assertEquals(true, read("users/$driver/occupied"))
    }

    @Test
    fun declinedOfferGoesToTheNextDriverAndResets() {
        request("PENDING_DRIVER", accepted = false)
        val screen = launch(DriverActivity::class.java, offer())
        click(R.string.driver_acceptRequestTitle, DialogAction.NEGATIVE)
        assertEquals("NEXT_DRIVER", state())
        assertTrue(screen.isFinishing)
        // The declining screen clears its request id and restarts itself without request extras,
        // ready for another offer.
        assertEquals("", screen.requestId)
        val again = shadowOf(screen).nextStartedActivity
        assertEquals(DriverActivity::class.java.name, again.component!!.className)
        assertFalse(again.hasExtra(Constants.EXTRA_REQUEST_ID))
    }

    @Test
    fun offerWhileBusyIsPassedOn() {
        request("PENDING_DRIVER", accepted = false)
        // A stored active request r0 makes the driver busy; commit() writes it at once, before the
        // screen reads it.
        app.getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(Constants.PREFERENCES_DRIVER_REQUEST_ID, "r0").putString(Constants.PREFERENCES_DRIVER_CLIENT_ID, client).commit()
        val screen = launch(DriverActivity::class.java, offer())
        // The new offer is passed on at launch, with no button pressed, and the screen keeps r0.
        assertEquals("NEXT_DRIVER", state())
        assertEquals("r0", screen.requestId)
    }

    @Test
    fun paidRequestGoesPendingAndShowsTheWayToTheClient() {
        val screen = screenIn("PAYMENT_MADE")
        waitUntil { dialogTitled(R.string.driver_paymentMadeTitle) != null }
        // A further change in the same state adds no second dialog.
        write("requests/$client/r1/details", "Pana de motor, roata")
        // Only one dialog is showing after the second change while the state is PAYMENT_MADE.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        click(R.string.driver_paymentMadeTitle)
        assertEquals("PENDING", state())
        val details = screen.findViewById<TextView>(R.id.textView_driver_requestDetails)
        waitUntil { details.visibility == View.VISIBLE }
        for (line in listOf("Nume client: Maria", "Locatia clientului: ${text(origin)}", "Destinatia clientului: ${text(destination)}"))
            assertTrue(details.text.toString(), details.text.contains(line))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.button_driver_arrivedAtClient).visibility)
        // The map's one polyline holds exactly the points that polylineString was joined from in
        // request().
        assertEquals(listOf(driverAt, origin, origin, destination), screen.mMap.polylines.single().points)
        // Compared as sets, so marker order and repeats don't count.
        assertEquals(setOf(origin, destination), screen.mMap.markers.map { it.position }.toSet())
    }

    @Test
    fun arrivalNotifiesTheClientAndMovesOnOnlyWithinATenthOfAKilometre() {
        val screen = screenIn("PENDING")
        val arrived = screen.findViewById<View>(R.id.button_driver_arrivedAtClient)
        // 1 km short of the client: he is told, the request stays
        val short = LatLng(origin.latitude + 0.009, lng)
        putLocation(short.latitude, short.longitude)
        arrived.performClick()
        click(R.string.driver_confirmArrivalTitle)
        clientMessage(R.string.driver_notificationArrivedAtClientBody)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.driver_notificationArrivedAtClientToast) }
        // Waiting for the stored location shows that the screen had the short position before the
        // state is checked; 0.009 degrees is about 1.0 km, far beyond 0.1 km.
        waitUntil { read("users/$driver/location") == node(short) }
        assertEquals("PENDING", state())
        // about 50 m from him
        putLocation(origin.latitude + 0.00045, lng)
        arrived.performClick()
        click(R.string.driver_confirmArrivalTitle)
        // clientMessage starts a fresh list, so only this second message counts.
        clientMessage(R.string.driver_notificationArrivedAtClientBody)
        waitUntil { state() == "PENDING_DESTINATION" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.button_driver_completeRequest).visibility)
    }

    @Test
    fun completionNotifiesTheClientAndFreesTheDriver() {
        val screen = screenIn("PENDING_DESTINATION")
        screen.findViewById<View>(R.id.button_driver_completeRequest).performClick()
        click(R.string.driver_confirmFinishTitle)
        // The state changes on confirmation itself, before the final dialog is answered.
        assertEquals("COMPLETED", state())
        clientMessage(R.string.driver_notificationArrivedAtDestinationBody)
        click(R.string.driver_requestCompletedTitle)
        assertEquals(false, read("users/$driver/occupied"))
        assertTrue(screen.isFinishing)
        // The stored request id is left as an empty string, not removed, so a null here would fail
        // the check.
        assertEquals("", app.getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE)
            .getString(Constants.PREFERENCES_DRIVER_REQUEST_ID, null))
    }

    @Test
    fun locationServiceKeepsTheDriversLocation() {
        driver = signIn("+40722222222")
        putLocation(driverAt.latitude, driverAt.longitude)
        // Built with an empty intent, created, and started once with flags 0 and start id 1.
        val service = Robolectric.buildService(LocationService::class.java, Intent()).create().startCommand(0, 1)
        // Feeds a GPS fix to Robolectric's LocationManager shadow, which hands it to the
        // registered listeners.
        val moveTo = { p: LatLng -> shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = p.latitude
            longitude = p.longitude
            time = System.currentTimeMillis()
        }) }
        moveTo(origin)
        idle()
        assertEquals(node(origin), read("users/$driver/location"))
        // A stopped service saves no more.
        service.destroy()
        // Destroying the service clears SingletonServiceManager's running flag.
        assertFalse(SingletonServiceManager.isServiceRunning)
        moveTo(destination)
        idle()
        // Still the origin: the fix at destination was not saved.
        assertEquals(node(origin), read("users/$driver/location"))
    }

    @Test
    fun locationAllowedLaterSetsUpTheMap() {
        driver = signIn("+40722222222")
        // Launched before any location is known; putLocation follows, then the grant for request
        // code 101 sets up the map.
        val screen = launch(DriverActivity::class.java)
        putLocation(driverAt.latitude, driverAt.longitude)
        screen.onRequestPermissionsResult(101, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        // The grant leads to the driver's location being stored and the camera being centred on
        // it.
        waitUntil { read("users/$driver/location") == node(driverAt) }
        assertEquals(driverAt, screen.mMap.cameraTarget)
    }

    @Test
    fun restartRestoresTheActiveRequest() {
        request("PENDING")
        // One full lifecycle on the offer intent; idle() runs the screen's pending work before it
        // is paused, stopped and destroyed.
        Robolectric.buildActivity(DriverActivity::class.java, offer()).setup().also { idle() }.pause().stop().destroy()
        // There are no extras this time, so the ids can only come from what the first screen left
        // behind.
        val screen = launch(DriverActivity::class.java)
        assertEquals("r1", screen.requestId)
        assertEquals(client, screen.clientId)
        waitUntil { screen.findViewById<View>(R.id.button_driver_arrivedAtClient).visibility == View.VISIBLE }
        assertEquals(driverAt, screen.mMap.cameraTarget)
    }

    @Test
    fun costByCarTypeUnderAndOverTenKilometresAndTheRouteReadBack() {
        request("DRIVER_SET")
        val screen = launch(DriverActivity::class.java)
        // The three chip labels, plus Tir, which no chip names; Tir's fare is 0.0 at both
        // distances.
        val types = listOf(R.string.main_chipAuto, R.string.main_chipSUV, R.string.main_chipUtil).map { app.getString(it) } + "Tir"
        // 3.3 km to proAuto + 2 * 2.2 km of route = 7.7 km: flat fares
        val near = LatLng(45.08784, lng)
        // Here the destination also serves as the driver's position, the third argument; first is
        // the fare.
        assertEquals(listOf(150.0, 200.0, 250.0, 0.0), types.map { screen.setRequestCost(near, destination, destination, it).first })
        // 3.3 + 2 * 5.6 = 14.5 km: base fare and a rate per km
        assertEquals(listOf(186.25, 243.5, 300.75, 0.0), types.map { screen.setRequestCost(origin, destination, driverAt, it).first })
        val route = screen.setRequestCost(origin, destination, driverAt, types[0]).third
        // setRequestCost also leaves the route in polylineOptions.
        val computed = screen.polylineOptions!!.points
        assertEquals(listOf(driverAt, origin, origin, destination), computed)
        // Feeding the returned route back in rebuilds the same points.
        screen.initializePolylineOptions(route)
        assertEquals(computed, screen.polylineOptions!!.points)
    }

    @Test
    fun distancesReadMetresAndKilometresAndRoutesSumTheirLegs() = runBlocking {
        // along a meridian: 0.00764 degrees is 850 m, 0.1106 degrees is 12.3 km
        val a = LatLng(45.0, 23.0)
        val b = LatLng(45.00764, 23.0)
        val c = LatLng(45.11824, 23.0)
        val distance = Distance()
        // getDistance reads the distance for the URL built from two points and gives it in km; "k"
        // is only the key argument.
        assertEquals(0.85, distance.getDistance(distance.getDistanceURL("k", a, b)), 1e-9)
        assertEquals(12.3, distance.getDistance(distance.getDistanceURL("k", b, c)), 1e-9)
        // This is a route from a to c through b; its distance is the sum of the legs, 0.85 + 12.3
        // = 13.15 km, returned as a string.
        val route = Direction().getDirection(Direction().getDirectionURL("k", a, c, listOf(b)))
        assertEquals(13.15, (route["distance"] as String).toDouble(), 1e-9)
        // startAddress is the waypoint b, not a, just as a request's startAddress is the client's
        // place between driver and destination.
        assertEquals(text(b), route["startAddress"])
        assertEquals(text(c), route["endAddress"])
        // There is one list per route, holding each leg's two ends, so b appears twice.
        assertEquals(listOf(listOf(a, b, b, c)), route["polylines"])
    }
}
