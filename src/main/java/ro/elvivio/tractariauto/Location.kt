package ro.elvivio.tractariauto

/**
 * A point of the Directions JSON.
 */
data class Location(var lat: Double = 0.0, var lng: Double = 0.0)
