/*
 * Keeps the app's sign-in session and server setup in one view model, using the shared startParam
 * from BaseViewModel as its working state and saving it to preferences under START_PARAM after
 * each change. initialize restores the saved parameters and token, applies cached and then fetched
 * global settings, and retries queued logouts. The setup screens go through validateSetupUrl,
 * which checks the portal and then validateServerUrl. Each login step (password, company, security
 * answers, PIN) ends in getAuthenticationState, which picks the next screen. Once authenticated,
 * loadSetup fills the user fields, the menu and the company settings, and logout clears that state
 * again.
 */
package ca.brinera.mobile.feature.shared

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.login.model.SecurityAnswer
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.feature.shared.model.CacheKeys
import ca.brinera.mobile.feature.shared.model.CompanySettings
import ca.brinera.mobile.feature.shared.model.DateFormat
import ca.brinera.mobile.feature.shared.model.Directory
import ca.brinera.mobile.feature.shared.model.GlobalSettings
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.NetworkConnection
import ca.brinera.mobile.feature.shared.model.OAuthToken
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ResultStatusCode
import ca.brinera.mobile.feature.shared.model.SecurePreferencesKeys
import ca.brinera.mobile.feature.shared.model.UserSetting
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult
import ca.brinera.mobile.util.format
import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * With initialize false, no injection happens and authService is never assigned, so any method
 * that reaches authService throws UninitializedPropertyAccessException.
 */
class AuthenticationViewModel(initialize: Boolean = true) : BaseViewModel() {

    private lateinit var authService: AuthService
    /**
     * Set only when the auth action offers more than one company, and cleared by logout.
     */
    var lastCompany: String? = null
    /**
     * Refresh tokens whose server revoke has not yet succeeded, mirrored in secure preferences
     * under LOGOUT_QUEUE so they survive a restart.
     */
    private var logoutQueue: MutableList<String> = mutableListOf()
    /**
     * Turns true once global settings are applied, from the cache or from the server. Only a full
     * reinitialize sets it back to false.
     */
    private val settingsLoaded = MutableLiveData(false)
    private val logo = MutableLiveData<Bitmap?>()

    /**
     * Filled with the server's questions when getAuthenticationState chooses SECURITY_QUESTIONS,
     * and emptied by logout.
     */
    var securityAnswers: List<SecurityAnswer> = listOf()
    var companies: Map<String, String> = mapOf()
    /**
     * The flattened, filtered menu built by loadSetup or read from the cache.
     * getSessionErrorMessage treats an empty array as an expired session.
     */
    var menuItems: Array<MenuItem> = arrayOf()

    init {
        if (initialize) {
            App.component.inject(this)
            authService = RemoteAuthService(context, startParam)
        }
    }

    fun getAuthService() : AuthService {
        return authService
    }

    /**
     * There is no key until the token carries a company. The key is built with the company and
     * without the user login.
     */
    private fun getCompanySettingsKey(): String? {
        return if (startParam.authToken?.company != null) {
            buildKey(CacheKeys.COMPANY_SETTINGS.value, includeCompany = true, includeUserLogin =  false)
        } else null
    }

    /**
     * Returns null until a user name is known, so the menu is neither read from nor written to the
     * cache before setup.
     */
    private fun getMenuKey(): String? {
        return if (startParam.userName == null) null
        else buildKey(CacheKeys.MENU.value)
    }

    /**
     * The employee number becomes part of the file name, so for empNo 123 the name passed to
     * buildKey is the photo prefix followed by ".123.png".
     */
    private fun getPersonalInfoPhotoKey(): String? {
        val empNo = startParam.empNo
        return if (empNo == null) null
        else buildKey("${CacheKeys.PERSONAL_INFO_PHOTO.value}.$empNo.png", includeUserLogin = false)
    }

    /**
     * Setting keys are per employee and include the user login but not the company. With no
     * employee number there is nothing to store them under.
     */
    private fun getUserSettingKey(): String? {
        val empNo = startParam.empNo
        return if (empNo == null) null
        else buildKey("${PreferencesKeys.USER_SETTING_KEY.value}.$empNo", includeCompany = false, includeUserLogin = true)
    }

