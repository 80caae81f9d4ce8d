/*
 * Holds one encoded polyline string, decodable by MyPolyline; defaults to empty.
 */
package ro.elvivio.tractariauto

data class Polyline (
    var points: String = ""
)
