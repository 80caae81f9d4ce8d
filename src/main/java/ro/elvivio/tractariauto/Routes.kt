/*
 * One route as its list of legs, which has no default value.
 */
package ro.elvivio.tractariauto

data class Routes (
    var legs: ArrayList<Legs>,
)
