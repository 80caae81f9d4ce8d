/*
 * Passes the URL to direction.getDirection and returns its result, callable from a coroutine.
 */
package ro.elvivio.tractariauto

suspend fun setRequestCostDirection(direction: Direction, directionUrl: String) = direction.getDirection(directionUrl)
