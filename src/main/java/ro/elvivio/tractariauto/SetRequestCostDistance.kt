/*
 * Passes the URL to mDistance.getDistance and returns its result, callable from a coroutine.
 */
package ro.elvivio.tractariauto

suspend fun setRequestCostDistance(mDistance: Distance, distanceUrl: String) = mDistance.getDistance(distanceUrl)
