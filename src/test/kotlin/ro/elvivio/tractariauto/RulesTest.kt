/*
 * Plain JUnit tests, run without Robolectric, of the app's pure helpers. They cover distances in
 * km between User.LatLng points, polyline decoding, rounding to decimal places, finding a user in
 * a list by email or phone, and ordering drivers by distance.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    @Test
    fun distanceToIsHaversineInKilometres() {
        val a = User.LatLng(45.0, 23.0)
        assertEquals(0.0, a.distanceTo(User.LatLng(45.0, 23.0)), 1e-9)
        // One degree of latitude fits an Earth radius of 6371 km: 6371 × π / 180 ≈ 111.19 km.
        assertEquals(111.19, a.distanceTo(User.LatLng(46.0, 23.0)), 0.01)
        assertEquals(a.distanceTo(User.LatLng(44.0, 24.0)), User.LatLng(44.0, 24.0).distanceTo(a), 1e-9)
    }

    @Test
    fun decodePolylineReadsSignedDeltas() {
        val points = MyPolyline().decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
        assertEquals(listOf(LatLng(38.5, -120.2), LatLng(40.7, -120.95), LatLng(43.252, -126.453)), points)
        assertEquals(emptyList<LatLng>(), MyPolyline().decodePolyline(""))
    }

    @Test
    fun roundDecimalsKeepsTheGivenPlaces() {
        assertEquals(3.14, 3.14159.roundDecimals(2), 0.0)
        assertEquals(188.0, 187.9999.roundDecimals(2), 0.0)
        assertEquals(3.0, 3.4.roundDecimals(0), 0.0)
    }

    @Test
    fun findIndexOfMatchesByEmailOrPhoneAndNeverByEmptyFields() {
        val users = arrayListOf(User(email = "admin@x.ro"), User(phone = "+40700000001"), User(phone = "+40700000002"))
        assertEquals(0, users.findIndexOf(User(email = "admin@x.ro")))
        assertEquals(2, users.findIndexOf(User(phone = "+40700000002", name = "changed")))
        // User() sets neither field, while each listed user leaves one of them unset, so null
        // shows that unset fields never match.
        assertNull(users.findIndexOf(User()))
        assertNull(users.findIndexOf(User(phone = "+40799999999")))
    }

    @Test
    fun comparatorPutsTheNearestDriverFirst() {
        val far = User(phone = "far") to 12.0
        val near = User(phone = "near") to 0.85
        // Each pair holds a user and his distance in km; the nearer pair comes first.
        assertEquals(listOf(near, far), listOf(far, near).sortedWith(DriverDistanceComparator()))
    }
}
