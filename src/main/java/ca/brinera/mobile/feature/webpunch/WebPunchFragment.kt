/*
 * Runs the web punch screen, which shows the user's location on a map next to up to four punch
 * buttons, and forwards each button press to WebPunchViewModel. In onCreate the fragment
 * subscribes to the view model's single-use events and to BaseViewModel's shared permission and
 * location-service events, and those observers drive the map, the buttons, the status text and the
 * loading indicator. Map lifecycle calls are passed to mapView by hand. onMapReady starts loading
 * the geofence, which returns as a circle drawn on the map. The settings button and its label
 * choose among network, location service and permission in the same order, so the label always
 * names the action a click performs.
 */
package ca.brinera.mobile.feature.webpunch

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ca.brinera.mobile.R
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.BaseViewModel
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.feature.shared.model.LocationSettingStatus
import ca.brinera.mobile.feature.shared.model.NetworkConnection
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.feature.webpunch.model.WebPunch
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.showSnackbar
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the map's ready callback and as the single ConnectivityReceiver listener; it registers
 * in onAttach and onResume and unregisters in onDestroyView and onDestroy.
 */
class WebPunchFragment : BaseFragment(), OnMapReadyCallback, ConnectivityReceiver.ConnectionListener {

    /**
     * Obtained in onCreate from the activity's ViewModel store under the pageIndex key, so it
     * outlives view recreation and each menu page gets its own instance.
     */
    private lateinit var viewModel: WebPunchViewModel
    /**
     * The host activity cast in onAttach; every loading show and hide goes through it.
     */
    private lateinit var listener: LoadingView
    /**
     * Holds the first map delivered to onMapReady and is cleared in onDestroy; while it is null,
     * camera moves and circle drawing do nothing.
     */
    private var googleMap: GoogleMap? = null
    private var mapView: MapView? = null
    /**
     * Set once in onViewCreated from the menu item's option; it controls whether buttons 3 and 4
     * are shown and whether the break labels are used.
     */
    private var hasBreaks = false
    /**
     * The geofence circle currently on the map, kept so that drawCircle can remove it before
     * adding a new one.
     */
    private var circle: Circle? = null
    /**
     * Stays null until onCreateOptionsMenu runs, so setRefreshMenuVisible has no effect before
     * then.
     */
    private var refreshMenuItem: MenuItem? = null
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the loading timer relies on this to return to the UI thread.
     */
    private val handler = Handler()

    /**
     * Set only when the app-details settings screen is opened; the next onResume uses it to
     * re-check permission once and then clears it.
     */
    private var returnedFromSettings = false


    /**
     * The geofence circle radius in metres, as CircleOptions.radius expects.
     */
    private val circleRadius = 100.0

