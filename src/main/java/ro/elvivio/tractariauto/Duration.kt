/*
 * Holds a text and an integer value, defaulting to empty and zero, with data-class equality and
 * copy.
 */
package ro.elvivio.tractariauto

data class Duration(var text: String = "", var value: Int = 0)
