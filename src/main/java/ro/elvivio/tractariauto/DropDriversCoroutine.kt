package ro.elvivio.tractariauto

class DropDriversCoroutine(val outer: RequestValueListener) {
    suspend fun execute() {
        // Drops the first driver; an empty list stays empty instead of throwing.
        outer.activity.listOfDrivers = outer.activity.listOfDrivers.drop(1)
    }
}
