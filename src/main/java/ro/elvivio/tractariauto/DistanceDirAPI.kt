/*
 * Distance text and numeric value, defaulting to empty and zero.
 */
package ro.elvivio.tractariauto

data class DistanceDirAPI(
    var text : String = "",
    var value : Int = 0
)
