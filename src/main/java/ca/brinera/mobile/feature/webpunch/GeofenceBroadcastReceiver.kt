/*
 * Turns geofence entry and exit events into a reminder to punch in or out. onReceive reads the
 * transition, the menuID extra set by BootBroadcastReceiver and a stored punch-in flag. It calls
 * showNotification only on entry while the flag is 0, or on exit while the flag is 1.
 * showNotification relies on the context and menuId fields that onReceive sets first. It records
 * when the notification was shown and posts a notification that opens StartupActivity with the
 * menu ID, using a notification channel on Android O and later and NotificationCompat on older
 * versions.
 */
package ca.brinera.mobile.feature.webpunch

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.IntentExtraKeys
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import ca.brinera.mobile.feature.shared.model.RequestCode
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import java.util.Calendar

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    private lateinit var notificationManager: NotificationManager
    private lateinit var notificationChannel: NotificationChannel
    private lateinit var context: Context
    /**
     * Stays 0 when the intent has no menuID extra.
     */
    private var menuId: Int = 0

    private fun showNotification(isPunchIn: Int) {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val calendar = Calendar.getInstance()
        // Saves the current time in milliseconds under NOTIFICATION_TIME each time a reminder is
        // shown.
        sharedPreferences.edit().putLong(PreferencesKeys.NOTIFICATION_TIME.value, calendar.timeInMillis).apply()

        var title = ""
        var message = ""
        // 0 means not punched in, so the text asks the user to punch in; any other value, which
        // from onReceive can only be 1, asks the user to punch out.
        if (isPunchIn == 0) {
            title = context.resources.getString(R.string.welcome)
            message = context.resources.getString(R.string.please_punch_in)
        } else {
            title = context.resources.getString(R.string.left_work)
            message = context.resources.getString(R.string.please_punch_out)
        }
        val intent = Intent(context, StartupActivity::class.java)
        intent.putExtra(IntentExtraKeys.MENU_ID.value, menuId)

        // FLAG_UPDATE_CURRENT keeps one pending intent for this request code and refreshes its
        // menu ID extra.
        val pendingIntent = PendingIntent.getActivity(
            context, RequestCode.NOTIFICATION.code, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId: String = context.resources.getString(R.string.channel_id)
            val channelName: String = context.resources.getString(R.string.channel_name)
            val description: String = context.resources.getString(R.string.channel_description)
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = description

            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)

            // Android O and later need a channel; creating it again with the same ID on each event
            // does not add a second channel.
            notificationManager.createNotificationChannel(notificationChannel)
            var builder = Notification.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification_icon)

            // Posting under the same fixed ID replaces the previous reminder instead of adding
            // another one.
            notificationManager.notify(1234, builder.build())
        } else {
            val notificationBuilder = NotificationCompat.Builder(context).apply {
                priority = NotificationCompat.PRIORITY_HIGH
                setContentTitle(title)
                setContentText(message)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                setSmallIcon(R.drawable.ic_notification_icon)
            }
            notificationManager.notify(1234, notificationBuilder.build())
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            this.context = it
        }
        // fromIntent returns null when the intent carries no geofencing data, and the broadcast is
        // then ignored.
        val geofencingEvent = GeofencingEvent.fromIntent(intent!!) ?: return
        if (geofencingEvent.hasError()) {
            return
        }
        if (intent!!.hasExtra("menuID"))
            menuId = intent.extras!!.getInt("menuID")

        val geofenceTransition = geofencingEvent.geofenceTransition
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val isExists = sharedPreferences.contains(PreferencesKeys.IS_PUNCH_IN.name)
        // Returns -1 when no flag is stored, which matches neither condition below, so no
        // notification is shown.
        val isPunchIn = sharedPreferences.getInt(PreferencesKeys.IS_PUNCH_IN.name, -1)

        if (isExists)
            print("exist")
        // For example, entering with the flag at 0 shows the punch-in text, while entering with 1
        // or exiting with 0 shows nothing.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && isPunchIn == 0) {
            showNotification(isPunchIn)
        }
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && isPunchIn == 1) {
            showNotification(isPunchIn)
        }
    }
}
