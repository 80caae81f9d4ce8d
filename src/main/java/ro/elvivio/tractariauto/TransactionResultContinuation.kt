/*
 * Reads a Firebase callable function's result as a map and returns its "results" entry unchanged,
 * or null when that key is absent.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult

object TransactionResultContinuation : Continuation<HttpsCallableResult, Any?> {
    @Throws(Exception::class)
    override fun then(task: Task<HttpsCallableResult>): Any? {
        val result = task.result
        val data = result?.data as Map<String, Any>
        return data["results"]
    }
}
