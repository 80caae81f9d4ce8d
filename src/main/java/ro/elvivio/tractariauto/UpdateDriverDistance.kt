package ro.elvivio.tractariauto

import kotlinx.coroutines.Deferred

/**
 * UPDATE DRIVER DISTANCE waits for the asynchronously computed distance and stores it for the driver
 */
suspend fun updateDriverDistance(
    listener: ClientRequestValueListener,
    result: Deferred<Number>,
    driver: User
) {
    // Suspends until the distance is computed, then widens any Number type to Double before
    // storing.
    val distance = result.await().toDouble()
    listener.activity.driversList[driver] = distance
}
