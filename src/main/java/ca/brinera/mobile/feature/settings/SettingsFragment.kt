/*
 * Drives the settings screen, wiring its rows to confirmation dialogs and to actions on the shared
 * AuthenticationViewModel such as logout, clearing cached data, reset, auto logout and navigation
 * to support. Turning region monitoring on runs a chain of checks: toggleLocationService, then
 * requestLocationPermission, then checkNotificationsEnabled. The setting is stored as true only
 * when location services, the geofence permission and notifications all pass. A failed check turns
 * the switch off through showRequirementDialog, which explains the problem only while
 * pendingLocationCheck is true. Results of system prompts come back through BaseViewModel's event
 * LiveData and re-enter the same chain.
 */
package ca.brinera.mobile.feature.settings

import android.Manifest
import android.content.Context
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import ca.brinera.mobile.R
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.BaseViewModel
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.feature.shared.MainActivity
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.showDialog

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnFailureListener

import kotlinx.android.synthetic.main.fragment_settings.*

import java.util.Calendar

class SettingsFragment : BaseFragment() {
    private lateinit var authViewModel: AuthenticationViewModel
    /**
     * Set in onAttach by casting the host context, and used in onResume, so the host must
     * implement LoadingView.
     */
    private lateinit var listener: LoadingView
    // Whether a requirement dialog is shown when region monitoring cannot be enabled
    private var pendingLocationCheck: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageIndex = -2
        // Scoped to StartupActivity, so this fragment shares the same AuthenticationViewModel
        // instance with the host activity and the other screens.
        authViewModel =
                ViewModelProviders.of(StartupActivity.instance).get(AuthenticationViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.title = view.resources.getString(R.string.settings_title)
        val args = SettingsFragmentArgs.fromBundle(arguments)

        // Only a true argument changes the switch; false leaves the switch as the layout sets it.
        if (args.autoLogout) {
            switch_button.isChecked = true
        }

        logout_row.setOnClickListener {
            val message = getString(R.string.logout_message)
            // The confirm action runs only when showDialog passes false to the callback; a true
            // argument returns without logging out.
            activity.showDialog(message, "${getString(R.string.logout)}?") {
                if (it) return@showDialog
                ActivityUtils.logout(activity ?: return@showDialog)
            }
        }

        auto_logout_wrapper.setOnClickListener {
            toggleAutoLogout()
        }


        switch_button.setOnClickListener {
            toggleAutoLogout()
        }

        clear_cache_wrapper.setOnClickListener {
            val message = getString(R.string.clear_cached_data_message)
            activity.showDialog(message, "${getString(R.string.clear_cached_data)}?") {
                if (it) return@showDialog
                // Clearing cached data calls reinitialize(false) and then finishes the host
                // activity.
                authViewModel.reinitialize(false)
                activity?.finish()
            }
        }

        reset_app_wrapper.setOnClickListener {
            val message = getString(R.string.reset_app_message)
            activity.showDialog(message, "${getString(R.string.reset_app)}?") {
                if (it) return@showDialog
                // Unlike clearing cached data, reset logs out first and then passes true to
                // reinitialize.
                authViewModel.logout()
                authViewModel.reinitialize(true)
                activity?.finish()
            }
        }

        support_wrapper.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_settingsFragment_to_supportFragment))

        terms_wrapper.setOnClickListener {
            UiUtils.openUrl(activity!!, "https://www.payroll-vendor.example/terms-of-use/")
        }

        privacy_wrapper.setOnClickListener {
            UiUtils.openUrl(activity!!, "http://www.payroll-vendor.example/privacy-policy/")
        }

        // Only non-null results from handleEventArg are acted on, and the result is passed as
        // userTriggered. pendingLocationCheck is set only after the call returns, so any dialog
        // raised inside the call follows the flag's earlier value.
        BaseViewModel.locationServiceEvents.observe(viewLifecycleOwner, Observer<Event<Boolean>> {
            val result = it.handleEventArg()
            if (result != null) {
                toggleLocationService(result)
                pendingLocationCheck = true
            }
        })

        // After a permission prompt the chain resumes with userTriggered false, so a permission
        // that is still missing turns monitoring off instead of prompting again.
        BaseViewModel.permissionEvents.observe(viewLifecycleOwner, Observer<Event<Boolean>> {
            val result = it.handleEventArg()
            if (result != null) {
                requestLocationPermission(false)
                pendingLocationCheck = true
            }
        })

        // The company setting hides the whole location section, and the region-monitoring click
        // listeners are attached only in the else branch.
        if (!authViewModel.companySettings.webPunchEnableLocationServices) {
            grey_divider_4.visibility = View.GONE
            location_text_view.visibility = View.GONE

            reg_monitoring_wrapper.visibility = View.GONE
            reg_monitoring_txt_message.visibility = View.GONE
        } else {

            grey_divider_4.visibility = View.VISIBLE
            location_text_view.visibility = View.VISIBLE

            reg_monitoring_wrapper.visibility = View.VISIBLE
            reg_monitoring_txt_message.visibility = View.VISIBLE

            val userSetting = authViewModel.startParam.userSetting!!
            if (userSetting.regionMonitoring) {

                // The flag is cleared first, so this silent recheck of a stored true setting turns
                // monitoring off without a dialog if a requirement is now missing. If every
                // requirement passes, checkNotificationsEnabled checks the switch.
                pendingLocationCheck = false
                toggleLocationService(false)
            }

            reg_monitoring_wrapper.setOnClickListener {
                toggleRegionMonitoring()
            }

            switch_button_location.setOnClickListener {
                toggleRegionMonitoring()
            }

        }

        // The footer text is built from the current calendar year, a space, the footer string, a
        // space and versionName.
        val info = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
        val appVersion = info.versionName
        version_text_view.text = Calendar.getInstance().get(Calendar.YEAR).toString() + " " + getString(R.string.footer_message) + " " + appVersion

    }

    override fun onResume() {
        super.onResume()
        listener.setEnabled(false)
        listener.setLoading(true)

        val userSetting = authViewModel.startParam.userSetting!!
        // A stored true setting is rechecked on each resume with userTriggered false, so no prompt
        // opens. Unlike onViewCreated, this leaves pendingLocationCheck unchanged, so a dialog
        // still appears if a user-started check is pending.
        if (userSetting.regionMonitoring) {

            toggleLocationService(false)
        }
    }

    /**
     * Flips the stored autoLogout value and then sets the switch to match, whether the row or the
     * switch itself was tapped.
     */
    private fun toggleAutoLogout() {
        val userSetting = authViewModel.startParam.userSetting!!
        if (userSetting.autoLogout) {
            authViewModel.setAutoLogout(false)
            switch_button.isChecked = false
        } else {
            authViewModel.setAutoLogout(true)
            switch_button.isChecked = true
        }
    }

    /**
     * Turning monitoring off needs no checks. Turning it on only starts the check chain;
     * checkNotificationsEnabled checks the switch later if every requirement passes.
     */
    private fun toggleRegionMonitoring() {

        val userSetting = authViewModel.startParam.userSetting!!
        if (userSetting.regionMonitoring) {
            authViewModel.setRegionMonitoring(false)
            switch_button_location.isChecked = false
        } else {
            pendingLocationCheck = true
            toggleLocationService(true)
        }

    }

    /**
     * userTriggered decides whether a missing requirement opens a system prompt or just turns
     * monitoring off. For example, with GPS off and userTriggered true, the settings resolution
     * opens; with GPS off and false, the setting is stored as false and the switch is unchecked.
     */
    private fun toggleLocationService(userTriggered: Boolean) {
        if (authViewModel.locationManager.isGpsEnabled()) {
            requestLocationPermission(userTriggered)
        } else if (userTriggered) {
            requestLocationSettings()
        } else {
            showRequirementDialog("locationService")
            authViewModel.setRegionMonitoring(false)
        }
    }

    private fun requestLocationPermission(userTriggered: Boolean) {
        if (authViewModel.locationManager.hasGeofencePermission()) {
            checkNotificationsEnabled()
        } else if (userTriggered) {
            // From API 29 (Q) on, background location is requested together with fine location,
            // under a separate request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), RequestCode.BACKGROUND_LOCATION.code)
            } else {
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), RequestCode.FINE_LOCATION.code)
            }
        } else {
            authViewModel.setRegionMonitoring(false)
            showRequirementDialog("locationPermission")
        }
    }

    /**
     * This is the last step of the chain and the only place where region monitoring is stored as
     * true.
     */
    private fun checkNotificationsEnabled() {
        val areNotificationsEnabled = NotificationManagerCompat.from(context!!).areNotificationsEnabled()
        if (areNotificationsEnabled) {
            authViewModel.setRegionMonitoring(true)
            switch_button_location.isChecked = true
        } else {
            showRequirementDialog("notification")
            authViewModel.setRegionMonitoring(false)
        }
    }

    private fun requestLocationSettings() {

        // Throws if the location manager returns no LocationRequest.
        val builder = LocationSettingsRequest.Builder().addLocationRequest(authViewModel.locationManager.getLocationRequest()!!)
        val client = LocationServices.getSettingsClient(activity as MainActivity)
        val task = client.checkLocationSettings(builder.build())
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                // Only resolvable failures open a prompt; other failures, and success, are not
                // handled here. The prompt's result comes back under the CHECK_SETTINGS request
                // code.
                if (exception is ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        exception.startResolutionForResult(activity!!, RequestCode.CHECK_SETTINGS.code)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // If the resolution cannot be launched, the requirement dialog is shown
                        // instead.
                        showRequirementDialog("locationService")
                    }

                }

            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement LoadingView.
        listener = context as LoadingView
    }

    private fun showRequirementDialog(type: String) {
        // The switch is unchecked on every call, even when the early return below skips the
        // dialog.
        switch_button_location.isChecked = false

        if (!pendingLocationCheck) {
            return
        }

        val title: String
        val message: String
        // Any type other than the two named ones, "notification" included, shows the notification
        // text.
        when (type) {
            "locationService" -> {
                title = getString(R.string.location_service_required)
                message = getString(R.string.location_service_monitoring)
            }
            "locationPermission" -> {
                title = getString(R.string.location_permission_required)
                message = getString(R.string.location_permission_monitoring)
            }
            else -> {
                title = getString(R.string.notification_required)
                message = getString(R.string.notification_monitoring)
            }
        }

        // The callback is empty, so dismissing the dialog changes no state.
        UiUtils.showConfirmDialog(activity!!, title, message, true) {}
    }
}
