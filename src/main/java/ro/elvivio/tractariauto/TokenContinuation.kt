/*
 * Reads a Firebase callable function's result as a string map and returns its "token" entry, or
 * null when that key is absent.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult

object TokenContinuation : Continuation<HttpsCallableResult?, String?> {
    @Throws(Exception::class)
    override fun then(task: Task<HttpsCallableResult?>): String? {
        val data: Map<String, String> = task.result?.data as Map<String, String>
        return data["token"]
    }
}
