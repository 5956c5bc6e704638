/*
 * Implements LocationProvider on top of the fused location client and the geofencing client.
 * Location fixes go from requestLocationUpdates through locationCallback into lastLocation and
 * then to the single listener. The updatesPending and updatesActive flags stop startUpdates from
 * issuing overlapping requests, and stopUpdates clears both flags along with the listener.
 * addGeofence registers one enter/exit geofence with a broadcast PendingIntent that carries the
 * menu ID. removeGeofence reuses that intent, or rebuilds it from GeofenceInfo JSON kept in
 * default shared preferences when this instance holds none.
 */
package ca.brinera.mobile.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat.checkSelfPermission
import ca.brinera.mobile.R
import ca.brinera.mobile.device.LocationListener
import ca.brinera.mobile.device.LocationProvider
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.feature.webpunch.GeofenceBroadcastReceiver
import ca.brinera.mobile.feature.webpunch.model.GeofenceInfo
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

class GeofenceManager constructor(val context: Context)
  : LocationProvider {
  private var lastLocation: Location? = null
  private var locationClient: FusedLocationProviderClient? = LocationServices.getFusedLocationProviderClient(context)
  private var locationRequest: LocationRequest? = null
  private var listener: LocationListener? = null
  private val geofencingClient = LocationServices
      .getGeofencingClient(context)
  /**
   * Assigned only by createGeofence, which buildGeofencingRequest calls before reading it.
   */
  private lateinit var geofence: Geofence
  /**
   * Set by addGeofence, or rebuilt by removeGeofence, and reused for later removal.
   */
  private var geofencePendingIntent: PendingIntent? = null

  private var updatesPending: Boolean = false

  init {
    createLocationRequest()
  }

  // Whether the location permission needed for geofencing is granted
  override fun hasGeofencePermission(): Boolean {
      // From Android Q, geofencing needs background location, so only that permission is checked
      // there; earlier versions check fine location.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
          return true
        } else {
          return false
        }
      } else {
        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
          return true
        } else {
          return false
        }
      }
    }

  // Whether the GPS provider is enabled
  override fun isGpsEnabled(): Boolean {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
  }

  // Removes the registered geofence and clears its saved info
  override fun removeGeofence() {
    if (geofencePendingIntent == null) {
      val gson = Gson()
      val preferences = PreferenceManager.getDefaultSharedPreferences(context)
      val geofence = preferences.getString(PreferencesKeys.GEOFENCE.value, "")
      // No saved geofence and no intent in memory means there is nothing to remove, so the client
      // is never called.
      if (geofence == "") { return }
      val geofenceInfo = gson.fromJson(geofence, GeofenceInfo::class.java)
      val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
      intent.putExtra("menuID", geofenceInfo.menuID)
      // The same component and request code make this PendingIntent match the one registered by
      // addGeofence, because extras are not part of PendingIntent matching.
      this.geofencePendingIntent = PendingIntent.getBroadcast(context, RequestCode.GEOFENCE.code, intent,
              PendingIntent.FLAG_UPDATE_CURRENT)
    }

    geofencingClient.removeGeofences(this.geofencePendingIntent!!)
      .addOnSuccessListener {
        val preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // The saved info is cleared only on success, so after a failed removal it stays stored and
        // a later call can retry.
        preferencesEditor.remove(PreferencesKeys.GEOFENCE.value).apply()
      }
      .addOnFailureListener {
        // Failures are ignored
      }
  }

  // Whether fine location permission is granted
  override fun hasFineLocationPermission(): Boolean {
    return checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Becomes true only after requestLocationUpdates succeeds, and false again after a failure or a
   * successful stop.
   */
  private var updatesActive: Boolean = false

  private val locationCallback: LocationCallback =
      object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
          super.onLocationResult(locationResult)
          // The newest fix is stored before the listener is told, so getLastLocation returns the
          // same value the listener just received.
          lastLocation = locationResult?.lastLocation
          listener?.onLocationChanged(lastLocation)
        }

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
          super.onLocationAvailability(locationAvailability)
          listener?.onLocationAvailabilityChanged(locationAvailability)
        }
      }

  override fun getLastLocation(): Location? {
    return lastLocation
  }

  // Starts location updates when permitted and not already running or pending
  override fun startUpdates() {
    // Nothing is requested without fine location permission.
    if (!hasFineLocationPermission()) {
      return
    }

    // Blocks a second request while one is already running or still waiting for its result.
    if (!updatesActive && !updatesPending) {
      updatesPending = true

      if (locationRequest != null) {
        createLocationRequest()
      }

      // Callbacks run on the main looper, and both outcomes clear updatesPending so a failed start
      // can be retried.
      locationClient?.requestLocationUpdates(locationRequest!!, locationCallback, Looper.getMainLooper())
        ?.addOnSuccessListener {
          updatesActive = true
          updatesPending = false
        }?.addOnFailureListener {
          updatesActive = false
          updatesPending = false
        }
    }
  }

  override fun getLocationRequest(): LocationRequest {
    // init always assigns locationRequest, so this non-null assertion holds.
    return locationRequest!!
  }

  private fun createLocationRequest() {
    locationRequest = LocationRequest()
    locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    // Updates are wanted every 10 s but accepted as often as every 5 s.
    locationRequest!!.interval = 10000;
    locationRequest!!.fastestInterval = 5000;
  }

 override fun addListener(listener: LocationListener) {
   this.listener = listener
 }

  // Stops active location updates; completes with whether they were stopped
  override fun stopUpdates(completion: (success: Boolean) -> Unit) {
    // Completes with false whenever updates are not active, including while a start is still
    // pending.
    if (updatesActive) {
      locationClient?.removeLocationUpdates(locationCallback)
        ?.addOnSuccessListener {
          updatesActive = false
          updatesPending = false
          lastLocation = null
          // The listener is dropped on stop, so callers must call addListener again after the next
          // start.
          listener = null
          completion(true)
        }?.addOnFailureListener {
          // On failure the flags are left unchanged, so updatesActive stays true and the stop can
          // be retried.
          completion(false)
        }
    } else {
      completion(false)
    }
  }

  // Registers a geofence around the target that notifies GeofenceBroadcastReceiver
  override fun addGeofence(target: LatLng, menuID: Int, completion: (Boolean) -> Unit) {
    val geofencingRequest = buildGeofencingRequest(context.getString(R.string.avanti_geofence), target)
    val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
    intent.putExtra("menuID", menuID)
    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the latest
    // menuID is the one delivered.
    this.geofencePendingIntent = PendingIntent.getBroadcast(context, RequestCode.GEOFENCE.code, intent,
            PendingIntent.FLAG_UPDATE_CURRENT)

    // Without location permission addGeofences throws SecurityException, which completes with
    // false.
    try {
      // run attaches both listeners to the Task returned by addGeofences.
      geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent!!).run {
        addOnSuccessListener{ completion(true) }
        addOnFailureListener{ completion(false) }
      }
    } catch (e: SecurityException) { completion(false) }
  }

  private fun createGeofence(identifier: String, position: LatLng) {
    val builder = Geofence.Builder()
    builder.setRequestId(identifier)
    // The circle has a radius of 100 meters around the target.
    builder.setCircularRegion(position.latitude, position.longitude, 100F)
    builder.setExpirationDuration(Geofence.NEVER_EXPIRE)
    // The bitwise or subscribes to both entering and leaving the region.
    builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
    geofence = builder.build()
  }

  private fun buildGeofencingRequest(identifier: String, position: LatLng) : GeofencingRequest {
    createGeofence(identifier, position)
    val builder = GeofencingRequest.Builder()
    // If the device is already inside the region when the geofence is registered, an enter
    // transition fires at once.
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
    builder.addGeofence(geofence)
    return builder.build()
  }
}
