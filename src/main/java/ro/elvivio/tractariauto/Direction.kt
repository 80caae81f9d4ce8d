/*
 * Builds a Directions web API request URL, then fetches the reply and parses it. getDirectionURL
 * puts the origin, the destination, each waypoint and the key into a query on
 * Constants.mapsApiUrl. getDirection fetches that URL with OkHttp and maps the JSON to
 * GoogleMapDirectionDTO with Gson. It returns a map with the decoded points of the first route,
 * its total distance in kilometres as a string, and a start and end address. Each call builds its
 * own OkHttpClient and keeps nothing between calls.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request

class Direction {

    fun getDirectionURL(apiKey: String, origin:LatLng, dest: LatLng, waypoints: List<LatLng>): String {
        // Origin (44.4, 26.1) becomes origin=44.4%2C26.1.
        var url = "origin=${origin.latitude}%2C${origin.longitude}&destination=${dest.latitude}%2C${dest.longitude}"
        for (waypoint in waypoints) {
            // Each waypoint adds its own waypoints parameter rather than one combined value.
            url += "&waypoints=${waypoint.latitude}%2C${waypoint.longitude}"
        }
        url += "&key=$apiKey"
        return "${Constants.mapsApiUrl}directions/json?$url"
    }

    suspend fun getDirection(url: String): HashMap<String, Any> {
        var distance = ""
        var startAddress = ""
        var endAddress = ""
        val client = OkHttpClient()
        val request: Request = Request.Builder().url(url).build()

        // The blocking execute runs on GlobalScope and is awaited, so the caller suspends instead
        // of blocking. The request is not tied to the caller's scope.
        val deferred = GlobalScope.async { client.newCall(request).execute() }
        val response = deferred.await()
        // Any non-2xx response is closed and throws an IOException that carries no message.
        if (!response.isSuccessful) {
            response.close()
            throw IOException()
        }

        // body()!! throws if a successful response has no body; string() reads the whole body.
        val result = response.body()!!.string()
        val polylines = ArrayList<ArrayList<LatLng>>()

        val fromJson = Gson().fromJson(result, GoogleMapDirectionDTO::class.java)
        val routes = fromJson.routes

        // With no routes, polylines stays empty and distance and both addresses stay empty
        // strings.
        if (routes.isNotEmpty()){
            val path = ArrayList<LatLng>()
            val polyline = MyPolyline()
            var totalDistance = 0.0
            for (leg in routes[0].legs) {
                // distances given in metres are converted to kilometres
                var dist = leg.distance.text.split(" ")
                totalDistance += if (dist[1] == "m") {
                    dist[0].toDouble() / 1000
                } else {
                    dist[0].toDouble()
                }
                for (step in leg.steps) {
                    // Steps from every leg go into one list, so the result holds at most one path.
                    path.addAll(polyline.decodePolyline(step.polyline.points))
                }
            }
            distance = totalDistance.toString()
            // With more than one leg, the addresses come from the second leg, which runs from the
            // first waypoint onward.
            if (routes[0].legs.size > 1){
                startAddress = routes[0].legs[1].start_address
                endAddress = routes[0].legs[1].end_address
            } else {
                startAddress = routes[0].legs[0].start_address
                endAddress = routes[0].legs[0].end_address
            }
            polylines.add(path)
        }

        // Values are untyped: polylines is an ArrayList<ArrayList<LatLng>>, and distance,
        // startAddress and endAddress are Strings.
        return hashMapOf(
            "polylines" to polylines,
            "distance" to distance,
            "startAddress" to startAddress,
            "endAddress" to endAddress
        )
    }
}
