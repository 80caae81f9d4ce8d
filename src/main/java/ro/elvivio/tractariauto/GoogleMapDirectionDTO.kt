/*
 * Wraps the list of Routes from a directions result; it has no default, so a list must be
 * supplied.
 */
package ro.elvivio.tractariauto

import java.util.ArrayList

data class GoogleMapDirectionDTO(var routes: ArrayList<Routes>)
