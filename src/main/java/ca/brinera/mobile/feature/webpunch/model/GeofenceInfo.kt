/*
 * Plain mutable holder for a geofence center and menu ID, read back from JSON.
 */
package ca.brinera.mobile.feature.webpunch.model

class GeofenceInfo(var latitude: Double, var longitude: Double, var menuID: Int)