    /**
     * Hiding the map also stops location updates and rewrites the status message.
     * Showing it enables the punch buttons.
     */
    private fun setMapVisible(visible: Boolean) {
        if (visible) {
            val disabledLayout = requireView().findViewById<LinearLayout>(R.id.map_disabled_layout)
            disabledLayout.visibility = INVISIBLE
            mapView?.visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.location_txt).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.location_pin_image_view).visibility = VISIBLE
            setPunchButtonsEnabled(true)
            this.moveMapToLocation(null)
        } else {
            viewModel.stopLocationUpdates()
            mapView?.visibility = INVISIBLE
            val disabledLayout = requireView().findViewById<LinearLayout>(R.id.map_disabled_layout)
            disabledLayout.visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.location_txt).visibility = INVISIBLE
            requireView().findViewById<ImageView>(R.id.location_pin_image_view).visibility = INVISIBLE
            refreshStatusMessage()
        }

    }

    /**
     * Applies to all four buttons, including 3 and 4 when hasBreaks has hidden them with GONE.
     */
    private fun setPunchButtonsEnabled(enabled: Boolean) {
        requireView().findViewById<MaterialButton>(R.id.punch1_button).isEnabled = enabled
        requireView().findViewById<MaterialButton>(R.id.punch2_button).isEnabled = enabled
        requireView().findViewById<MaterialButton>(R.id.punch3_button).isEnabled = enabled
        requireView().findViewById<MaterialButton>(R.id.punch4_button).isEnabled = enabled
    }
    /**
     * Driven by the location-failed event: true means the location could not be obtained, so the
     * refresh item appears and the address text and pin are hidden.
     */
    private fun setRefreshMenuVisible(visible: Boolean) {

        if (refreshMenuItem != null) {
            refreshMenuItem?.isVisible = visible

            // The mapping is inverted on purpose: showing the refresh item hides the location
            // text, and hiding the item shows it again.
            val visibility = if (visible) {
                INVISIBLE
            } else {
                VISIBLE
            }

            requireView().findViewById<TextView>(R.id.location_txt).visibility = visibility
            requireView().findViewById<ImageView>(R.id.location_pin_image_view).visibility =
                visibility
        }
    }

    private fun setLoading(loading: Boolean) {
        listener.setLoading(loading)
    }

    /**
     * Checks run in priority order: no network, then web punch allowed, then location required.
     * Only the first match sets the message. In the not-allowed branch the punch buttons keep
     * whatever enabled state they already had.
     */
    private fun refreshStatusMessage() {
        updateSettingsButtonText()
        // With no connection the settings button is always shown and punching is disabled,
        // whatever the other two checks would say.
        if (viewModel.network.getNetworkConnection() == NetworkConnection.NONE) {
            requireView().findViewById<TextView>(R.id.message_txt).text =
                getString(R.string.internet_connection_required)
            requireView().findViewById<Button>(R.id.settings_button).visibility = VISIBLE
            setPunchButtonsEnabled(false)
        } else if (viewModel.getWebPunchAllowed().isAllowedWebPunch) {
            // When location is required, punching stays disabled here until location handling
            // enables it again through setMapVisible or the punch-buttons event.
            if (viewModel.isLocationServicesRequired()) {
                requireView().findViewById<Button>(R.id.settings_button).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.message_txt).text =
                    getString(R.string.location_required)

                setPunchButtonsEnabled(false)
            } else {
                requireView().findViewById<TextView>(R.id.message_txt).text =
                    getString(R.string.location_not_required)
                requireView().findViewById<Button>(R.id.settings_button).visibility = INVISIBLE
                setPunchButtonsEnabled(true)
            }
        } else {
            requireView().findViewById<TextView>(R.id.message_txt).text =
                getString(R.string.webpunch_not_enabled)
            requireView().findViewById<Button>(R.id.settings_button).visibility = INVISIBLE
        }

    }

    /**
     * Timer runs its task on a background thread, so the hide is posted through handler to touch
     * the UI. Loading stays on for 1500 ms after each status message, and every call starts a new
     * Timer, which its task cancels.
     */
    private fun startLoadingHideTimer() {
        val timer = Timer()

        val timerTask = object : TimerTask() {
            override fun run() {
                handler.post { setLoading(false) }
                timer.cancel()
            }
        }
        // The task runs once; its cancel call then ends the Timer's background thread.
        timer.schedule(timerTask, 1500)
    }

    /**
     * From Android Q the background permission is requested together with fine location under a
     * different request code. In both cases the result is delivered to the activity, not to this
     * fragment.
     */
    private fun requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
            ActivityCompat.requestPermissions(
                requireActivity(),
                permissions,
                RequestCode.BACKGROUND_LOCATION.code
            )
        } else {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), RequestCode.FINE_LOCATION.code
            )
        }
    }

    /**
     * Requires viewModel.getLocationRequest() to be non-null. Only a resolvable failure is acted on; it
     * shows the system dialog, whose result goes to the activity under CHECK_SETTINGS. The success
     * path is not handled here.
     */
    private fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder().addLocationRequest(
            viewModel.getLocationRequest()
        )
        val client = LocationServices.getSettingsClient(requireActivity())
        val task = client.checkLocationSettings(builder.build())

        // A resolvable failure opens the system location dialog; any other failure, or a
        // SendIntentException while starting that dialog, leaves the screen as it is.
        task.addOnFailureListener { e ->
            if ((e is ResolvableApiException)) {
                try {
                    e.startResolutionForResult(requireActivity(), RequestCode.CHECK_SETTINGS.code)
                } catch (sendEx: IntentSender.SendIntentException) {

                }

            }

        }
    }

    /**
     * Branches are tried in the order of the button's label: network, permission check,
     * rationale, and finally the app-details settings screen.
     */
    private fun onSettingsButtonClicked() {

        if (viewModel.network.getNetworkConnection() == NetworkConnection.NONE) {
            try {
                // Some devices have no wireless settings screen, so ActivityNotFoundException
                // falls back to the general settings screen.
                startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
            } catch (activityNotFoundException: ActivityNotFoundException) {
                startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
            }

        } else if (!viewModel.isGpsEnabled()) {
            checkLocationSettings()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), RequestCode.FINE_LOCATION.code
            )
        } else {
            // This is reached once the rationale is no longer offered, so the permission can only
            // be changed from the app-details screen of the named package.
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:ca.brinera.mobile")
            intent.data = uri
            startActivity(intent)
            // Setting the flag after startActivity lets onResume know the user may have changed
            // the permission while away.
            returnedFromSettings = true
        }
    }

    /**
     * Uses the same branch order as onSettingsButtonClicked, so the label always matches what a
     * click will do. It uses view? lookups, so nothing happens once the view is gone.
     */
    private fun updateSettingsButtonText() {

        if (viewModel.network.getNetworkConnection() == NetworkConnection.NONE) {
            view?.findViewById<Button>(R.id.settings_button)?.text =
                getString(R.string.go_to_settings)
        } else if (!viewModel.isGpsEnabled()) {
            view?.findViewById<Button>(R.id.settings_button)?.text =
                getString(R.string.turn_on_location)
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            view?.findViewById<Button>(R.id.settings_button)?.text =
                getString(R.string.grant_location_permission)
        } else {
            view?.findViewById<Button>(R.id.settings_button)?.text =
                getString(R.string.go_to_settings)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // No connectivity callback reaches the fragment without its view; onResume sets it again.
        ConnectivityReceiver.setListener(null)
        viewModel.stopLocationUpdates()
    }

    /**
     * The map must receive the fragment's pause and resume, otherwise it keeps rendering or stops
     * updating.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()

    }

    override fun onResume() {
        super.onResume()

        (requireActivity() as AppCompatActivity?)?.supportActionBar?.let {
            it.subtitle =
                viewModel.menuItem?.getDescription(viewModel.startParam)
        }

        ConnectivityReceiver.setListener(this)
        mapView?.onResume()

        // Only a return from the app-details screen triggers this. The map is requested again if
        // it never arrived, and the permission check is repeated once.
        if (returnedFromSettings) {
            if (googleMap == null) {
                mapView?.getMapAsync(this)
            }
            viewModel.checkLocationPermission()
            returnedFromSettings = false
        }
    }

    /**
     * The listener is cleared before super so no connectivity callback arrives during teardown.
     * Clearing googleMap lets a later onMapReady accept a new map.
     */
    override fun onDestroy() {
        ConnectivityReceiver.setListener(null)
        super.onDestroy()
        mapView?.onDestroy()
        googleMap = null
    }

    /**
     * Shows the snackbar first and then logs out through the activity, provided the fragment is
     * still attached.
     */
    fun showExpiredSession() {

        view.showSnackbar(R.string.expired_session)
        activity?.let {
            ActivityUtils.logout(it)
        }
    }


    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Geocoder.getFromLocation is synchronous and asks for at most one result. An empty result or
     * an IOException leaves the previous address text in place.
     */
    private fun updateAddressText(latLng: LatLng) {
        if (context != null) {
            val geocoder = Geocoder(requireContext())
            try {
                val addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                if (addresses != null && addresses.isNotEmpty()) {
                    val address = addresses[0]
                    // Joins the street number, street, locality and admin area with a leading
                    // space into a single line.
                    val addressString =
                        " ${address.subThoroughfare} ${address.thoroughfare}, ${address.locality}, ${address.adminArea}"

                    requireView().findViewById<TextView>(R.id.location_txt).text =
                        addressString
                }
            } catch (e: IOException) {

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // menuId from the navigation arguments becomes pageIndex, which is also the key for the
        // view model below.
        val fragmentArgs = WebPunchFragmentArgs.fromBundle(arguments)
        pageIndex = fragmentArgs.menuId

        viewModel =
            ViewModelProviders.of(requireActivity())
                .get(pageIndex.toString(), WebPunchViewModel::class.java)

        // All observers are bound to the fragment's own lifecycle, and each handleEventArg
        // consumes its event, so a value is acted on once.
        viewModel.getUnauthorizedEvent().observe(this, Observer {
            showExpiredSession()
        })

        viewModel.getErrorMessageEvent().observe(this, Observer { event ->

            event.handleEventArg()?.let { message ->
                showSnackbar(message)
            }
            // Runs even when the event was already consumed, so any error always ends the loading
            // state.
            setLoading(false)
        })

        // A non-empty status message means a punch state is known, so the button labels are
        // rebuilt from viewModel.getPunch(). The loading hide timer starts on every status event,
        // whether or not the message was consumed.
        viewModel.getStatusMessageEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let { message ->
                requireView().findViewById<TextView>(R.id.punchMessage_txt).text = message
                if (message != "") {
                    updatePunchButtonLabels(viewModel.getPunch())
                }
            }
            startLoadingHideTimer()
        })


        viewModel.getPunchButtonsEnabledEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                setPunchButtonsEnabled(it)
            }
        })


        viewModel.getMapVisibleEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                setMapVisible(it)
            }
        })

        // The first two entries of the list are passed to the confirm dialog; the list must hold
        // at least two entries.
        viewModel.getLocationRequiredMessageLiveData().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                UiUtils.showConfirmDialog(
                    requireContext(),
                    it[0],
                    it[1],
                    false,
                    PermissionDialogCallback
                )
            }
           setLoading(false)
        })

        // Events are matched on the enum's value. A service request opens the settings check, and
        // a permission request either explains or asks directly.
        viewModel.getLocationStatusRequestEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                when (it) {
                    LocationSettingStatus.REQUEST_LOCATION_SERVICE.value -> {
                        this.checkLocationSettings()
                    }
                    LocationSettingStatus.REQUEST_LOCATION_PERMISSION.value -> {
                        // The explanation dialog appears only when the system allows a rationale
                        // and the location is actually required; otherwise the permission request
                        // is sent at once.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                            viewModel.isLocationServicesRequired()
                        ) {

                            UiUtils.showConfirmDialog(
                                requireContext(), getString(
                                    R.string.location_permission_required
                                ), getString(R.string.location_required),
                                false, LocationPermissionDialogCallback
                            )
                        } else {
                            this.requestLocationPermissions()
                        }
                    }
                }
            }
        })

        // Runs even when the event is already consumed; with a null location moveMapToLocation
        // only makes the map visible.
        viewModel.getLocationEvent().observe(this, Observer { event ->
            this.moveMapToLocation(event.handleEventArg())
        })

        // Geofence positions arrive after onMapReady calls loadGeofence, so the map is normally
        // present when drawCircle runs.
        viewModel.getGeofenceLocationLiveData().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                drawCircle(it)
            }
        })

        viewModel.getLocationFailedEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                setRefreshMenuVisible(it)
            }
        })

        // The Boolean is passed straight to the loading indicator: true shows it while a punch is
        // saved, false hides it.
        viewModel.getPunchSavedEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let {
                setLoading(it)
            }
        })
        // permissionEvents is shared through BaseViewModel, so a grant handled by the activity
        // reaches this page; only true re-checks the permission.
        BaseViewModel.permissionEvents.observe(this, Observer { event ->
            if (event.handleEventArg() == true) {
                viewModel.checkLocationPermission()
            }
        })

        // True means location services were turned on, so the permission is checked next; false
        // only rewrites the status message and button label.
        BaseViewModel.locationServiceEvents.observe(this, Observer { event ->
            event.handleEventArg()?.let {
                if (it == true) {
                    viewModel.checkLocationPermission()
                } else {
                    refreshStatusMessage()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement LoadingView; any other host throws ClassCastException
        // here.
        listener = context as LoadingView
        ConnectivityReceiver.setListener(this@WebPunchFragment)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootview = inflater.inflate(R.layout.fragment_web_punch, container, false)

        mapView = rootview.findViewById(R.id.mapview)
        // MapView needs onCreate with the saved state before getMapAsync. onResume is called right
        // away so the map renders before the fragment's own onResume.
        mapView?.onCreate(savedInstanceState)
        mapView?.onResume()
        mapView?.getMapAsync(this)
        // Without this, onCreateOptionsMenu is never called and the refresh item never exists.
        setHasOptionsMenu(true)
        return rootview

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // menuItem must already be set on the view model, and the option must match "Breaks"
        // exactly for the break buttons to be used.
        hasBreaks = viewModel.menuItem!!.programOption1 == "Breaks"

        if (hasBreaks) {
            requireView().findViewById<MaterialButton>(R.id.punch3_button).visibility = VISIBLE
            requireView().findViewById<MaterialButton>(R.id.punch4_button).visibility = VISIBLE
        } else {
            requireView().findViewById<MaterialButton>(R.id.punch3_button).visibility = GONE
            requireView().findViewById<MaterialButton>(R.id.punch4_button).visibility = GONE

        }
        // load is called before the buttons are wired. The disabled state set below holds until an
        // event from the view model enables them.
        viewModel.load()
        requireView().findViewById<LinearLayout>(R.id.map_disabled_layout).visibility = INVISIBLE

        setPunchButtonsEnabled(false)
        // Each listener passes its own button, because handlePunchClick reads the in and break
        // meaning from that button's current label.
        requireView().findViewById<MaterialButton>(R.id.punch1_button).setOnClickListener {
            handlePunchClick(requireView().findViewById(R.id.punch1_button))
        }

        requireView().findViewById<MaterialButton>(R.id.punch2_button).setOnClickListener {
            handlePunchClick(requireView().findViewById(R.id.punch2_button))
        }

        requireView().findViewById<MaterialButton>(R.id.punch3_button).setOnClickListener {
            handlePunchClick(requireView().findViewById(R.id.punch3_button))
        }

        requireView().findViewById<MaterialButton>(R.id.punch4_button).setOnClickListener {
            handlePunchClick(requireView().findViewById(R.id.punch4_button))
        }

        requireView().findViewById<Button>(R.id.settings_button).setOnClickListener {
            onSettingsButtonClicked()
        }
    }

    /**
     * A null message makes the non-null assertion throw, and the generic server-not-responding
     * text is shown instead.
     */
    fun showSnackbar(message: String?) {
        try {
            view.showSnackbar(message!!)
        } catch (e: NullPointerException) {
            view.showSnackbar(R.string.server_not_responding)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Added with id 0 and an empty title, so only the tinted icon is seen. It starts hidden
        // and is shown only through setRefreshMenuVisible.
        refreshMenuItem = menu.add(0, 0, 0, "")
        refreshMenuItem?.apply {
            icon = requireActivity().getTintedDrawable(R.drawable.ic_refresh, R.color.on_primary)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                // A tap asks the view model to run the whole location requirement check again, and
                // the click counts as handled.
                viewModel.checkLocationRequirements()
                true
            }
            isVisible = false
        }
    }

    /**
     * A regained connection reloads everything from the view model. Losing it writes the message
     * and then hides the map, and hiding the map runs refreshStatusMessage again.
     */
    override fun onConnectivityChanged(connection: NetworkConnection) {
        if (connection != NetworkConnection.NONE) {
            viewModel.load()
        } else {
            refreshStatusMessage()
            this.setMapVisible(false)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Only the first map delivered is kept and set up, but loadGeofence runs on every call, so
        // a second delivery draws the circle again.
        if (this.googleMap == null) {
            this.googleMap = googleMap
            googleMap.uiSettings?.isZoomControlsEnabled = true
            googleMap.uiSettings?.isMyLocationButtonEnabled = true

        }

        viewModel.loadGeofence()

    }

    /**
     * Nothing changes unless both flags are known. Break labels are used only when the punch is a
     * break and hasBreaks is set; otherwise the regular layout applies. For example, isInPunch
     * true and isBreak false gives punch out, punch in, punch out break and punch in break on
     * buttons 1 to 4.
     */
    private fun updatePunchButtonLabels(punch: WebPunch) {

        val isInPunch = punch.isInPunch
        val isBreak = punch.isBreak
        if (isInPunch != null && isBreak != null) {

            if (isInPunch) {
                if (isBreak && hasBreaks) {

                    requireView().findViewById<MaterialButton>(R.id.punch1_button).text =
                        getString(R.string.punch_out_break)

                    requireView().findViewById<MaterialButton>(R.id.punch2_button).text =
                        getString(R.string.punch_in_break)
                    requireView().findViewById<MaterialButton>(R.id.punch3_button).text =
                        getString(R.string.punch_in)

                    requireView().findViewById<MaterialButton>(R.id.punch4_button).text =
                        getString(R.string.punch_out)


                } else {
                    requireView().findViewById<MaterialButton>(R.id.punch1_button).text =
                        getString(R.string.punch_out)

                    requireView().findViewById<MaterialButton>(R.id.punch2_button).text =
                        getString(R.string.punch_in)

                    requireView().findViewById<MaterialButton>(R.id.punch3_button).text =
                        getString(R.string.punch_out_break)

                    requireView().findViewById<MaterialButton>(R.id.punch4_button).text =
                        getString(R.string.punch_in_break)

                }

            } else {
                // When the user is not punched in but on a break with hasBreaks set, button 1
                // offers punch in break first.
                if (isBreak && hasBreaks) {

                    requireView().findViewById<MaterialButton>(R.id.punch1_button).text =
                        getString(R.string.punch_in_break)

                    requireView().findViewById<MaterialButton>(R.id.punch2_button).text =
                        getString(R.string.punch_in)

                    requireView().findViewById<MaterialButton>(R.id.punch3_button).text =
                        getString(R.string.punch_out_break)

                    requireView().findViewById<MaterialButton>(R.id.punch4_button).text =
                        getString(R.string.punch_out)


                } else {

                    requireView().findViewById<MaterialButton>(R.id.punch1_button).text =
                        getString(R.string.punch_in)

                    requireView().findViewById<MaterialButton>(R.id.punch2_button).text =
                        getString(R.string.punch_out)

                    requireView().findViewById<MaterialButton>(R.id.punch3_button).text =
                        getString(R.string.punch_out_break)

                    requireView().findViewById<MaterialButton>(R.id.punch4_button).text =
                        getString(R.string.punch_in_break)

                }
            }
        }
    }

    private fun handlePunchClick(button: Button) {
        if (!button.isEnabled) {
            return
        }
        // The view model's allowed flag is checked on every click, because it can change after the
        // buttons were enabled.
        if (viewModel.getWebPunchAllowed().isAllowedWebPunch) {
            val buttonLabel = button.text

            // The in and break flags come from the button's visible text. "IN" and "BREAK" are
            // matched case-sensitively, while "Arrivée" and "pause" ignore case. A label
            // containing BREAK but not IN gives isInPunch false and isBreak true.
            val isInPunch =
                buttonLabel.contains("IN") || buttonLabel.contains("Arrivée", true)

            val isBreak =
                buttonLabel.contains("BREAK") || buttonLabel.contains("pause", true)

            viewModel.punchWithWarning(isInPunch, isBreak, requireContext())

        } else {

            UiUtils.showConfirmDialog(
                requireContext(), getString(
                    R.string.punch_failed
                ), getString(R.string.punch_not_allowed),
                false, PunchNotAllowedDialogCallback
            )
        }

    }

    /**
     * A stateless singleton passed as the result callback of the location-required dialog opened
     * from getLocationRequiredMessageLiveData.
     */
    private object PermissionDialogCallback : Function1<Boolean, Unit> {
        override fun invoke(positive: Boolean) {
        }
    }

    /**
     * The result callback of the permission explanation dialog shown for a
     * REQUEST_LOCATION_PERMISSION event.
     */
    private object LocationPermissionDialogCallback : Function1<Boolean, Unit> {
        override fun invoke(positive: Boolean) {
        }
    }

    /**
     * The result callback of the dialog shown when web punch is not allowed for the user.
     */
    private object PunchNotAllowedDialogCallback : Function1<Boolean, Unit> {
        override fun invoke(positive: Boolean) {
        }
    }

    /**
     * The map is made visible even for a null location. The camera moves only when both the
     * location and the map exist.
     */
    private fun moveMapToLocation(location: Location?) {
        mapView?.visibility = VISIBLE

        if (location != null && googleMap != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            try {
                googleMap?.let {
                    // Enabling the my-location layer throws SecurityException without location
                    // permission, and that skips the camera move and the address update below.
                    it.isMyLocationEnabled = true
                    // Zoom level 17 is fixed, so the camera jumps straight to street level with no
                    // animation.
                    it.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            latLng, 17f
                        )
                    )
                    updateAddressText(latLng)
                }
            } catch (e: SecurityException) {

            }
        }
    }

    /**
     * Removes the previous circle first, so at most one geofence circle is drawn. If googleMap is
     * null, circle ends up null and nothing is drawn.
     */
    private fun drawCircle(latLng: LatLng) {
        circle?.remove()

        val options = CircleOptions().also {
            it.center(latLng)
            it.radius(circleRadius)
            it.fillColor(
                ContextCompat.getColor(
                    requireActivity(), R.color.primary
                )
            )
        }
        // The fill uses the app's primary colour and the radius comes from circleRadius; the
        // returned circle is stored for removal on the next draw.
        circle = googleMap?.addCircle(options)

    }
}
