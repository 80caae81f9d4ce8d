package ro.elvivio.tractariauto

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.Deferred

/**
 * SET DRIVER STATE set driver status to pending or no driver if there is no available driver
 */
suspend fun setDriverState(listener:ClientRequestValueListener, result: Deferred<Number>, dataSnapshot: DataSnapshot): Task<Void> {

    // Only completion matters here; the awaited value is discarded before the driver list is
    // checked.
    result.await()
    // A non-empty driver list marks the request PENDING_DRIVER, an empty one NO_DRIVER.
    return if (!listener.activity.listOfDrivers.isEmpty()) {
        dataSnapshot.ref.child("state").setValue("PENDING_DRIVER")

    } else {
        dataSnapshot.ref.child("state").setValue("NO_DRIVER")

    }
}
