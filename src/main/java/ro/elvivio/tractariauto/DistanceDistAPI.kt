/*
 * Mutable holder for a distance's numeric value and text, defaulting to zero and empty.
 */
package ro.elvivio.tractariauto

class DistanceDistAPI {
    var value: Int = 0
    var text: String = ""
}
