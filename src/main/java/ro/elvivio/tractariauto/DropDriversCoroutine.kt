/*
 * Discards the first driver in the activity's list; an empty list stays empty.
 */
package ro.elvivio.tractariauto

class DropDriversCoroutine(val listener: ClientRequestValueListener) {
    suspend fun execute() {
        listener.activity.listOfDrivers = listener.activity.listOfDrivers.drop(1)
    }
}
