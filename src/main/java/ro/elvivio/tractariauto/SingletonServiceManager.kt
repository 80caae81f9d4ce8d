/*
 * One process-wide mutable flag, shared by every caller of this object.
 */
package ro.elvivio.tractariauto

object SingletonServiceManager {
    var isServiceRunning = false
}