    /**
     * Without a key, startParam gets a default UserSetting, so later reads of autoLogout or
     * regionMonitoring see defaults. Otherwise the stored value is used, or a default when none is
     * stored.
     */
    private fun loadUserSetting() {
        val key = getUserSettingKey() ?: run {
            startParam.userSetting = UserSetting()
            return
        }
        startParam.userSetting = preferences.get(key, UserSetting::class.java, UserSetting())
    }

    val settingsLoadedLiveData : LiveData<Boolean> = settingsLoaded

    val logoLiveData : LiveData<Bitmap?> = logo

    /**
     * processLogoutQueue is given a copy to consume, so logoutQueue itself loses only the tokens
     * the server accepted.
     */
    private fun flushLogoutQueue() {
        if (logoutQueue.isEmpty()) return
        processLogoutQueue(logoutQueue.toMutableList())
    }

    /**
     * Order matters. Saved parameters come first, then the user setting (its key needs empNo),
     * then the device id and the token. Server work runs only after that. It returns true on every
     * path.
     */
    fun initialize() : Boolean {
        // Only these fields are copied from the stored parameters. The token is restored
        // separately from secure preferences further down.
        val param = preferences.get<ProgramParameter>(PreferencesKeys.START_PARAM.value, ProgramParameter::class.java, null)
        if (param != null) {
            startParam.url = param.url
            startParam.serverApiVersion = param.serverApiVersion
            startParam.empNo = param.empNo
            startParam.userName = param.userName
            startParam.employeeName = param.employeeName
            startParam.dateFormat = param.dateFormat
            startParam.dateAndTimeFormat = param.dateAndTimeFormat
            startParam.userClass = param.userClass
            startParam.userGroups = param.userGroups
            startParam.deviceId = param.deviceId
            startParam.payRatePrecision = param.payRatePrecision
        }
        loadUserSetting()
        // A device id is generated once and saved at once, so later launches reuse it. loadSetup
        // relies on it being present.
        if (startParam.deviceId == null) {
            startParam.deviceId = UUID.randomUUID().toString()
            preferences.put(PreferencesKeys.START_PARAM.value, ProgramParameter::class.java, startParam)
        }
        // When no token is stored, whatever token startParam already holds is kept.
        val authToken = securePreferences.get<OAuthToken>(SecurePreferencesKeys.AUTH_TOKEN.value, OAuthToken::class.java, null)
        if (authToken != null) {
            startParam.authToken = authToken
        }
        // Server work is skipped unless a URL is set and the known server API version is at least
        // the app's. Cached settings are applied on the IO dispatcher without being saved again,
        // and refreshGlobalSettings then fetches and saves fresh ones.
        if (isServerVersionValid()) {
            viewModelScope.launch(Dispatchers.IO) {
                val globalSettings = cacheStore.getValue<GlobalSettings>(CacheKeys.GLOBAL_SETTINGS.value, GlobalSettings::class.java)?.first
                if (globalSettings != null) applyGlobalSettings(globalSettings, false)
            }
            refreshGlobalSettings()
            logoutQueue = securePreferences.get(SecurePreferencesKeys.LOGOUT_QUEUE.value, mutableListOf<String>()::class.java, mutableListOf<String>())!!.toMutableList()
            flushLogoutQueue()
        }
        return true
    }

    /**
     * A null serverApiVersion counts as -1, so it always fails. With a URL set, server version 3
     * and app version 4, this returns false. With server version 4 or 5, it returns true.
     */
    fun isServerVersionValid() : Boolean {
        return !(startParam.url.isNullOrBlank() || (startParam.serverApiVersion ?: -1) < startParam.apiVersion)
    }

    /**
     * False when there is no authenticated session or no user setting.
     */
    val isAutoLogoutEnabled : Boolean
        get() = startParam.isAuthenticated && startParam.userSetting?.autoLogout ?: false

    /** Keeps the stored token in step with the session's token after every refresh answer. */
    fun onAuthStateChanged() {
        saveAuthToken()
    }

