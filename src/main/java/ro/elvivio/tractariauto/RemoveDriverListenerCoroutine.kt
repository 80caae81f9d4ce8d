/*
 * Suspendable wrapper that detaches the activity's driver location listener.
 */
package ro.elvivio.tractariauto

class RemoveDriverListenerCoroutine(val listener: ClientRequestValueListener) {
    suspend fun execute() {
        listener.activity.removeDriverLocationEventListener()
    }
}
