/*
 * One route step: distance, duration, addresses defaulting to empty, both endpoint locations and
 * its encoded polyline.
 */
package ro.elvivio.tractariauto

data class Steps(
    var distance: DistanceDirAPI,
    var duration: Duration,

    var end_address: String = "",
    var start_address: String = "",
    var end_location: Location,
    var start_location: Location,
    var polyline: Polyline
)
