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
    fun hasPermission(): Boolean
    fun isLocationEnabled(): Boolean
    fun isUpdating(): Boolean
    /**
     * The result arrives through the callback rather than as a return value, so permission cannot
     * be assumed right after this call returns.
     */
    fun requestPermission(callback: (result: Boolean) -> Unit)
    fun startUpdates()
    fun stopUpdates()

    /**
     * Determine if a location is within a geofence.
     *
     * @param latLng Coordinates of point to be tested.
     * @param radiusInKilometers Radius to test against in kilometres.
     * @param callback Called when complete with true if point is within the geofence.
     */
    fun isWithinGeofence(latLng: LatLng, radiusInKilometers: Int, callback: (result: Boolean) -> Unit)

}
