/*
 * One row holding a mutable list of elements that starts empty.
 */
package ro.elvivio.tractariauto

class Rows() {
    var elements: ArrayList<Elements> = ArrayList<Elements>()
}
