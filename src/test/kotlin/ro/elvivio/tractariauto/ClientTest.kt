/*
 * Drives ClientActivity through a whole request against the local database and push queue. @Before
 * signs in a phone client placed at 45.04,23.27. Tests then seed driver nodes and the request r1
 * under requests/<uid>, launch the screen and move the request on by writing its state string or
 * clicking dialogs. open writes r1 and launches the screen the way a notification does, with
 * EXTRA_REQUEST_ID. dialog and pushes wait for results that arrive off the main thread; dropIn
 * passes the payment screen's answer back. assertReset checks the common end: the screen finished,
 * restarted itself and cleared the stored request id.
 */
package ro.elvivio.tractariauto

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.braintreepayments.api.dropin.DropInActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.chip.ChipGroup
import com.google.firebase.messaging.FirebaseMessaging
import com.mancj.materialsearchbar.MaterialSearchBar
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The client's side of a request: map and search, the request, dispatch, payment, the way, the end, restart. */
class ClientTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by signedInClient; req and every path built from uid are valid only after it has run.
     */
    private var uid = ""
    private val req get() = "requests/$uid/r1"
    // What the driver's accept writes to the request, after its state (ClientRequestListener's order).
    private val accepted = listOf("driverId" to "near", "driverLocation" to at(45.05, 23.28), "cost" to 200.0,
        "startAddress" to "45.04,23.27", "endAddress" to "44.43,26.1", "polylineString" to ROUTE)

    @Before
    fun signedInClient() {
        // Pushes left on the three driver tokens from an earlier test would otherwise satisfy
        // pushes() at once.
        listOf(NEAR, FAR, BUSY).forEach { FirebaseMessaging.takeMessages(it) }
        // The location is set before sign-in and launch, so the screen finds a last known fix of
        // 45.04,23.27.
        putLocation(45.04, 23.27)
        uid = signIn(PHONE)
        write("users/$uid/phone", PHONE)
    }

    @Test
    fun mapShowsTheDeviceAndAPickedSuggestionBecomesTheDestination() {
        val a = launch(ClientActivity::class.java)
        // The camera starts on the last known fix that signedInClient put in.
        assertEquals(LatLng(45.04, 23.27), a.mMap.cameraTarget)
        // Of the two geocoder answers only the RO one is expected as a suggestion; the HU one must
        // be filtered out.
        shadowOf(a.mPlacesClient.geocoder).setFromLocation(listOf(
            place("RO", 44.43, 26.1, "Piata Unirii, Bucuresti"), place("HU", 47.5, 19.04, "Piata, Budapest")))
        val bar = a.findViewById<MaterialSearchBar>(R.id.searchBar_client_destination)
        (bar.getChildAt(0) as EditText).setText("Piata")
        idle()
        assertEquals(listOf("Piata Unirii, Bucuresti"), bar.lastSuggestions)
        assertTrue(bar.isSuggestionsVisible)
        (bar.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        idle()
        assertEquals("Piata Unirii, Bucuresti", bar.text)
        assertEquals(LatLng(44.43, 26.1), a.destinationMarker!!.position)
        assertEquals(LatLng(44.43, 26.1), a.mMap.cameraTarget)
        assertEquals(LatLng(44.43, 26.1), LatLng(a.destLocation.latitude, a.destLocation.longitude))
    }

    @Test
    fun withoutAKnownFixOnlyTheFirstUpdateMovesTheMap() {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // Without a last known fix, lastLocation starts null and only live updates can place the
        // camera.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        val a = launch(ClientActivity::class.java)
        assertNull(a.lastLocation)
        manager.simulateLocation(fix(45.1, 23.3, 1_000))
        idle()
        assertEquals(LatLng(45.1, 23.3), a.mMap.cameraTarget)
        assertEquals(45.1, a.lastLocation!!.latitude, 0.0)
        // A second fix almost ten minutes later must leave the camera at 45.1,23.3, where the
        // first fix put it.
        manager.simulateLocation(fix(45.2, 23.4, 600_000))
        idle()
        assertEquals(LatLng(45.1, 23.3), a.mMap.cameraTarget)
    }

    @Test
    fun searchForDriverAsksForCompleteDetailsThenWritesTheRequest() {
        driver("near", NEAR, 45.05, 23.28)
        // The profile fields are expected to prefill the dialog: name, phone, car number and the
        // checked car-type chip.
        write("users/$uid", mapOf("phone" to PHONE, "name" to "Maria", "carNo" to "GJ01ABC", "carType" to "SUV"))
        val a = launch(ClientActivity::class.java)
        // The destination is set directly, skipping the search bar.
        a.destLocation.latitude = 44.43
        a.destLocation.longitude = 26.1
        a.findViewById<View>(R.id.btn_client_searchForDriver).performClick()
        idle()
        val d = dialog(R.string.client_detailsRequestTitle)
        val view = d.customView!!
        val name = view.findViewById<TextView>(R.id.editText_clientReqLay_name)
        val details = view.findViewById<TextView>(R.id.editText_clientReqLay_details)
        assertEquals("Maria", name.text.toString())
        assertEquals(PHONE, view.findViewById<TextView>(R.id.editText_clientReqLay_phone).text.toString())
        assertEquals("GJ01ABC", view.findViewById<TextView>(R.id.editText_clientReqLay_carNo).text.toString())
        assertEquals("SUV", view.findViewById<ChipGroup>(R.id.chipGroup_clientReqL_carType).getCheckedChip()?.text)

        // With details empty, confirming marks only that field, keeps the dialog open and writes
        // nothing under requests/<uid>.
        d.click(DialogAction.POSITIVE)
        assertTrue(d.isShowing)
        assertNotNull(details.error)
        assertNull(name.error)
        assertNull(read("requests/$uid"))

        details.text = "Pana de motor"
        d.click(DialogAction.POSITIVE)
        assertFalse(d.isShowing)
        // The request id is generated by the screen, so it is read back from it.
        val request = read("requests/$uid/${a.requestId}") as Map<*, *>
        assertEquals("Pana de motor", request["details"])
        // origin comes from the device fix and destination from destLocation; the new state is
        // PENDING_DRIVER.
        assertEquals(at(45.04, 23.27), request["origin"])
        assertEquals(at(44.43, 26.1), request["destination"])
        assertEquals("PENDING_DRIVER", request["state"])
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rippleBg_client).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_client_searchForDriver).visibility)
    }

    @Test
    fun requestBeforeTheFirstFixSaysSoAndKeepsTheDialog() {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        write("users/$uid", mapOf("phone" to PHONE, "name" to "Maria", "carNo" to "GJ01ABC", "carType" to "SUV"))
        val a = launch(ClientActivity::class.java)
        a.findViewById<View>(R.id.btn_client_searchForDriver).performClick()
        idle()
        val d = dialog(R.string.client_detailsRequestTitle)
        d.customView!!.findViewById<TextView>(R.id.editText_clientReqLay_details).text = "Pana de motor"
        d.click(DialogAction.POSITIVE)
        assertEquals(a.getString(R.string.client_locationUnknown), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        assertNull(read("requests/$uid"))
        manager.simulateLocation(fix(45.1, 23.3, 1_000))
        idle()
        d.click(DialogAction.POSITIVE)
        assertEquals(at(45.1, 23.3), (read("requests/$uid/${a.requestId}") as Map<*, *>)["origin"])
    }

    @Test
    fun dispatchOffersTheNearestFreeDriverThenTheNextThenGivesUp() {
        // far sits at 44.43,26.1, near about 0.01 degrees from the client, and busy on the
        // client's own spot but occupied. Dispatch must go near, then far, then give up, and never
        // reach busy.
        driver("far", FAR, 44.43, 26.1)
        driver("near", NEAR, 45.05, 23.28)
        driver("busy", BUSY, 45.04, 23.27, occupied = true)
        val a = open("PENDING_DRIVER")
        // The expected body is "0" followed by the help text, and the data carries requestId r1
        // and the client's uid.
        assertEquals(mapOf("title" to a.getString(R.string.client_notificationTitle),
            "body" to "0" + a.getString(R.string.client_notificationHelpBody), "requestId" to "r1", "clientId" to uid),
            pushes(NEAR).single())
        assertTrue(FirebaseMessaging.takeMessages(FAR).isEmpty())

        // NEXT_DRIVER makes the screen offer r1 to the next free driver and set the state back to
        // PENDING_DRIVER.
        write("$req/state", "NEXT_DRIVER")
        assertEquals("r1", pushes(FAR).single()["requestId"])
        assertEquals("PENDING_DRIVER", read("$req/state"))

        // With no free driver left, a second NEXT_DRIVER brings the no-drivers dialog; NEUTRAL
        // writes NO_DRIVER and resets.
        write("$req/state", "NEXT_DRIVER")
        dialog(R.string.client_noDriversTitle).click(DialogAction.NEUTRAL)
        assertEquals("NO_DRIVER", read("$req/state"))
        assertReset(a)
        assertTrue(FirebaseMessaging.takeMessages(BUSY).isEmpty())
    }

    @Test
    fun dispatchLooksUpDistancesWithoutHoldingTheScreen() {
        driver("near", NEAR, 45.05, 23.28)
        // A bare socket on a free loopback port acts as the maps server, so the test decides when
        // the distance answer arrives.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { maps ->
            maps.soTimeout = 10_000
            System.setProperty("tractariauto.mapsApiUrl", "http://127.0.0.1:${maps.localPort}/")
            // The screen is back while the distance is still asked for.
            val a = open("PENDING_DRIVER")
            // The screen is already back with the driver at DISTANCE_TO_DRIVER_INIT before the
            // socket has even accepted the call.
            assertEquals(Constants.DISTANCE_TO_DRIVER_INIT, a.driversList.values.single(), 0.0)
            maps.accept().use { call ->
                val asked = call.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line; the request itself is not
                // checked.
                while (!asked.readLine().isNullOrEmpty()) { }
                // A single row and element with text "1.2 km"; the screen is expected to store 1.2
                // for the driver and only then push to him.
                val body = """{"rows":[{"elements":[{"distance":{"text":"1.2 km"}}]}]}"""
                call.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                    "Content-Length: ${body.length}\r\nConnection: close\r\n\r\n$body").toByteArray())
            }
            assertEquals("r1", pushes(NEAR).single()["requestId"])
            assertEquals(1.2, a.driversList.values.single(), 0.0)
        }
    }

    @Test
    fun paidRequestNotifiesTheDriverToSetOff() {
        driver("near", NEAR, 45.05, 23.28)
        val a = open("PENDING_DRIVER")
        // Takes the dispatch push, so single() below sees only the payment one.
        pushes(NEAR)
        accept()
        val d = dialog(R.string.client_paymentMethodTitle)
        // The cost of 200.0 written by accept shows in the price text as "Pret: 200.0 RON".
        assertTrue(d.contentView!!.text.contains("Pret: 200.0 RON"))
        DropInActivity.approvePayments(true)
        d.click(DialogAction.POSITIVE)
        dropIn(a)
        waitUntil { read("$req/state") == "PAYMENT_MADE" }
        dialog(R.string.client_paymentMadeTitle).click(DialogAction.POSITIVE)
        // The payment push carries the client's phone in its body, after the same leading "0".
        assertEquals("0" + a.getString(R.string.client_notificationPayedBody, PHONE), pushes(NEAR).single()["body"])
    }

    @Test
    fun priceDialogWaitsForEveryDriverFieldAndDecliningCancels() {
        // Every accepted field except polylineString; no dialog may show until that last field is
        // written.
        val a = open("DRIVER_SET", *accepted.filter { it.first != "polylineString" }.toTypedArray())
        assertNull(ShadowDialog.getLatestDialog())
        write("$req/polylineString", ROUTE)
        // NEGATIVE on the price dialog writes PAYMENT_DECLINED, then the not-made dialog leads to
        // the reset.
        dialog(R.string.client_paymentMethodTitle).click(DialogAction.NEGATIVE)
        assertEquals("PAYMENT_DECLINED", read("$req/state"))
        dialog(R.string.client_paymentNotMadeTitle).click(DialogAction.POSITIVE)
        assertReset(a)
    }

    @Test
    fun unpaidDropInIsCanceledAndAbandoningDeclinesTheRequest() {
        // Approval stays off from freshWorld, so the drop-in's answer leads to the canceled
        // dialog. NEGATIVE there declines and resets.
        val a = open("DRIVER_SET", *accepted.toTypedArray())
        dialog(R.string.client_paymentMethodTitle).click(DialogAction.POSITIVE)
        dropIn(a)
        dialog(R.string.client_paymentCanceledTitle).click(DialogAction.NEGATIVE)
        assertEquals("PAYMENT_DECLINED", read("$req/state"))
        assertReset(a)
    }

    @Test
    fun failedTokenOffersARetryEachTimeAndAbandoningDeclines() {
        val a = open("DRIVER_SET", *accepted.toTypedArray())
        val customer = a.customerId
        // This customer id makes fetching the payment token fail, bringing the failed dialog each
        // time.
        a.customerId = "cus_none"
        dialog(R.string.client_paymentMethodTitle).click(DialogAction.POSITIVE)
        dialog(R.string.client_paymentFailedTitle).click(DialogAction.POSITIVE)
        // The failed path must hide the progress bar again.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar_client).visibility)
        // With the real customer restored, the retry reaches the drop-in.
        a.customerId = customer
        dialog(R.string.client_paymentFailedTitle).click(DialogAction.POSITIVE)
        dropIn(a)
        // After the drop-in is canceled, retrying with the bad id fails again; NEGATIVE then
        // declines.
        a.customerId = "cus_none"
        dialog(R.string.client_paymentCanceledTitle).click(DialogAction.POSITIVE)
        dialog(R.string.client_paymentFailedTitle).click(DialogAction.NEGATIVE)
        assertEquals("PAYMENT_DECLINED", read("$req/state"))
        assertReset(a)
    }

    @Test
    fun declinedTransactionOffersARetryThatPays() {
        val a = open("DRIVER_SET", *accepted.toTypedArray())
        DropInActivity.approvePayments(true)
        dialog(R.string.client_paymentMethodTitle).click(DialogAction.POSITIVE)
        // Approval is on when the drop-in starts but off before its answer is passed back. The
        // transaction fails while the state stays DRIVER_SET, and the retry with approval on pays.
        dropIn(a) { DropInActivity.approvePayments(false) }
        val retry = dialog(R.string.client_paymentFailedTitle)
        assertEquals("DRIVER_SET", read("$req/state"))
        DropInActivity.approvePayments(true)
        retry.click(DialogAction.POSITIVE)
        dropIn(a)
        waitUntil { read("$req/state") == "PAYMENT_MADE" }
    }

    @Test
    fun pendingShowsTheRouteAndTheDriverMarkerFollowsHim() {
        driver("near", NEAR, 45.05, 23.28)
        val a = open("PENDING", *accepted.toTypedArray())
        // In PENDING the screen shows the driver from users/near ("Ion near", "+40700near"), three
        // titled markers and one route.
        dialog(R.string.client_pendingTitle).click(DialogAction.POSITIVE)
        assertEquals(a.getString(R.string.client_driverDetails, "Ion near", "+40700near"),
            a.findViewById<TextView>(R.id.textView_client_driverDetails).text.toString())
        assertEquals(mapOf("SOFER" to LatLng(45.05, 23.28), "CLIENT" to LatLng(45.04, 23.27), "DESTINATIE" to LatLng(44.43, 26.1)),
            a.mMap.markers.associate { it.title to it.position })
        // ROUTE's two points become the polyline, in order: origin, then destination.
        assertEquals(listOf(LatLng(45.04, 23.27), LatLng(44.43, 26.1)), a.mMap.polylines.single().points)
        // A new location on the driver's node moves the SOFER marker without reopening the screen.
        write("users/near/location", at(45.045, 23.275))
        assertEquals(LatLng(45.045, 23.275), a.mMap.markers.single { it.title == "SOFER" }.position)
    }

    @Test
    fun completedRequestResetsTheClientWithOrWithoutFeedback() {
        val a = open("COMPLETED", *accepted.toTypedArray())
        dialog(R.string.client_requestCompletedTitle).click(DialogAction.POSITIVE)
        assertReset(a)

        // A second screen on the same COMPLETED request covers the NEUTRAL path. Feedback goes
        // under feedback/<uid>, and that screen resets as well.
        val b = open("COMPLETED", *accepted.toTypedArray())
        dialog(R.string.client_requestCompletedTitle).click(DialogAction.NEUTRAL)
        sendFeedback(dialog(R.string.client_contactTitle), "Totul a fost bine")
        assertEquals(listOf("Totul a fost bine"), (read("feedback/$uid") as Map<*, *>).values.toList())
        assertReset(b)
    }

    @Test
    fun completedDialogButtonsWaitOffTheMainThread() {
        val a = open("COMPLETED", *accepted.toTypedArray())
        val d = dialog(R.string.client_requestCompletedTitle)
        val listener = ClientRequestValueListener(a)
        // A result that takes 300 ms. onClick must return before it completes, showing the
        // callbacks wait off the main thread.
        val slow = GlobalScope.async { delay(300); 0 }
        ContactUsDialogCallback(listener, slow).onClick(d, DialogAction.NEUTRAL)
        assertFalse(slow.isCompleted)
        dialog(R.string.client_contactTitle)
        val slower = GlobalScope.async { delay(300); 0 }
        ResetClientDialogCallback(listener, slower).onClick(d, DialogAction.POSITIVE)
        assertFalse(slower.isCompleted)
        // The reset callback finishes the screen only after slower completes, so the test polls
        // for it.
        waitUntil { a.isFinishing }
    }

    @Test
    fun contactUsNeedsAMessageAndStoresItUnderTheUser() {
        val a = launch(ClientActivity::class.java)
        shadowOf(a).clickMenuItem(R.id.menuItem_contact)
        idle()
        val d = dialog(R.string.client_contactTitle)
        d.click(DialogAction.POSITIVE)
        assertTrue(d.isShowing)
        // An empty message marks the field, keeps the dialog open and stores nothing.
        assertNotNull(d.customView!!.findViewById<TextView>(R.id.editText_clientContactLay_details).error)
        assertNull(read("feedback/$uid"))
        sendFeedback(d, "Multumesc!")
        assertFalse(d.isShowing)
        val feedback = read("feedback/$uid") as Map<*, *>
        assertEquals("Multumesc!", feedback.values.single())
        // The key is "message at " plus a time in the form dd-dd-dddd dd:dd; the text is the
        // value.
        assertTrue(feedback.keys.single().toString().matches(Regex("message at \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d")))
        // Sending feedback from the menu does not close the screen.
        assertFalse(a.isFinishing)
    }

    @Test
    fun restartRestoresTheRequestSoAnUnfinishedPaymentIsOfferedAgain() {
        driver("near", NEAR, 45.05, 23.28)
        request("DRIVER_SET", *accepted.toTypedArray())
        // Built directly rather than through launch, so the test destroys it itself once the price
        // dialog is confirmed.
        val first = Robolectric.buildActivity(ClientActivity::class.java, requestIntent()).setup()
        idle()
        dialog(R.string.client_paymentMethodTitle).click(DialogAction.POSITIVE)
        first.pause().stop().destroy()
        idle()

        // Launched without the extra, the second screen still gets r1 and hides the search button,
        // so the request id outlives the first screen.
        val b = launch(ClientActivity::class.java)
        assertEquals("r1", b.requestId)
        assertEquals(View.GONE, b.findViewById<View>(R.id.btn_client_searchForDriver).visibility)
        DropInActivity.approvePayments(true)
        dialog(R.string.client_paymentMethodTitle).click(DialogAction.POSITIVE)
        dropIn(b)
        waitUntil { read("$req/state") == "PAYMENT_MADE" }
        dialog(R.string.client_paymentMadeTitle).click(DialogAction.POSITIVE)
        assertEquals("0" + b.getString(R.string.client_notificationPayedBody, PHONE), pushes(NEAR).single()["body"])
    }

    /**
     * The shape a location takes in the database, used both to seed nodes and to compare reads.
     */
    private fun at(lat: Double, lng: Double) = mapOf("latitude" to lat, "longitude" to lng)

    private fun fix(lat: Double, lng: Double, atMillis: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = atMillis
        // Both clocks derive from one value: 1_000 ms gives 1_000_000_000 ns.
        elapsedRealtimeNanos = atMillis * 1_000_000
    }

    private fun place(country: String, lat: Double, lng: Double, line: String) = Address(Locale.ROOT).apply {
        countryCode = country
        latitude = lat
        longitude = lng
        setAddressLine(0, line)
    }

    private fun driver(id: String, token: String, lat: Double, lng: Double, occupied: Boolean = false) =
        write("users/$id", mapOf("name" to "Ion $id", "phone" to "+40700$id", "token" to token, "driver" to true,
            "occupied" to occupied, "location" to at(lat, lng)))

    private fun requestIntent() = Intent(app, ClientActivity::class.java).putExtra(Constants.EXTRA_REQUEST_ID, "r1")

    /** The request r1 in the given state, opened as a client notification opens it. */
    private fun open(state: String, vararg fields: Pair<String, Any>): ClientActivity {
        request(state, *fields)
        return launch(ClientActivity::class.java, requestIntent())
    }

    private fun request(state: String, vararg fields: Pair<String, Any>) =
        write(req, mapOf("origin" to at(45.04, 23.27), "destination" to at(44.43, 26.1), "state" to state) + fields)

    private fun accept() {
        // The state goes first, then each field as its own write, so the screen sees DRIVER_SET
        // before the fields arrive.
        write("$req/state", "DRIVER_SET")
        for ((key, value) in accepted) write("$req/$key", value)
    }

    /** The push messages a driver's token gets, waiting for the first. */
    private fun pushes(token: String): List<Map<String, String>> {
        val got = ArrayList<Map<String, String>>()
        // Collects across polls and returns after the first batch that is not empty; callers use
        // single() to require exactly one push.
        waitUntil { got.addAll(FirebaseMessaging.takeMessages(token).map { it.data }); got.isNotEmpty() }
        return got
    }

    /** Runs the drop-in the client started and hands its answer back. */
    private fun dropIn(a: ClientActivity, beforeAnswer: () -> Unit = {}) {
        // The drop-in is started only after the payment token comes back, which can happen off the
        // main thread.
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val sent = shadowOf(a).nextStartedActivityForResult
        val screen = launch(DropInActivity::class.java, sent.intent)
        // Runs once the drop-in screen exists but before its result is passed back.
        beforeAnswer()
        shadowOf(a).receiveResult(sent.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    private fun sendFeedback(d: MaterialDialog, text: String) {
        d.customView!!.findViewById<TextView>(R.id.editText_clientContactLay_details).text = text
        d.click(DialogAction.POSITIVE)
    }

    /** The shown dialog with this title, waiting for it. */
    private fun dialog(title: Int): MaterialDialog {
        waitUntil {
            val d = ShadowDialog.getLatestDialog() as? MaterialDialog
            // Matching the title keeps an older dialog that is still showing from satisfying the
            // wait.
            d != null && d.isShowing && d.titleView.text.toString() == app.getString(title)
        }
        return latestDialog()
    }

    private fun MaterialDialog.click(which: DialogAction) {
        getActionButton(which).performClick()
        idle()
    }

    private fun assertReset(a: ClientActivity) {
        assertTrue(a.isFinishing)
        // nextStartedActivity takes the start off the queue; the restart must be ClientActivity
        // itself.
        assertEquals(ClientActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // A reset stores "" under the request id key, not null, so an absent key fails this check.
        assertEquals("", app.getSharedPreferences(Constants.PREFERANCES_NAME, Context.MODE_PRIVATE)
            .getString(Constants.PREFERENCES_CLIENT_REQUEST_ID, null))
    }

    private companion object {
        const val PHONE = "+40744444444"
        const val NEAR = "tok-near"
        const val FAR = "tok-far"
        const val BUSY = "tok-busy"
        /**
         * Two LatLng.toString() values joined by ", "; the pending test expects them back as the
         * route's two points.
         */
        const val ROUTE = "lat/lng: (45.04,23.27), lat/lng: (44.43,26.1)"
    }
}
