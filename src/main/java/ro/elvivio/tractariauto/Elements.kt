/*
 * Pairs a distance holder and a duration holder, each created up front so neither field starts
 * null.
 */
package ro.elvivio.tractariauto

class Elements {
    var distance: DistanceDistAPI = DistanceDistAPI()
    var duration: DurationDistAPI = DurationDistAPI()
}
