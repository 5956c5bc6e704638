/*
 * Sends every way out of a signed-in screen through StartupActivity. logout, cancelLogin and
 * startLockScreen all build the same CLEAR_TOP/SINGLE_TOP intent with the LOGOUT extra and then
 * finish the calling activity. restartApp instead empties the whole task. The Activity extensions
 * at the bottom give Kotlin callers the same paths.
 */
package ca.brinera.mobile.util

import android.app.Activity
import android.content.Intent
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.IntentExtraKeys

/**
 * Leaving a screen for [StartupActivity], which decides where the app goes next.
 */
object ActivityUtils {

    /**
     * Opens [StartupActivity] with the LOGOUT extra, which logs the session out and opens the
     * login, then closes [activity]. A null activity does nothing.
     */
    @JvmStatic
    fun logout(activity: Activity?) {
        activity ?: return
        activity.startActivity(startupIntent(activity).putExtra(IntentExtraKeys.LOGOUT.value, true))
        // Finishing after startActivity removes the calling screen, so Back cannot return to it
        // once the session is logged out.
        activity.finish()
    }

    /** Cancelling a login step ends the half-done session the same way as [logout]. */
    @JvmStatic
    fun cancelLogin(activity: Activity?) {
        logout(activity)
    }

    /**
     * Called when the app comes back locked. The intent carries LOGOUT because the lock flag is
     * already cleared once StartupActivity resumes.
     */
    @JvmStatic
    fun startLockScreen(activity: Activity) {
        // This takes a non-null Activity, but otherwise it behaves exactly like logout.
        logout(activity)
    }

    /**
     * Starts the app again from [StartupActivity] in a new task, dropping every open screen, so
     * it is routed from scratch.
     */
    @JvmStatic
    fun restartApp(activity: Activity) {
        val intent = Intent(activity, StartupActivity::class.java)
        // CLEAR_TASK takes effect only together with NEW_TASK, and together they empty the task
        // before StartupActivity opens. startupIntent, by contrast, only clears the screens above
        // an existing StartupActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    /** StartupActivity runs as a single task; the flags bring it back over the open screens. */
    private fun startupIntent(activity: Activity) =
        Intent(activity, StartupActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
}

/** Logs out through [StartupActivity]; see [ActivityUtils.logout]. */
fun Activity.logout() = ActivityUtils.logout(this)

/** Closes this screen and goes back to the one below it. */
fun Activity.finishActivity() = finish()
