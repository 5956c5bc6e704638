package ca.brinera.mobile.device

import android.location.Location
import com.google.android.gms.location.LocationAvailability

/**
 * Listen for changes to a device's location.
 */
interface LocationListener {

    /**
     * Reports changes in whether location can be determined, separately from position updates.
     */
    fun onLocationAvailabilityChanged(status: LocationAvailability)
    fun onLocationChanged(location: Location?)

}
