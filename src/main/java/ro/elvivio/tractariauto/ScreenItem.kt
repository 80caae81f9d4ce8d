/*
 * Mutable holder of a title, description and integer image value for one screen.
 */
package ro.elvivio.tractariauto

class ScreenItem(var title: String, var description: String, var screenImg: Int)
