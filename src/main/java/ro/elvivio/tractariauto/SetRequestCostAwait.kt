/*
 * Awaits a deferred result and adds it, as a double, to a shared running total; a non-numeric
 * result makes the cast throw.
 */
package ro.elvivio.tractariauto

import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

suspend fun setRequestCostAwait(distanceDeferred: Deferred<Any?>, dist: Ref.DoubleRef) {
    dist.element += (distanceDeferred.await() as Number).toDouble()
}
