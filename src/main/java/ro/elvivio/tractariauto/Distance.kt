/*
 * Builds a distance matrix request URL for one origin and one destination, then fetches it and
 * turns the first result's distance text into kilometres. The string returned by getDistanceURL is
 * meant as the input to getDistance. The two methods share no state.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class Distance {
    fun getDistanceURL(apiKey: String, origin: LatLng, dest: LatLng): String {
        // %2C is the URL-encoded comma between latitude and longitude.
        val strOrigin = "origins=${origin.latitude}%2C${origin.longitude}"
        val strDest = "destinations=${dest.latitude}%2C${dest.longitude}"
        val key = "key=$apiKey"
        val params = "$strOrigin&$strDest&$key"

        return "${Constants.mapsApiUrl}distancematrix/json?$params"

    }

    suspend fun getDistance(url: String): Double {
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(url)
            .build()

        // The blocking execute call runs in a GlobalScope coroutine, and await suspends the caller
        // until the response arrives.
        val deferredResult = GlobalScope.async {
            client.newCall(request).execute()
        }
        val result: Response = deferredResult.await()

        if (result.isSuccessful) {
            // Read content and close the connection
            val content = result.body()!!.string()
            // Convert String to GoogleMapDistanceDTO
            val googleMapDTO = Gson().fromJson(content, GoogleMapDistanceDTO::class.java)
            if (googleMapDTO.rows.isNotEmpty()) {
                val strDistance = googleMapDTO.rows[0].elements[0].distance.text
                val arrDistance = strDistance.split(" ")
                // Text such as "850 m" gives 0.85, while "12.3 km" gives 12.3.
                return if (arrDistance[1] == "m") {
                    arrDistance[0].toDouble() / 1000
                } else {
                    arrDistance[0].toDouble()
                }
            }
        } else {
            result.close()
            throw IOException()
        }
        // Reached when the response has no rows.
        return 0.0
    }

}
