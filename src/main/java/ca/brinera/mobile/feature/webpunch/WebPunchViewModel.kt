/*
 * Drives a web punch screen: it decides whether the employee may punch, shows the last punch,
 * checks location settings and permission, follows location updates, and sends new punches. load()
 * reads the cached allowed flag, or fetches it, and then calls handleAllowedState. That in turn
 * starts the location checks and loads the last punch from a five-minute cache or from the
 * repository. The punch and webPunchAllowed fields hold the shared state, and preferences persist
 * the punch-in flag, the asked-for-location flag, the geofence and a pending notification time.
 * The UI receives every outcome as one-shot Event values on the LiveData getters.
 */
package ca.brinera.mobile.feature.webpunch

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.device.LocationListener
import ca.brinera.mobile.feature.shared.BaseViewModel
import ca.brinera.mobile.feature.shared.model.CacheKeys
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.feature.shared.model.LocationSettingStatus
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.NetworkConnection
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ResultStatusCode
import ca.brinera.mobile.feature.webpunch.model.GeofenceInfo
import ca.brinera.mobile.feature.webpunch.model.WebPunch
import ca.brinera.mobile.feature.webpunch.model.WebPunchAllowed
import ca.brinera.mobile.util.daysBetween
import ca.brinera.mobile.util.format
import ca.brinera.mobile.util.minutesBetween
import ca.brinera.mobile.util.startOfDay
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.maps.model.LatLng
import java.util.Calendar
import java.util.Date
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model handling web punch state, location checks and punch submission.
 */
class WebPunchViewModel(injectDependencies: Boolean = true) : BaseViewModel(), LocationListener {

    /**
     * Emitted by checkResult whenever a repository call returns UNAUTHORIZED.
     */
    private val unauthorizedEvent = MutableLiveData<Event<Unit>>()
    private val errorMessageEvent = MutableLiveData<Event<String>>()
    private val statusMessageEvent = MutableLiveData<Event<String>>()
    private val punchButtonsEnabledEvent = MutableLiveData<Event<Boolean>>()
    private val locationEvent = MutableLiveData<Event<Location>>()
    private val mapVisibleEvent = MutableLiveData<Event<Boolean>>()
    /**
     * Carries two strings, a heading and a body. It is used for location problems and also for
     * server errors raised by checkResult and loadWebPunchAllowed.
     */
    private val locationRequiredMessageEvent = MutableLiveData<Event<Array<String>>>()
    /**
     * Carries a LocationSettingStatus value that asks the UI to request either the location
     * permission or the location service.
     */
    private val locationStatusRequestEvent = MutableLiveData<Event<Int>>()
    /**
     * Centre of the stored or newly added geofence, emitted by loadGeofence and by a successful
     * updateGeofence.
     */
    private val geofenceLocationEvent = MutableLiveData<Event<LatLng>>()
    /**
     * True when no location could be obtained or availability was lost. False when a location is
     * present or the failure display is being reset.
     */
    private val locationFailedEvent = MutableLiveData<Event<Boolean>>()
    /**
     * Fires true as soon as executePunch starts, before the server has answered.
     */
    private val punchSavedEvent = MutableLiveData<Event<Boolean>>()

    /**
     * The setter forwards the value to the repository so that both see the same menu item.
     */
    override var menuItem: MenuItem? = null
        set(value) {
            field = value
            webPunchServices.selectedMenuItem = value
        }
    /**
     * The last known punch. loadWebPunch and setPunch replace it, applyPunch updates it in place
     * after a successful post, and a failed load resets it to a new WebPunch.
     */
    private var punch = WebPunch()
    /**
     * Comes from the cache or the server. loadWebPunchAllowed changes its flag in place and then
     * caches this same object.
     */
    private var webPunchAllowed = WebPunchAllowed()
    private lateinit var webPunchServices: WebPunchRepository

    init {
        // With injectDependencies false nothing is injected and webPunchServices stays uninitialized. Any
        // call that reaches it then throws UninitializedPropertyAccessException, so that mode
        // relies on setPunch and setWebPunchAllowed.
        if (injectDependencies) {
            App.component.inject(this)
            // The repository is built after injection, from context and startParam.
            webPunchServices = WebPunchRepository(context, startParam)
        }
    }

