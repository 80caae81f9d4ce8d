package ro.elvivio.tractariauto

import kotlin.Pair
import kotlin.comparisons.compareValues

/**
 * Compares only the Double in each pair's second slot, ascending, so smaller distances sort first.
 */
class DriverDistanceComparator<T>() : Comparator<T> {

    /**
     * Compare the two pairs by their distance value
     */
    override fun compare(dl1: T, dl2: T): Int {

        return compareValues((dl1 as Pair<User, Double>).second, (dl2 as Pair<User, Double>).second)
    }
}
