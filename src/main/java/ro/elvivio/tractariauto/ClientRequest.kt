/*
 * Holds one client request: the driver id, the origin, destination and driver positions, cost,
 * details, both addresses, an encoded route string and a state string. The companion object names
 * the state values.
 */
package ro.elvivio.tractariauto

data class ClientRequest (var driverId: String, var origin: User.LatLng, var destination: User.LatLng,
                          var driverLocation: User.LatLng, var cost: Double, var details: String,
                          var startAddress: String, var endAddress: String, var polylineString: String,
                          var state: String = PENDING_DRIVER_STATE){
    /**
     * The no-argument constructor fills in empty strings, fresh User.LatLng() positions, a cost of
     * 0.0 and the PENDING_DRIVER state.
     */
    constructor():this("", User.LatLng(), User.LatLng(), User.LatLng(), 0.0, "", "", "", "",
        PENDING_DRIVER_STATE )

    /**
     * These are stored in state as plain strings, and nothing here checks that state holds one of
     * them.
     */
    companion object{
        const val PENDING_STATE = "PENDING"
        const val PENDING_DRIVER_STATE = "PENDING_DRIVER"
        const val NEXT_DRIVER_STATE = "NEXT_DRIVER"
        const val NO_DRIVER_STATE = "NO_DRIVER"
        const val DRIVER_SET_STATE = "DRIVER_SET"
        const val PENDING_DESTINATION_STATE = "PENDING_DESTINATION"
        const val COMPLETED_STATE = "COMPLETED"
        const val PAYMENT_MADE_STATE = "PAYMENT_MADE"
        const val PAYMENT_DECLINED_STATE = "PAYMENT_DECLINED"
    }

}
