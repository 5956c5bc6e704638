/*
 * Abstract base for the app's view models. Its dependencies are lateinit fields that must be
 * assigned after creation and before any method here runs. Its companion holds LiveData shared by
 * every subclass instance. Any view model can post the bitmap, employee name, loading or snackbar
 * values, and any observer sees them.
 */
package ca.brinera.mobile.feature.shared

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ca.brinera.mobile.device.LocationProvider
import ca.brinera.mobile.device.NetworkProvider
import ca.brinera.mobile.feature.shared.model.CompanySettings
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.feature.shared.model.GlobalSettings
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.store.api.AsyncValueStore
import ca.brinera.mobile.store.api.BitmapStore
import ca.brinera.mobile.store.api.KeyValueStore

abstract class BaseViewModel : ViewModel() {
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context
    lateinit var startParam: ProgramParameter
    lateinit var globalSettings: GlobalSettings
    lateinit var companySettings: CompanySettings
    lateinit var preferences: KeyValueStore
    lateinit var securePreferences: KeyValueStore
    lateinit var cacheStore: AsyncValueStore
    lateinit var fileStore: BitmapStore
    lateinit var network: NetworkProvider
    lateinit var locationManager: LocationProvider
    /**
     * Null when the screen has no menu entry, which makes allowModify return false.
     */
    open var menuItem: MenuItem? = null

    fun setBitmap(bitmap: Bitmap?) {
        // postValue can be called from any thread and delivers on the main thread; if several
        // posts land before delivery, observers get only the last.
        bitmapQueue.postValue(bitmap)
    }

    fun saveEmployeeName(employeeName: String?) {
        // Changes the shared startParam in place, then stores the whole object under START_PARAM,
        // so any other startParam change made earlier is saved too.
        startParam.employeeName = employeeName
        preferences.put(
            PreferencesKeys.START_PARAM.value,
            ProgramParameter::class.java,
            startParam
        )
        refreshEmployeeName()
    }

    fun allowModify(): Boolean {
        return menuItem?.allowModify ?: false
    }

    fun refreshEmployeeName() {
        // A null, empty or blank employee name such as "  " falls back to the login user name,
        // which may itself be null.
        employeeNameQueue.postValue(if (startParam.employeeName.isNullOrBlank()) {
            startParam.userName
        } else {
            startParam.employeeName
        })
    }

    /**
     * Builds "company.user.key". The dots are always added, so company "acme", user "jdoe", key
     * "k" gives "acme.jdoe.k", and includeCompany = false gives ".jdoe.k".
     */
    fun buildKey(key: String, includeCompany: Boolean = true, includeUserLogin: Boolean = true): String {
        val sb = StringBuilder()
        // If the token or its company is null, nothing is appended, the same as includeCompany =
        // false.
        if (includeCompany) startParam.authToken?.company?.let { sb.append(it) }
        sb.append(".")
        if (includeUserLogin) startParam.userName?.let { sb.append(it) }
        sb.append(".").append(key)
        return sb.toString()
    }

    /**
     * These LiveData objects exist once per process, not once per view model, so their values
     * outlive any single screen.
     */
    companion object {
        private var bitmapQueue = MutableLiveData<Bitmap?>()
        private var employeeNameQueue = MutableLiveData<String?>()
        private var loadingQueue = MutableLiveData<Event<Boolean>>()
        private var snackbarQueue = MutableLiveData<Event<Boolean>>()
        private var locationServiceQueue = MutableLiveData<Event<Boolean>>()
        private var permissionQueue = MutableLiveData<Event<Boolean>>()

        /**
         * Each queue is exposed twice: as read-only LiveData for observers and as MutableLiveData
         * for code that posts directly.
         */
        val snackbarLiveData: LiveData<Event<Boolean>> get() = snackbarQueue
        val snackbarEvents: MutableLiveData<Event<Boolean>> get() = snackbarQueue
        val loadingLiveData: LiveData<Event<Boolean>> get() = loadingQueue
        val loadingEvents: MutableLiveData<Event<Boolean>> get() = loadingQueue
        val bitmapLiveData: LiveData<Bitmap?> get() = bitmapQueue
        val bitmapEvents: MutableLiveData<Bitmap?> get() = bitmapQueue
        val employeeNameLiveData: LiveData<String?> get() = employeeNameQueue
        val employeeNameEvents: MutableLiveData<String?> get() = employeeNameQueue
        /** Results of the location settings check (true when the user accepted the change). */
        val locationServiceEvents: MutableLiveData<Event<Boolean>> get() = locationServiceQueue
        /** Results of the location permission request (true when granted). */
        val permissionEvents: MutableLiveData<Event<Boolean>> get() = permissionQueue
    }
}
