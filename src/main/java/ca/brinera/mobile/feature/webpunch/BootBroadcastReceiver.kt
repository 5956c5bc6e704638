/*
 * Re-registers one saved geofence when the device finishes booting or its location providers or
 * location mode change, but only if GPS or network location is on. onReceive stores the context in
 * a field that addGeofence, buildGeofence and isLocationEnabled all read, so it must be set first.
 * The geofence point comes from a GeofenceInfo stored as JSON in default shared preferences.
 * buildGeofence writes the geofence field and buildGeofencingRequest reads it straight after, so
 * the two must run in that order. The pending intent sends the menu ID to
 * GeofenceBroadcastReceiver when the fence is entered or exited.
 */
package ca.brinera.mobile.feature.webpunch

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.preference.PreferenceManager
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.feature.webpunch.model.GeofenceInfo
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

class BootBroadcastReceiver : BroadcastReceiver() {

    /**
     * Set by buildGeofence and read by buildGeofencingRequest; it stays null until the first
     * build.
     */
    private var geofence: Geofence? = null
    /**
     * Radius in metres of the circular region around the saved point.
     */
    private val geofenceRadius = 100f
    private var context: Context? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        // Kotlin's nullable equals returns false when the intent or its action is null, so such a
        // broadcast registers nothing.
        val isBoot =
            intent?.action.equals("android.intent.action.BOOT_COMPLETED")
        val isGpsChanged =
            intent?.action.equals("android.location.PROVIDERS_CHANGED")
        val isGpsModeChanged =
            intent?.action.equals("android.location.MODE_CHANGED")
        if ((isBoot || isGpsChanged || isGpsModeChanged) && isLocationEnabled()) {
            addGeofence()
        }
    }

    private fun addGeofence() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val json = sharedPreferences.getString(PreferencesKeys.GEOFENCE.value, "")
        // A missing key yields the default empty string, so when no geofence is saved nothing is
        // registered.
        if (json == "") return
        val geofenceInfo = gson.fromJson<GeofenceInfo>(json, GeofenceInfo::class.java)
        val latLng = LatLng(geofenceInfo.latitude, geofenceInfo.longitude)
        val requestId = context!!.getString(R.string.avanti_geofence)
        val geofencingRequest = buildGeofencingRequest(requestId, latLng)

        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        intent.putExtra("menuID", geofenceInfo.menuID)
        // Reusing the same request code with FLAG_UPDATE_CURRENT replaces the extras of any
        // existing pending intent, so the newest menu ID is the one delivered.
        val geofencePendingIntent = PendingIntent.getBroadcast(
            context,
            RequestCode.GEOFENCE.code,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val geofencingClient = LocationServices.getGeofencingClient(context!!)
        // addGeofences throws SecurityException without location permission, and in that case the
        // geofence is not registered.
        try {
            geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
        } catch (se: SecurityException) {
        }
    }

    private fun buildGeofencingRequest(requestId: String, latLng: LatLng): GeofencingRequest {
        buildGeofence(requestId, latLng)
        return GeofencingRequest.Builder().apply {
            // INITIAL_TRIGGER_ENTER fires an entry event at once if the device is already inside
            // the region when the fence is added.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofence(geofence!!)
        }.build()
    }

    private fun buildGeofence(requestId: String, latLng: LatLng) {
        geofence = Geofence.Builder().apply {
            setRequestId(requestId)
            setCircularRegion(latLng.latitude, latLng.longitude, geofenceRadius)
            setExpirationDuration(Geofence.NEVER_EXPIRE)
            // Both entry and exit are reported, which are the two transitions
            // GeofenceBroadcastReceiver acts on.
            setTransitionTypes(
                com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER or
                        com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT
            )
        }.build()
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
