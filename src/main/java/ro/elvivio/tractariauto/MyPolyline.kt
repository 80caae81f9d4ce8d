package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng

class MyPolyline {
    /**
     * Each point is stored as a delta from the previous one, scaled by 100000.
     */
    fun decodePolyline(encoded: String): List<LatLng> {
        val result = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var shift = 0
            var b: Int
            var result1 = 0
            do {
                // Each character minus 63 carries five data bits. A set 0x20 bit means another
                // chunk follows.
                b = encoded[index++].code - 63
                result1 = result1 or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 32)
            // The low bit marks a negative value, so 3 decodes to -2 and 4 decodes to 2.
            lat += if ((result1 and 1) != 0) (result1 shr 1).inv() else result1 shr 1
            shift = 0
            result1 = 0
            do {
                b = encoded[index++].code - 63
                result1 = result1 or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 32)
            lng += if ((result1 and 1) != 0) (result1 shr 1).inv() else result1 shr 1
            result.add(
                LatLng(
                    lat.toDouble() / 100000, lng
                        .toDouble() / 100000))
        }
        return result
    }
}
