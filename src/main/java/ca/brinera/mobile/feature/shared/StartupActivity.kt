/*
 * Entry activity that decides where the app goes next: setup, login or the main screen. onCreate
 * binds the layout, gets the view model, observes auth state changes, registers a connectivity
 * receiver and reads intent extras. Each onResume runs one-time initialization, then handles a
 * pending back press, then a pending logout, and only then validates setup and the authentication
 * state. Its flags logoutPending, backPressed and menuId are set by intents or other code and used
 * up in onResume.
 */
package ca.brinera.mobile.feature.shared

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.login.LoginActivity
import ca.brinera.mobile.feature.setup.SetupActivity
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.feature.shared.model.IntentExtraKeys
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult
import ca.brinera.mobile.feature.webpunch.ConnectivityReceiver
import ca.brinera.mobile.store.DefaultDatabase
import ca.brinera.mobile.util.showDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StartupActivity : AppCompatActivity() {
    companion object {
        /**
         * Assigned in init, so it points at the most recently constructed instance.
         */
        lateinit var instance: StartupActivity
    }

    private lateinit var authViewModel: AuthenticationViewModel
    /**
     * Set by a LOGOUT intent extra or by a locked app with auto logout, and cleared when logout
     * runs.
     */
    private var logoutPending = false
    private var backPressed = false
    /**
     * Forwarded once to MainActivity as the MENU_ID extra, then cleared.
     */
    private var menuId: Int? = null
    private lateinit var connectionReceiver: ConnectivityReceiver
    // true until the first onResume has initialized the view model
    private var initializationPending = true

    init {
        instance = this
    }

    private fun logout() {
        // Cleared before the version check, so an invalid server version drops the pending logout
        // without logging out or opening login.
        logoutPending = false
        if (!authViewModel.isServerVersionValid()) {
            return
        }
        authViewModel.logout()
        openLogin()
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    private fun startMain() {
        // The callback gets a non-null error on failure: a dialog is shown on the main thread, and
        // closing it logs out. Otherwise MainActivity starts.
        authViewModel.loadSetup { error: String? ->
            error?.let {
                GlobalScope.launch(Dispatchers.Main) {
                    showDialog(it, null, false, false, R.drawable.ic_error, R.color.red) { logout() }
                }
                return@loadSetup
            }
            val intent = Intent(this, MainActivity::class.java)
            menuId?.let {
                intent.putExtra(IntentExtraKeys.MENU_ID.value, it)
                menuId = null
            }
            startActivity(intent)
        }
    }

    private fun openSetup() {
        startActivity(Intent(this, SetupActivity::class.java))
    }

    override fun onBackPressed() {
        // Resets the flag first, so a back press set through setBackPressed is acted on only once.
        backPressed = false
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_startup)
        authViewModel = ViewModelProviders.of(this).get(AuthenticationViewModel::class.java)
        // Scoped to this activity's lifecycle, and removed again explicitly in onDestroy.
        RemoteAuthService.authStateLiveData.observe(this, Observer<Unit> {
            authViewModel.onAuthStateChanged()
        })
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        connectionReceiver = ConnectivityReceiver()
        registerReceiver(connectionReceiver, filter)
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        RemoteAuthService.authStateLiveData.removeObservers(this)
        // Clears the shared bitmap so no later observer receives a bitmap from this session.
        BaseViewModel.bitmapEvents.value = null
        DefaultDatabase.close()
        unregisterReceiver(connectionReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        val locked = App.isLocked
        super.onResume()
        // Initialization runs on the first resume only. A false result throws and stops the app,
        // not just this screen.
        if (initializationPending) {
            if (!authViewModel.initialize()) {
                throw Exception("App initialization failed.")
            }
            initializationPending = false
        }
        if (backPressed) {
            onBackPressed()
            return
        }
        // Auto logout is queued only when the app was locked at the moment onResume began.
        if (locked && authViewModel.isAutoLogoutEnabled) {
            logoutPending = true
        }
        if (logoutPending) {
            logout()
            return
        }
        // Read on every resume, so a MENU_ID extra still on the intent restores menuId even after
        // startMain cleared it.
        if (intent.hasExtra(IntentExtraKeys.MENU_ID.value)) {
            menuId = intent.getIntExtra(IntentExtraKeys.MENU_ID.value, 0)
        }
        // NOT_SETUP always leads to SetupActivity, after a warning dialog if a message came back.
        // Any other status moves on to the authentication check.
        authViewModel.validateSetup { status: ValidateSetupResult, errorMsg: String? ->
            if (status == ValidateSetupResult.NOT_SETUP) {
                if (errorMsg != null) {
                    showDialog(errorMsg, null, false, false, R.drawable.ic_warning, R.color.yellow) { openSetup() }
                } else {
                    openSetup()
                }
            } else {
                authViewModel.getAuthenticationState { authState: AuthenticationState, errorMsg: String? ->
                    if (authState == AuthenticationState.AUTHENTICATED || authState == AuthenticationState.INVALID_ACCESS_TOKEN) {
                        startMain()
                    } else {
                        if (errorMsg != null) {
                            showDialog(errorMsg, getString(R.string.generic_error), false, false,
                                R.drawable.ic_error,
                                R.color.red) { openLogin() }
                        } else {
                            openLogin()
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets other code request a back press, which the next onResume performs before any routing.
     */
    fun setBackPressed(b: Boolean) {
        backPressed = b
    }

    private fun handleIntent(intent: Intent?) {
        if (intent?.hasExtra(IntentExtraKeys.MENU_ID.value) == true) {
            menuId = intent.getIntExtra(IntentExtraKeys.MENU_ID.value, 0)
        }
        if (intent?.hasExtra(IntentExtraKeys.LOGOUT.value) == true) {
            // Only an intent that carries the LOGOUT extra changes the flag. Without the extra, an
            // earlier pending logout stays set.
            logoutPending = intent.getBooleanExtra(IntentExtraKeys.LOGOUT.value, false)
        }
    }
}
