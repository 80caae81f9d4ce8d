/*
 * Holds a person's contact, vehicle, token and role fields together with a location, and the
 * nested coordinate type computes the great-circle distance from one point to another.
 */
package ro.elvivio.tractariauto

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class User(
    var email: String = "",
    var name: String = "",
    var phone: String = "",
    var carNo: String = "",
    var carType: String = "",
    var token: String = "",
    var location: LatLng = LatLng(),
    var isDriver: Boolean = false,
    var occupied: Boolean = false
) {
    class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0) {

        // Return distance in kilometers using Haversine formula
        fun distanceTo(point: LatLng): Double {
            val earthRadius = 6371 // Earth's radius in kilometers

            val dLat = Math.toRadians(point.latitude - this.latitude)
            val dLon = Math.toRadians(point.longitude - this.longitude)

            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(this.latitude)) * cos(Math.toRadians(point.latitude)) *
                    sin(dLon / 2) * sin(dLon / 2)

            // c is the central angle in radians; points one degree of latitude apart give about
            // 0.01745, so 6371 times that is about 111.2 km.
            val c = 2 * asin(sqrt(a))
            return earthRadius * c
        }
    }
}
