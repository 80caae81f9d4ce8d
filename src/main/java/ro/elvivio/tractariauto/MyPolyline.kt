/*
 * Decodes Google's encoded polyline text into map coordinates by reading latitude and longitude
 * deltas in pairs and summing them into running totals.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng

class MyPolyline {
    fun decodePolyline(encoded: String): List<LatLng> {
        val result = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var shift = 0
            var b: Int
            var value = 0
            do {
                // Each character minus 63 carries five payload bits; a result of 32 or more means
                // another chunk follows, and a truncated string throws.
                b = encoded[index++].code - 63
                value = value or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 32)
            // Zigzag sign: odd 3 gives (1).inv() = -2, even 2 gives 1; totals are 1e5 multiples.
            lat += if ((value and 1) != 0) (value shr 1).inv() else value shr 1
            shift = 0
            value = 0
            do {
                b = encoded[index++].code - 63
                value = value or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 32)
            lng += if ((value and 1) != 0) (value shr 1).inv() else value shr 1
            result.add(
                LatLng(
                    lat.toDouble() / 100000, lng
                        .toDouble() / 100000))
        }
        return result
    }
}
