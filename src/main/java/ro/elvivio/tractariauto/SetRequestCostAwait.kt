package ro.elvivio.tractariauto

import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

/**
 * Adds the awaited value to dist; throws if the result isn't a Number.
 */
suspend fun setRequestCostAwait(it: Deferred<Any?>, dist: Ref.DoubleRef) {
    var distTextResult = (it.await() as Number).toDouble()
    dist.element += distTextResult
}
