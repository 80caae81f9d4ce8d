package ro.elvivio.tractariauto

class RemoveDriverListenerCoroutine(val outer: RequestValueListener) {
    suspend fun execute() {
        // Detaching is left to the activity, which holds mDriverLocationEventListener.
        outer.activity.removeDriverLocationEventListener()
    }
}
