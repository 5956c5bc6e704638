package ca.brinera.mobile.device

import android.location.Location
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.model.LatLng

/**
 * Integration with provider to retrieve location data.
 */
interface LocationProvider {

    fun addListener(listener: LocationListener)
    fun getLastLocation(): Location?
    fun getLocationRequest(): LocationRequest
    fun isGpsEnabled(): Boolean
    fun hasGeofencePermission(): Boolean
    fun hasFineLocationPermission(): Boolean
    /**
     * The result arrives through the callback rather than as a return value, so updates cannot be
     * assumed stopped right after this call returns.
     */
    fun stopUpdates(callback: (result: Boolean) -> Unit)
    fun removeGeofence()
    fun startUpdates()

    /**
     * Register a geofence around a location.
     *
     * @param latLng Coordinates of the geofence's centre.
     * @param menuID Menu id sent with the geofence broadcast.
     * @param callback Called when complete with true if the geofence was added.
     */
    fun addGeofence(latLng: LatLng, menuID: Int, callback: (result: Boolean) -> Unit)

}