    /**
     * Called with a fresh cached flag from load() or after the server answers in
     * loadWebPunchAllowed. When punching is allowed, it enables the buttons, runs the location
     * checks and then loads the last punch. Otherwise it shows the not-enabled error, disables the
     * buttons, hides the map and blanks the status line.
     */
    private fun handleAllowedState() {
        if (webPunchAllowed.isAllowedWebPunch) {
            punchButtonsEnabledEvent.value = Event(true)
            checkLocationPermission()
            loadWebPunchCache()
        } else {
            errorMessageEvent.value = Event(context.resources.getString(R.string.webpunch_not_enabled))
            punchButtonsEnabledEvent.value = Event(false)
            mapVisibleEvent.value = Event(false)
            statusMessageEvent.value = Event("")
        }
    }

    private fun didAskLocationServices(): Boolean {
        // The flag is stored as an Int. The default 0 means "never asked", and
        // checkLocationPermission writes 1 after emitting the service request, so that request is
        // made only once.
        val result = preferences.get(PreferencesKeys.DID_ASK_LOCATION_SERVICES.value, Int::class.java, 0)
        return result == 1
    }

    /**
     * Cache keys are scoped by employee number. A null empNo still yields a key, ending in a bare
     * dot.
     */
    private fun allowedCacheKey() = buildKey("${CacheKeys.WEB_PUNCH_ALLOWED.value}.${startParam.empNo ?: ""}")

    private fun webPunchCacheKey() = buildKey("${CacheKeys.WEB_PUNCH.value}.${startParam.empNo ?: ""}")

    /**
     * The cache returns a pair of the value and the time it was saved in milliseconds. An entry
     * younger than five minutes is used directly, and anything older, or a missing entry, falls
     * back to the server. For example, an entry saved 3 minutes ago is shown, while one saved 7
     * minutes ago triggers loadWebPunch.
     */
    private fun loadWebPunchCache() {
        viewModelScope.launch(Dispatchers.Main) {
            // Room refuses the main thread, so the cache is read on the IO dispatcher; the
            // LiveData updates below stay on the main thread.
            val result = withContext(Dispatchers.IO) {
                cacheStore.getValue<WebPunch>(webPunchCacheKey(), WebPunch::class.java)
            }
            if (result == null) {
                loadWebPunch()
            } else {
                val now = Date()
                val before = Date(result.second)
                if (before.minutesBetween(now) < 5) {
                    // This assumes a cached pair always holds a value. The cached punch also
                    // refreshes the stored punch-in flag and the status text without any network
                    // call.
                    setPunch(result.first!!)
                    savePunchInState()
                    updateLastPunchMessage()
                } else {
                    loadWebPunch()
                }
            }
        }
    }

    /**
     * Update geofence in the device
     */
    private fun updateGeofence() {
        // The existing geofence is removed first, so that only the location of the latest in-punch
        // stays registered. A punch without coordinates leaves no geofence at all.
        locationManager.removeGeofence()
        val latitude = punch.latitude
        val longitude = punch.longitude
        if (latitude != null && longitude != null) {
            val location = LatLng(latitude, longitude)
            // menuItem must be non-null here or this throws.
            locationManager.addGeofence(location, menuItem!!.menuId) {
                // The callback reports success. On success the fence is persisted so loadGeofence
                // can show it again later. On failure any stored fence is cleared so it is not
                // redrawn.
                if (it) {
                    val geofence = GeofenceInfo(location.latitude, location.longitude, menuItem!!.menuId)
                    preferences.put(PreferencesKeys.GEOFENCE.value, GeofenceInfo::class.java, geofence)
                    geofenceLocationEvent.value = Event(location)
                } else {
                    preferences.remove(PreferencesKeys.GEOFENCE.value)
                }
            }
        }
    }

    private fun savePunchInState() {
        // This needs isInPunch to be set. Callers reach it only after a punch arrives from the
        // cache, the server or a successful post.
        if (punch.isInPunch!!) {
            preferences.put(PreferencesKeys.IS_PUNCH_IN.name, Int::class.java, 1)
        } else {
            preferences.put(PreferencesKeys.IS_PUNCH_IN.name, Int::class.java, 0)
        }
    }

