/*
 * Holds the Rows of a distance result, starting as an empty list rather than null.
 */
package ro.elvivio.tractariauto

import java.util.ArrayList

class GoogleMapDistanceDTO {
    var rows: ArrayList<Rows> = arrayListOf()
}