    /**
     * Offline calls do nothing, and answers without a value are ignored, so the current settings
     * stay in place on failure.
     */
    fun refreshGlobalSettings() {
        if (network.getNetworkConnection() == NetworkConnection.NONE) return
        authService.fetchGlobalSettings {
            it.value?.let { value -> applyGlobalSettings(value, true) }
        }
    }

    /**
     * Assigns logo.value directly, so LiveData requires this to be called on the main thread.
     */
    fun loadLogo() {
        try {
            // A missing or unreadable file gives null, which makes the observers load the logo from
            // its URL.
            logo.value = fileStore.getBitmap(Directory.IMAGES, "logo.png")
        } catch (e: Exception) {
            logo.value = null
        }
    }

    /** Shows the employee name, or the user name when it is blank, in the shared name stream. */
    fun loadUserInfo() {
        refreshEmployeeName()
    }

    /**
     * The cached photo is shown first. When online, the fetched photo is saved and shown only if
     * it differs from the one displayed. When pictures are disabled or there is no employee
     * number, the bitmap is cleared.
     */
    fun loadProfileImage() {
        val filename = getPersonalInfoPhotoKey()
        if (companySettings.showPicture && filename != null) {
            try {
                setBitmap(fileStore.getBitmap(Directory.PHOTOS, filename))
            } catch (e: Exception) {
                e.printStackTrace()
                setBitmap(null)
            }

            if (network.getNetworkConnection() == NetworkConnection.NONE) return
            authService.fetchUserPhoto {
                if (it.status == ResultStatusCode.SUCCESS && it.value != null && bitmapLiveData.value != it.value) {
                    it.value?.let { b ->
                        fileStore.putBitmap(Directory.PHOTOS, filename, b)
                        setBitmap(b)
                    }
                }
            }
        } else setBitmap(null)
    }

    /**
     * The refresh token is revoked through logout. When offline or on failure it is queued
     * for retry on the next initialize. Local state is cleared at once, without waiting for the
     * server. Only an authenticated session's token is queued.
     */
    fun logout() {
        // A revoke is attempted only when the token has a refresh token. A successful server
        // answer leaves the queue untouched.
        startParam.authToken?.let {
            val refreshToken = it.refreshToken
            // Read now, because a failed answer arrives after startParam.reset() below.
            val authenticated = startParam.isAuthenticated
            if (refreshToken != null) {
                if (network.getNetworkConnection() == NetworkConnection.NONE) {
                    if (authenticated) addToLogoutQueue(refreshToken, true)
                } else {
                    authService.logout(refreshToken) {  result ->
                        if (result.status != ResultStatusCode.SUCCESS && authenticated) {
                            addToLogoutQueue(refreshToken, true)
                        }
                    }
                }
            }
        }
        // Cleared right away, whatever the revoke outcome, so no earlier user's answers, companies
        // or menu remain visible.
        securityAnswers = listOf()
        companies = mapOf()
        lastCompany = null
        menuItems = arrayOf()
        // The reset parameters are saved, and the token is removed from secure preferences, so a
        // restart does not restore the session.
        startParam.reset()
        preferences.put(PreferencesKeys.START_PARAM.value, ProgramParameter::class.java, startParam)
        securePreferences.remove(SecurePreferencesKeys.AUTH_TOKEN.value)
    }

    /**
     * A null token deletes the stored entry rather than storing null.
     */
    fun saveAuthToken() {
        if (startParam.authToken == null) securePreferences.remove(SecurePreferencesKeys.AUTH_TOKEN.value)
        else securePreferences.put(SecurePreferencesKeys.AUTH_TOKEN.value, OAuthToken::class.java, startParam.authToken)
    }

    /**
     * Checks the URL already saved in startParam, unlike validateSetupUrl, which takes new user
     * input.
     */
    fun validateSetup(callback: (ValidateSetupResult, String?) -> Unit) {
        validateServerUrl(startParam.url, callback)
    }

    val logoUrl : String
        get() = startParam.url + "/content/images/apps/android/logo.png"