    /**
     * When location is in use and GPS and permission are both fine, this branch restarts updates.
     * It then reads the last location after a delay, 10 s when location is required and 5 s
     * otherwise. When only optional location is broken, the UI is reset and no message is shown.
     */
    fun checkLocationRequirements() {
        // Shows errors only when location is enabled but GPS or permission is missing. A
        // company with location disabled falls to the else branch.
        if (isLocationServicesEnabled() && (!isGpsEnabled() || !locationManager.hasFineLocationPermission())) {
            // Reset UI
            mapVisibleEvent.value = Event(false)
            locationFailedEvent.value = Event(false)

            // If location services are required & missing then display an error
            if (isLocationServicesRequired()) {
                punchButtonsEnabledEvent.value = Event(false)

                // A disabled GPS takes precedence over a missing permission when choosing the
                // message.
                val message = if (!isGpsEnabled()) {
                    R.string.location_service_required
                } else {
                    R.string.location_permission_required
                }

                locationRequiredMessageEvent.value = Event(arrayOf(
                        context.resources.getString(message),
                        context.resources.getString(R.string.location_required)
                ))
            }
        } else {
            locationManager.stopUpdates { _ ->
                locationManager.startUpdates()
                val delay = (if (isLocationServicesRequired()) 10_000 else 5_000).toLong()
                // Each call starts a new non-daemon Timer thread. That is why checkLocation posts
                // its values instead of setting them.
                Timer("LocationFailedDelay", false).schedule(delay) {
                    checkLocation()
                }
            }
        }
    }

    /**
     * Passes the location request straight through so the UI can check device settings against it.
     */
    fun getLocationRequest() = locationManager.getLocationRequest()

    fun getLocationFailedEvent(): LiveData<Event<Boolean>> {
        return locationFailedEvent
    }

    /**
     * This live data emits exception messages if any found.
     */
    fun getLocationRequiredMessageLiveData(): LiveData<Event<Array<String>>> {
        return locationRequiredMessageEvent
    }

    fun getStatusMessageEvent(): LiveData<Event<String>> {
        return statusMessageEvent
    }

    fun getUnauthorizedEvent(): LiveData<Event<Unit>> {
        return unauthorizedEvent
    }

    fun getPunch(): WebPunch {
        return punch
    }

    /**
     * checkResult filters out UNAUTHORIZED and ERROR. A success with a value replaces punch,
     * caches it and stores the in/out state. A success with no value keeps the current punch and
     * only refreshes the status text. On failure the message is built from the old punch before it
     * is reset.
     */
    private fun loadWebPunch() {
        webPunchServices.getWebPunch { result ->
            if (checkResult(result)) {
                result.value?.let {
                    punch = it
                    // Only the cache write runs in the coroutine, off the main thread; the state
                    // save and message update happen right away.
                    viewModelScope.launch(Dispatchers.IO) {
                        cacheStore.insertValue(webPunchCacheKey(), WebPunch::class.java, punch, false, null)
                    }
                    savePunchInState()
                    updateLastPunchMessage()
                } ?: updateLastPunchMessage() // no punch yet (204)
            } else {
                updateLastPunchMessage()
                punch = WebPunch() // Reset
            }
        }
    }

    fun getWebPunchAllowed(): WebPunchAllowed {
        return webPunchAllowed
    }

    /**
     * Checks if user has valid permission to perform webpunch
     */
    private fun loadWebPunchAllowed() {
        // The result value becomes isAllowedWebPunch. A success with no value does nothing
        // further, so handleAllowedState does not run. On failure, checkResult may already have
        // emitted its own event, and this then adds the not-enabled message.
        webPunchServices.isPunchAllowed { result ->
            if (checkResult(result)) {
                result.value?.let {
                    webPunchAllowed.isAllowedWebPunch = it
                    viewModelScope.launch(Dispatchers.IO) {
                        cacheStore.insertValue(allowedCacheKey(), WebPunchAllowed::class.java, webPunchAllowed, false, null)
                    }
                    handleAllowedState()
                }
            } else {
                val data = arrayOf(context.resources.getString(R.string.error), context.resources.getString(R.string.webpunch_not_enabled))
                locationRequiredMessageEvent.value = Event(data)
            }
        }
    }

    fun getPunchButtonsEnabledEvent(): LiveData<Event<Boolean>> {
        return punchButtonsEnabledEvent
    }

    /**
     * A company setting: whether location is used at all for web punch.
     */
    fun isLocationServicesEnabled(): Boolean {
        return companySettings.webPunchEnableLocationServices
    }

    /**
     * A company setting: whether punching is blocked while no location is available.
     */
    fun isLocationServicesRequired(): Boolean {
        return companySettings.webPunchRequireLocationServices
    }

    fun isGpsEnabled(): Boolean {
        return locationManager.isGpsEnabled()
    }

