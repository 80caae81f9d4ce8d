package ro.elvivio.tractariauto

import kotlin.Pair
import kotlin.comparisons.compareValues

/**
 * Compares only the Double in each pair's second slot, ascending, so smaller distances sort first.
 */
class DriverDistanceComparator : Comparator<Pair<User, Double>> {

    /**
     * Compare the two pairs by their distance value
     */
    override fun compare(dl1: Pair<User, Double>, dl2: Pair<User, Double>): Int {

        return compareValues(dl1.second, dl2.second)
    }
}