    fun normalizeUrl(url: String) : String? {
        if (url.isEmpty()) return null
        val normalized = StringBuilder(url.lowercase(Locale.getDefault()))

        if (normalized.startsWith("[") && normalized.endsWith("]")) {
            normalized.deleteCharAt(0).deleteCharAt(normalized.length - 1)
            return normalized.toString()
        }

        var index = normalized.indexOf("/login.aspx")
        if (index > -1) normalized.substring(0, index)
        // Deletes from the first "/login" to the end, which also drops anything after it, such as
        // ".aspx" or a query.
        index = normalized.indexOf("/login")
        if (index > -1) normalized.delete(index, normalized.length)
        index = normalized.indexOf("?")
        if (index > -1) normalized.delete(index, normalized.length)

        // remove trailing slash
        val trimmed = StringBuilder(normalized.removeSuffix("/"))

        // replace protocol with secure alternative
        val secured = StringBuilder(Regex("http://").replace(trimmed, "https://"))

        // add protocol if missing
        if (!secured.startsWith("https://")) secured.insert(0, "https://")

        return secured.toString()
    }

    /**
     * Offline, the result depends only on the stored version, which must equal the app's version
     * exactly. The online check accepts any server version at or above it.
     */
    private fun validateServerUrl(url: String?, callback: (ValidateSetupResult, String?) -> Unit) {
        if (url.isNullOrBlank()) {
            callback(ValidateSetupResult.NOT_SETUP, null)
            return
        }
        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            // verify app and server versions
            if (startParam.serverApiVersion == null || startParam.serverApiVersion != startParam.apiVersion) {
                val errorMessage =
                    if (startParam.serverApiVersion == null) context.getString(R.string.cannot_detect_api_version)
                    else context.getString(R.string.invalid_api_version_internet_required, startParam.serverApiVersion, startParam.apiVersion)
                callback(ValidateSetupResult.INVALID_API_VERSION, errorMessage)
                return
            }
            callback(ValidateSetupResult.VALID, null)
            return
        }
        // The result starts as VALID, and later checks only downgrade it. The URL and server
        // version are saved only when the version and clock checks pass and one of them has
        // changed.
        authService.fetchServerInfo(url) {
            var message : String? = null
            var result = ValidateSetupResult.VALID
            if (it.status == ResultStatusCode.SUCCESS) {
                if (it.value == null) {
                    result = ValidateSetupResult.API_NOT_FOUND
                    message = context.getString(R.string.cannot_detect_api_version)
                } else {
                    if (it.value!!.apiVersion!! < startParam.apiVersion) {
                        result = ValidateSetupResult.INVALID_API_VERSION
                        message = context.getString(R.string.invalid_api_version_update_required, it.value!!.apiVersion, startParam.apiVersion)
                    } else if (isTimeOutOfSync(it.value!!.utcNow)) {
                        result = ValidateSetupResult.TIME_OUT_OF_SYNC
                        message = context.getString(R.string.device_time_out_of_sync, it.value!!.utcNow!!.format(DateFormat.G.format), Date().format(DateFormat.G.format))
                    } else if (startParam.url != url || startParam.serverApiVersion != it.value!!.apiVersion) {
                        // update server info
                        startParam.url = url
                        startParam.serverApiVersion = it.value!!.apiVersion
                        preferences.put(
                            PreferencesKeys.START_PARAM.value,
                            ProgramParameter::class.java,
                            startParam
                        )
                    }
                }
            } else {
                // A failed request is reported only when no compatible version is known. An
                // already set-up app with a version at or above the app's gets VALID with no
                // message.
                if (startParam.serverApiVersion == null || startParam.serverApiVersion!! < startParam.apiVersion) {
                    result = ValidateSetupResult.NOT_RESPONDING
                    message = context.getString(R.string.server_not_responding)
                }
            }
            callback(result, message)
        }
    }

    /**
     * Normalizes first, requires network, then confirms the portal before checking the server. A
     * portal failure is reported with checkPortal's own message.
     */
    fun validateSetupUrl(unsafeUrl: String, callback: (ValidateSetupResult, String?) -> Unit) {
        val url = normalizeUrl(unsafeUrl)
        if (url == null) {
            callback(ValidateSetupResult.INVALID_URL, context.getString(R.string.valid_url_required))
            return
        }

        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            callback(ValidateSetupResult.NOT_SETUP, context.getString(R.string.setup_failed_internet_required))
            return
        }

        try {
            checkPortal(url) { result, message ->
                if (result == ValidateSetupResult.VALID) {
                    validateServerUrl(url, callback)
                } else {
                    callback(result, message)
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while checkPortal is being called are caught here. They are
            // reported as INVALID_URL with the exception text.
            callback(ValidateSetupResult.INVALID_URL, e.toString())
        }
    }

    /**
     * The URL constructor throws on malformed input, which maps to NOT_FOUND. The portal is
     * recognized when the page contains a fixed marker word, compared case-insensitively.
     * UNAUTHORIZED means the portal answered but the connection was refused.
     */
    fun checkPortal(urlString: String, callback: (ValidateSetupResult, String?) -> Unit) {
        try {
            val url = URL(urlString)
            authService.fetchPage(url.toString()) {
                // Only a SUCCESS answer with a body holding the marker counts. Every status other
                // than UNAUTHORIZED, including SUCCESS without the marker, becomes NOT_FOUND.
                if (it.status == ResultStatusCode.SUCCESS && it.value != null && it.value!!.lowercase(Locale.getDefault()).contains("avanti")) {
                    callback(ValidateSetupResult.VALID, null)
                } else if (it.status == ResultStatusCode.UNAUTHORIZED) {
                    // portal found but the connection failed
                    callback(ValidateSetupResult.UNAUTHORIZED, context.getString(R.string.portal_found_connection_failed))
                } else {
                    callback(ValidateSetupResult.NOT_FOUND, context.getString(R.string.portal_not_found))
                }
            }
        } catch (e: Exception) {
            callback(ValidateSetupResult.NOT_FOUND, context.getString(R.string.portal_not_found))
        }
    }

    /**
     * The first matching check wins, and null means setup is complete. For example, a token with
     * user name "bob" and a blank empNo gives users_must_be_assigned.
     */
    private fun getSessionErrorMessage(callback: (String?) -> Unit) {
        callback(
            when {
                startParam.authToken == null -> context.getString(R.string.expired_session)
                startParam.userName.isNullOrBlank() -> context.getString(R.string.server_not_responding)
                startParam.empNo.isNullOrBlank() -> context.getString(R.string.users_must_be_assigned)
                menuItems.isEmpty() -> context.getString(R.string.expired_session)
                else -> null
            }
        )
    }

    /**
     * Without a user setting, the in-memory flag stays unset. It is saved only when an employee
     * number supplies a key.
     */
    fun setAutoLogout(autoLogout: Boolean) {
        startParam.userSetting?.autoLogout = autoLogout
        val key = getUserSettingKey()
        if (key != null) preferences.put(key, UserSetting::class.java, startParam.userSetting)
    }

    /**
     * postValue is used because callers include IO coroutines, where setValue is not allowed.
     */
    private fun applyGlobalSettings(globalSettings: GlobalSettings, save: Boolean) {
        this.globalSettings.set(globalSettings)
        if (save) viewModelScope.launch(Dispatchers.IO) {
            cacheStore.insertValue(CacheKeys.GLOBAL_SETTINGS.value, GlobalSettings::class.java, globalSettings)
        }
        settingsLoaded.postValue(true)
    }

    /**
     * Tokens are revoked one at a time, in order, each next call starting from the previous
     * callback. When the working list runs out, the saved queue is removed if every token
     * succeeded; otherwise the remainder is saved. For example, [a, b] with a accepted and b
     * refused leaves [b].
     */
    private fun processLogoutQueue(queue: MutableList<String>) {
        if (queue.size == 0) {
            if (logoutQueue.isEmpty()) securePreferences.remove(SecurePreferencesKeys.LOGOUT_QUEUE.value)
            else securePreferences.put(SecurePreferencesKeys.LOGOUT_QUEUE.value, logoutQueue.toTypedArray().javaClass, logoutQueue.toTypedArray())
            return
        }
        val token = queue.removeAt(0)
        authService.logout(token) {
            if (it.status == ResultStatusCode.SUCCESS) {
                logoutQueue.remove(token)
            }
            processLogoutQueue(queue)
        }
    }

    /**
     * Duplicates are not checked, so the same token can be queued twice.
     */
    private fun addToLogoutQueue(refreshToken: String, saveQueue: Boolean) {
        logoutQueue.add(refreshToken)
        if (saveQueue) {
            securePreferences.put(SecurePreferencesKeys.LOGOUT_QUEUE.value, logoutQueue.toTypedArray().javaClass, logoutQueue.toTypedArray())
        }
    }

    /**
     * The window is five minutes either side of the device clock, and a missing server time counts
     * as out of sync. With a local time of 12:00, a server time of 11:54 is before 11:55 and
     * returns true.
     */
    fun isTimeOutOfSync(serverTime: Date?): Boolean {
        val timeLimit = Calendar.getInstance()
        timeLimit.add(Calendar.MINUTE, -5)
        val localTimeUpperLimit = Calendar.getInstance()
        localTimeUpperLimit.add(Calendar.MINUTE, +5)

        return serverTime == null
                || serverTime.before(timeLimit.time)
                || serverTime.after(localTimeUpperLimit.time)
    }

    /**
     * The checks run in order: no token, no refresh token, an invalid_grant error, any other
     * error, expiry, then a missing company. Only the last makes a network call. A token that
     * passes them all is AUTHENTICATED.
     */
    fun getAuthenticationState(callback: (AuthenticationState, String?) -> Unit) {
        if (startParam.authToken == null) { callback(AuthenticationState.UNAUTHORIZED, null); return }
        var authState = AuthenticationState.AUTHENTICATED
        var message: String? = null
        // A token without a refresh token cannot be renewed, so the user must sign in again.
        if (startParam.authToken!!.refreshToken == null) authState = AuthenticationState.UNAUTHORIZED
        else {
            if (startParam.authToken!!.error?.lowercase(Locale.getDefault())?.contains("invalid_grant") == true) authState = AuthenticationState.UNAUTHORIZED
            else {
                // When the server gives no description, the generic login error text is shown.
                if (startParam.authToken!!.error != null) {
                    authState = AuthenticationState.ERROR
                    message = if (startParam.authToken!!.errorDescription.isNullOrBlank())
                        context.getString(R.string.login_error)
                    else startParam.authToken!!.errorDescription

                } else if (startParam.authToken!!.isExpired) authState = AuthenticationState.INVALID_ACCESS_TOKEN
                else if (startParam.authToken!!.company == null) {
                    // This callback answers asynchronously, and the return below stops the
                    // synchronous callback from firing as well.
                    authService.fetchAuthAction { result ->
                        if (result.value != null) {
                            // Setup steps take priority over verification steps. Security
                            // questions count only when the list is non-empty. A token without a
                            // company always ends in the company selection.
                            if (result.value!!.setupAuthenticator) authState = AuthenticationState.SETUP_AUTHENTICATOR
                            else if (result.value!!.setupSecurityQuestion) authState = AuthenticationState.SETUP_SECURITY_QUESTIONS
                            else if (result.value!!.authenticatorRequired) authState = AuthenticationState.AUTHENTICATOR
                            else {
                                when {
                                    result.value!!.securityQuestionsRequired && result.value!!.securityQuestions.isNotEmpty() -> {
                                        authState = AuthenticationState.SECURITY_QUESTIONS
                                        securityAnswers = result.value!!.securityQuestions
                                    }
                                    result.value!!.companies.isNotEmpty() -> {
                                        if (result.value!!.companies.size == 1) {
                                            // With exactly one company, login continues with that
                                            // company, and that login reports through the
                                            // callback. Returning here keeps the callback from
                                            // firing twice.
                                            loginWithCompany(result.value!!.companies.keys.single(), callback)
                                            return@fetchAuthAction
                                        } else {
                                            companies = result.value!!.companies
                                            lastCompany = result.value!!.lastCompany
                                            authState = AuthenticationState.COMPANY_SELECTION
                                        }
                                    }
                                    // No company to choose from: the company screen tells the
                                    // user and logs out.
                                    else -> {
                                        companies = result.value!!.companies
                                        authState = AuthenticationState.COMPANY_SELECTION
                                    }
                                }
                            }
                        } else {
                            // A missing value with ERROR status passes on the server's message.
                            // Any other status means the session is no longer accepted.
                            if (result.status == ResultStatusCode.ERROR) {
                                authState = AuthenticationState.ERROR
                                message = result.message
                            } else {
                                authState = AuthenticationState.UNAUTHORIZED
                            }
                        }
                        callback(authState, message)
                    }

                    return
                }
            }
        }

        callback(authState, message)
    }

    /**
     * Password login takes priority over company refresh, and with neither there is nothing to
     * try. The new token replaces the old one even when the result has no value, and
     * getAuthenticationState then reports a null token as UNAUTHORIZED.
     */
    private fun performLogin(employee: String?, password: String?, company: String?, callback: (AuthenticationState, String?) -> Unit) {
        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            callback(AuthenticationState.ERROR, context.getString(R.string.login_failed_internet_required))
            return
        }

        val onLogin : (Result<OAuthToken>) -> Unit = {
            startParam.authToken = it.value
            getAuthenticationState(callback)
        }
        if (employee != null && password != null) authService.login(employee, password, onLogin)
        else {
            if (company != null) authService.refreshToken(company, onLogin)
            else callback(AuthenticationState.UNAUTHORIZED, null)
        }
    }

    fun login(username: String, password: String, callback: (AuthenticationState, String?) -> Unit) {
        performLogin(username, password, null, callback)
    }

    fun loginWithCompany(company: String, callback: (AuthenticationState, String?) -> Unit) {
        performLogin(null, null, company, callback)
    }

    /**
     * Success is not the end state: getAuthenticationState runs again to find the next required
     * step.
     */
    fun answerSecurityQuestions(questions: List<SecurityAnswer>, callback: (AuthenticationState, String?) -> Unit) {
        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            callback(AuthenticationState.ERROR, context.getString(R.string.security_questions_failed_internet_required))
            return
        }
        authService.saveSecurityAnswers(questions) {
            if (it.status == ResultStatusCode.SUCCESS) {
                getAuthenticationState(callback)
            } else {
                callback(AuthenticationState.UNAUTHORIZED, it.message)
            }
        }
    }

    /**
     * As with security answers, a valid PIN leads back into getAuthenticationState to decide the
     * next screen.
     */
    fun verifyPin(pin: Int, callback: (AuthenticationState, String?) -> Unit) {
        if (network.getNetworkConnection() == NetworkConnection.NONE) {
            callback(AuthenticationState.ERROR, context.getString(R.string.pin_failed_internet_required))
            return
        }

        authService.verifyPin(pin) {
            if (it.status == ResultStatusCode.SUCCESS) {
                getAuthenticationState(callback)
            } else {
                callback(AuthenticationState.UNAUTHORIZED, it.message)
            }
        }
    }

    /**
     * Turning monitoring off also removes the registered geofence. Turning it on only stores the
     * flag.
     */
    fun setRegionMonitoring(regionMonitoring: Boolean) {
        startParam.userSetting?.regionMonitoring = regionMonitoring
        val key = getUserSettingKey()
        if (key != null) preferences.put(key, UserSetting::class.java, startParam.userSetting)
        // removeGeofence removes the registered geofence and its saved info (see GeofenceManager).
        if (!regionMonitoring) locationManager.removeGeofence()
    }

    /**
     * Runs on the IO dispatcher. Cached menu and company settings are loaded first, so the offline
     * path can judge the session from them.
     */
    fun loadSetup(callback: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // retrieve cached resources
            getMenuKey()?.let { key ->
                cacheStore.getValue<Array<MenuItem>>(key, Array<MenuItem>::class.java)?.first?.let {
                    menuItems = it
                }
            }
            getCompanySettingsKey()?.let { key ->
                cacheStore.getValue<CompanySettings>(key, CompanySettings::class.java)?.first?.let { settings ->
                    companySettings.set(settings)
                }
            }
            if (network.getNetworkConnection() == NetworkConnection.NONE) {
                getSessionErrorMessage(callback)
            } else {
                // Relies on initialize having set deviceId, because of the non-null assertion.
                authService.fetchUserSetup(startParam.deviceId!!) { result ->
                    result.value?.let { setup ->
                        startParam.userName = setup.userName
                        startParam.employeeName = setup.employeeName
                        startParam.empNo = setup.empNo
                        startParam.dateAndTimeFormat = setup.dateAndTimeFormat
                        startParam.dateFormat = setup.dateFormat
                        startParam.userClass = setup.userClass
                        startParam.userGroups = setup.userGroups
                        startParam.remoteKey = setup.key
                        startParam.payRatePrecision = setup.payRatePrecision

                        preferences.put(PreferencesKeys.START_PARAM.value, ProgramParameter::class.java, startParam)

                        val patterns = listOf<String>(
                            "paystatements",
                            "profile",
                            "personalinfo",
                            "webpunch"
                        )
                        // Only these four program names are kept, compared after trimming and
                        // lowercasing. The filter applies to the top-level entries only.
                        setup.menu = setup.menu.filter { m -> patterns.contains(m.programName?.trim()?.lowercase(Locale.getDefault())) }.toTypedArray()

                        // Reloaded because empNo may have just changed, and the setting key
                        // depends on it.
                        loadUserSetting()
                        setup.settings?.let { settings ->
                            companySettings.set(settings)
                        }

                        // Top-level entries have a parentID of null or 0. Each is followed by its
                        // children. For parents [A with a1, a2; B], A sits at index 0 and its
                        // children are inserted at 1, giving [A, a1, a2, B]. The index then moves
                        // to 3 for B.
                        val parents = setup.menu.filter {
                            val parentId = it.parentID
                            parentId == null || parentId == 0
                        }
                        val menuItems = parents.toMutableList()
                        var index = 0
                        parents.forEach { parent ->
                            if (parent.children.isNotEmpty()) {
                                menuItems.addAll(index + 1, parent.children.toList())
                                index += parent.children.size
                            }
                            index += 1
                        }
                        // Positions in the flattened list become the sort order. Program names are
                        // normalized so the icon match works, and names without a match keep their
                        // existing icon.
                        menuItems.forEachIndexed { i, item ->
                            item.sortOrder = i
                            item.programName = item.programName?.trim()?.lowercase(Locale.getDefault())
                            when (item.programName) {
                                "paystatements" -> item.icon = R.drawable.ic_paystatement
                                "webpunch" -> item.icon = R.drawable.ic_webpunch
                                "profile", "personalinfo" -> item.icon = R.drawable.ic_user
                            }
                        }
                        // Entries without a program name are dropped only after sort orders are
                        // assigned, so gaps can appear in sortOrder.
                        this@AuthenticationViewModel.menuItems = menuItems
                                .filter { !it.programName.isNullOrEmpty() }
                                .toTypedArray()
                        // The cache writes run in a separate coroutine. Cache keys are computed at
                        // that point, so they reflect the user fields set above.
                        viewModelScope.launch(Dispatchers.IO) {
                            // cache values
                            getCompanySettingsKey()?.let { key ->
                                cacheStore.insertValue(key, CompanySettings::class.java, companySettings)
                            }
                            getMenuKey()?.let { key ->
                                cacheStore.insertValue(key, Array<MenuItem>::class.java, this@AuthenticationViewModel.menuItems)
                            }
                        }
                    }
                    // Called whether or not the fetch returned a value. On failure, the message
                    // reflects the cached and earlier state.
                    getSessionErrorMessage(callback)
                }
            }
        }
    }

    /**
     * Image, photo and PDF files and the cache are always cleared. A full clear also forgets the
     * server URL, version, global settings and session. Otherwise global settings are fetched
     * again. settingsLoaded is set directly, so LiveData requires this to run on the main thread.
     */
    fun reinitialize(isClearAll: Boolean) {
        fileStore.clearDirectory(Directory.IMAGES)
        fileStore.clearDirectory(Directory.PHOTOS)
        fileStore.clearDirectory(Directory.PDFS)
        viewModelScope.launch(Dispatchers.IO) { cacheStore.clear() }
        if (isClearAll) {
            startParam.url = null
            startParam.serverApiVersion = null
            preferences.put(
                PreferencesKeys.START_PARAM.value,
                ProgramParameter::class.java,
                startParam
            )
            this.globalSettings.reset()
            settingsLoaded.value = false
            authService.clearSession()
        } else refreshGlobalSettings()
    }
}
