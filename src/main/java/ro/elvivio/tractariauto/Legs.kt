package ro.elvivio.tractariauto

/**
 * One leg of a Directions route, as Gson fills it from the JSON.
 */
data class Legs(
    var distance: DistanceDirAPI,
    var duration: Duration,
    var start_address: String = "",
    var end_address: String = "",
    var start_location: Location,
    var end_location: Location,
    var steps: ArrayList<Steps>
)
