/*
 * Mutable holder for a duration's integer value and text, starting at zero and empty.
 */
package ro.elvivio.tractariauto

class DurationDistAPI {
    var value: Int = 0
    var text: String = ""
}
