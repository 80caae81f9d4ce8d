/*
 * Wraps one distance lookup so a coroutine can suspend on it.
 */
package ro.elvivio.tractariauto

class DistanceCoroutine(val distance: Distance, val url: String) {

    suspend fun execute() = distance.getDistance(url)
}