    fun getMapVisibleEvent(): LiveData<Event<Boolean>> {
        return mapVisibleEvent
    }

    /**
     * Entry point for the screen. Without a network it shows the offline error. Otherwise it uses
     * the cached allowed flag when it is younger than 30 minutes, for example one saved 20 minutes
     * ago. At 45 minutes it asks the server instead.
     */
    fun load() {
        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            errorMessageEvent.value = Event(context.resources.getString(R.string.no_internet_webpunch))
            punchButtonsEnabledEvent.value = Event(false)
            mapVisibleEvent.value = Event(false)
        } else {
            viewModelScope.launch(Dispatchers.Main) {
                val result = withContext(Dispatchers.IO) {
                    cacheStore.getValue<WebPunchAllowed>(allowedCacheKey(), WebPunchAllowed::class.java)
                }
                if (result == null) {
                    loadWebPunchAllowed()
                } else {
                    // The cached value is assigned before the age check, so a stale flag sits in
                    // webPunchAllowed until the server answers.
                    webPunchAllowed = result.first!!
                    val now = Date()
                    val before = Date(result.second)
                    if (before.minutesBetween(now) < 30) {
                        handleAllowedState()
                    } else {
                        loadWebPunchAllowed()
                    }
                }
            }
        }
    }

    /**
     * A punch with no in/out state shows "not available". Otherwise the in or out label is joined
     * to lastPunchTimeText, which supplies its own leading space.
     */
    fun updateLastPunchMessage() {
        if (punch.isInPunch == null) {
            statusMessageEvent.value = Event(context.resources.getString(R.string.punch_not_available))
        } else {
            val message = when (punch.isInPunch) {
                true -> context.resources.getString(R.string.last_punch_in)
                false -> context.resources.getString(R.string.last_punch_out)
                else -> ""
            }
            statusMessageEvent.value = Event("$message${lastPunchTimeText()}")
        }
    }

    /**
     * Decision tree: with location disabled for the company, the map is only hidden. With GPS on
     * and permission granted, the map is shown and updates start. With permission missing, the UI
     * is asked to request it, and the buttons are disabled when location is required. With GPS
     * off, the service request is emitted once, and later calls show the required error only when
     * location is required.
     */
    fun checkLocationPermission() {
        if (isLocationServicesEnabled()) {
            if (locationManager.isGpsEnabled()) {
                if (locationManager.hasFineLocationPermission()) {
                    mapVisibleEvent.value = Event(true)
                    // The listener is registered only inside the stopUpdates callback, after the
                    // map is already shown.
                    locationManager.stopUpdates { _ ->
                        locationManager.addListener(this)
                        locationManager.startUpdates()
                    }
                } else {
                    mapVisibleEvent.value = Event(false)
                    if (isLocationServicesRequired()) {
                        punchButtonsEnabledEvent.value = Event(false)
                    }
                    locationStatusRequestEvent.value = Event(LocationSettingStatus.REQUEST_LOCATION_PERMISSION.value)
                }
            } else {
                mapVisibleEvent.value = Event(false)
                if (didAskLocationServices()) {
                    if (isLocationServicesRequired()) {
                        // Disable the punch buttons
                        punchButtonsEnabledEvent.value = Event(false)
                        // Prompt location services not active error
                        val data = arrayOf(context.resources.getString(R.string.location_service_required), context.resources.getString(R.string.location_required))
                        locationRequiredMessageEvent.value = Event(data)
                    }
                } else {
                    locationStatusRequestEvent.value = Event(LocationSettingStatus.REQUEST_LOCATION_SERVICE.value)
                    preferences.put(PreferencesKeys.DID_ASK_LOCATION_SERVICES.value, Int::class.java, 1)
                }
            }
        } else {
            mapVisibleEvent.value = Event(false)
        }
    }

    fun stopLocationUpdates() {
        // This only stops updates. The listener added in checkLocationPermission is not removed
        // here.
        locationManager.stopUpdates { }
    }

    /**
     * A missing last location marks a failure, and when location is required it also disables the
     * buttons and shows the detection error. Any location re-enables the buttons, whether or not
     * location is required.
     */
    fun checkLocation() {
        val location = locationManager.getLastLocation()
        // May run on a timer thread, so values are posted
        if (location == null) {
            locationFailedEvent.postValue(Event(true))
            if (isLocationServicesRequired()) {
                punchButtonsEnabledEvent.postValue(Event(false))
                // Prompt location services not active error
                val data = arrayOf(context.resources.getString(R.string.failed_detect_location), context.resources.getString(R.string.failed_required_location))
                locationRequiredMessageEvent.postValue(Event(data))
            }
        } else {
            locationFailedEvent.postValue(Event(false))
            punchButtonsEnabledEvent.postValue(Event(true))
        }
    }

    /**
     * Both dates are truncated to the start of the day before counting days. So a punch at 23:59
     * yesterday counts as 1 day even if it was a minute ago.
     */
    fun lastPunchTimeText(): String {

        if (punch.punchDateTime == null) return context.resources.getString(R.string.no_date_available)

        val now = Date()
        val today = startOfDay(now)
        val daysSincePunch = startOfDay(punch.punchDateTime!!).daysBetween(today)

        // This requires startParam to carry a date-and-time format.
        val dateAndTimeFormat: String = startParam.dateAndTimeFormat!!

        // For a punch today at 09:30 viewed at 10:00, the 30 minutes give the minutes_ago text. A
        // punch at 08:00 gives 120 minutes, which is 50 or more, so the text reads "today at" plus
        // the time. Any earlier day uses the full format.
        return when {
            daysSincePunch == 0L -> {
                var text = " " + context.resources.getString(R.string.today) + " "
                // abs makes a punch time slightly in the future count the same as one in the past.
                val minutesSincePunch = abs(now.minutesBetween(punch.punchDateTime!!))
                text += when {
                    minutesSincePunch == 0L -> context.resources.getString(R.string.less_than_a_minute_ago)
                    minutesSincePunch == 1L -> context.resources.getString(R.string.minute_ago)
                    // From 50 minutes on, the format is cut from index 12 onward, so the format
                    // must be at least 12 characters long.
                    minutesSincePunch < 50 -> context.getString(R.string.minutes_ago, minutesSincePunch)
                    else -> {
                        //Show today's date with just the time in the format provided
                        (context.resources.getString(R.string.at) + " "
                                + punch.punchDateTime.format(dateAndTimeFormat.substring(12, dateAndTimeFormat.length)))
                    }
                }
                text
            }
            else -> " " + punch.punchDateTime.format(dateAndTimeFormat)
        }
    }

    fun getLocationStatusRequestEvent(): LiveData<Event<Int>> {
        return locationStatusRequestEvent
    }

    fun getErrorMessageEvent(): LiveData<Event<String>> {
        return errorMessageEvent
    }

    fun loadGeofence() {
        // This runs only with region monitoring on. The default GeofenceInfo(0.0, 0.0, 0) stands
        // for "none stored", and any zero coordinate or a zero menu id also suppresses the event.
        if (startParam.userSetting!!.regionMonitoring) {
            val geofence = preferences.get(PreferencesKeys.GEOFENCE.value, GeofenceInfo::class.java, GeofenceInfo(0.0, 0.0, 0))!!
            if (geofence.latitude != 0.0 && geofence.longitude != 0.0 && geofence.menuID != 0) {
                val location = LatLng(geofence.latitude, geofence.longitude)
                geofenceLocationEvent.value = Event(location)
            }
        }
    }

    fun getGeofenceLocationLiveData(): LiveData<Event<LatLng>> {
        return geofenceLocationEvent
    }

    fun getLocationEvent(): LiveData<Event<Location>> {
        return locationEvent
    }

    fun getPunchSavedEvent(): LiveData<Event<Boolean>> {
        return punchSavedEvent
    }

    /**
     * Copies fields into the existing punch object rather than replacing it, so any other fields
     * of punch are kept.
     */
    private fun applyPunch(source: WebPunch) {
        punch.isInPunch = source.isInPunch
        punch.isBreak = source.isBreak
        punch.punchDateTime = source.punchDateTime
        punch.latitude = source.latitude
        punch.longitude = source.longitude
    }

    /**
     * UNAUTHORIZED raises the unauthorized event, and ERROR shows the server message or a generic
     * one. Every other status returns true, including a success that carries no value.
     */
    private fun <T> checkResult(result: Result<T>): Boolean {
        return when {
            result.status == ResultStatusCode.UNAUTHORIZED -> {
                unauthorizedEvent.value = Event(Unit)
                false
            }
            result.status == ResultStatusCode.ERROR -> {
                locationRequiredMessageEvent.value = Event(arrayOf(context.getString(R.string.error),
                        result.message ?: context.getString(R.string.generic_error)))
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * The context parameter shadows the view model's own context and is the one used to show the
     * dialog. A punch in the same direction as the last one needs confirmation. For example, after
     * an in-punch, pressing in shows the warning, while pressing out posts at once. When isInPunch
     * is null, the comparison is always unequal, so no warning appears.
     */
    fun punchWithWarning(inPunch: Boolean, isBreak: Boolean, context: Context) {
        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            errorMessageEvent.value = Event(context.resources.getString(R.string.no_internet_webpunch))
            punchButtonsEnabledEvent.value = Event(false)
            mapVisibleEvent.value = Event(false)
        } else if (inPunch != punch.isInPunch) {
            executePunch(inPunch, isBreak)
        } else {
            var message: String = if (inPunch) {
                context.resources.getString(R.string.last_punch_in_warning)
            } else {
                context.resources.getString(R.string.last_punch_out_warning)
            }
            val title: String = context.resources.getString(R.string.warning)
            UiUtils.showConfirmDialog(context, title, message, true) {
                if (it) {
                    executePunch(inPunch, isBreak)
                }
            }
        }
    }

    /**
     * The punch time is the stored NOTIFICATION_TIME in milliseconds when it is non-zero,
     * otherwise the current time. Coordinates come from the last known location and may be null.
     * If the post fails, punch is left untouched and checkResult reports the error.
     */
    private fun executePunch(inPunch: Boolean, isBreak: Boolean) {
        // Update UI
        punchSavedEvent.value = Event(true)
        // Build punch
        val tempPunch = WebPunch().apply {
            isInPunch = inPunch
            this.isBreak = isBreak
            val time: Long = preferences.get(PreferencesKeys.NOTIFICATION_TIME.value, Long::class.java, 0L)!!
            punchDateTime = if (time == 0L) {
                Calendar.getInstance().time
            } else {
                Date(time)
            }
        }
        if (isLocationServicesEnabled()) {
            // Get location if available
            val location = locationManager.getLastLocation()
            tempPunch.latitude = location?.latitude
            tempPunch.longitude = location?.longitude
        }
        webPunchServices.postWebPunch(tempPunch) { result ->
            if (checkResult(result)) {
                applyPunch(tempPunch)
                viewModelScope.launch(Dispatchers.IO) {
                    cacheStore.insertValue(webPunchCacheKey(), WebPunch::class.java, punch, false, null)
                }
                // The pending notification time is cleared only after a successful post, so the
                // next punch uses the current time again.
                preferences.remove(PreferencesKeys.NOTIFICATION_TIME.value)
                savePunchInState()
                // Only in-punches with region monitoring on move the geofence. An out-punch keeps
                // the previous fence.
                if (punch.isInPunch == true && startParam.userSetting!!.regionMonitoring) {
                    updateGeofence()
                }
                updateLastPunchMessage()
            }
        }
    }

    /**
     * Replaces the punch without touching the cache or preferences.
     */
    fun setPunch(punch: WebPunch) {
        this.punch = punch
    }

    fun setWebPunchAllowed(webPunchAllowed: WebPunchAllowed) {
        this.webPunchAllowed = webPunchAllowed
    }

    /**
     * A null location schedules checkLocation after a fixed 10 s, whether or not location is
     * required. A real location enables the buttons and passes the location to the UI.
     */
    override fun onLocationChanged(location: Location?) {
        if (location == null) {
            // Start failed delay
            Timer("LocationFailedDelay", false).schedule(10_000) {
                checkLocation()
            }
        } else {
            punchButtonsEnabledEvent.value = Event(true)
            locationEvent.postValue(Event(location))
        }
    }

    /**
     * When availability is lost, the failure is shown and checkLocation is retried after 10 s when
     * location is required, or 5 s otherwise. When availability returns, only the failure flag is
     * cleared. The buttons come back through onLocationChanged or checkLocation.
     */
    override fun onLocationAvailabilityChanged(availability: LocationAvailability) {
        if (availability != null) {
            if (!availability.isLocationAvailable) {
                locationFailedEvent.value = Event(true)
                // The if-expression also disables the punch buttons when location is required, as
                // well as picking the delay.
                val delay = if (isLocationServicesRequired()) {
                    punchButtonsEnabledEvent.value = Event(false)
                    10_000L
                } else {
                    5_000L
                }
                Timer("LocationFailedDelay", false).schedule(delay) {
                    checkLocation()
                }
            } else {
                locationFailedEvent.value = Event(false)
            }
        }
    }
}
