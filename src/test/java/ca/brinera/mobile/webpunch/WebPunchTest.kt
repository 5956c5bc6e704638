/*
 * Exercises the web punch screen end to end against the harness server, plus the view model's
 * wording of the last punch. A test seeds the server's employee data through lastPunch or
 * server.update, then opens the screen through setup, login, an optional company choice and a
 * drawer item. It then waits on the status text, buttons and dialogs, and wait turns a timeout
 * into an assertion that dumps what the screen showed. Before each test, noon shifts the default
 * time zone so that punches a few hours back still fall on today, and restoreZone puts it back.
 * Geofence tests work through broadcasts, pending intents and notifications that Robolectric's
 * shadows record.
 */
package ca.brinera.mobile.webpunch

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.os.Parcel
import android.os.Parcelable
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ca.brinera.mobile.AppHarness
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.MainActivity
import ca.brinera.mobile.feature.shared.model.IntentExtraKeys
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.feature.webpunch.GeofenceBroadcastReceiver
import ca.brinera.mobile.feature.webpunch.WebPunchViewModel
import ca.brinera.mobile.feature.webpunch.model.WebPunch
import com.google.android.gms.location.Geofence
import com.google.gson.JsonObject
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.TimeZone

class WebPunchTest : AppHarness() {

  private val app get() = RuntimeEnvironment.getApplication()
  /**
   * The zone in force before noon replaces it, restored after each test.
   */
  private val zone = TimeZone.getDefault()

  /** Puts the device at about noon local time, so "today" holds for punches up to hours ago at any wall-clock hour. */
  @Before
  fun noon() {
    // Minutes from now until noon, counted from UTC midnight, become the zone's offset: at 15:00
    // UTC, 43,200,000 - 54,000,000 ms is -180 minutes, so the zone is GMT-03:00 and local time is
    // noon. The offset stays within -720 to +720 minutes.
    val minutes = Math.round((12 * 3600_000L - System.currentTimeMillis() % 86_400_000L) / 60_000.0).toInt()
    // %+03d writes the signed hours in two digits and the minutes come from the unsigned
    // remainder, e.g. -190 minutes gives GMT-03:10.
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:%02d", minutes / 60, Math.abs(minutes % 60))))
  }

  @After
  fun restoreZone() = TimeZone.setDefault(zone)

  /**
   * The server's own record for an employee, looked up under company and then employee number, and
   * read or changed in place.
   */
  private fun employee(company: String = "100", empNo: String = "1001"): JsonObject =
    server.data().getAsJsonObject("employees").getAsJsonObject(company).getAsJsonObject(empNo)

  private fun lastPunch(minutesAgo: Long, inPunch: Boolean) = server.update {
    employee().add("LastPunch", JsonObject().apply {
      // LocalDateTime.now() follows the default zone set by noon, so the stored wall time lies the
      // given minutes before the shifted midday.
      addProperty("PunchDateTime", LocalDateTime.now().minusMinutes(minutesAgo)
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000'")))
      addProperty("IsInPunch", inPunch)
      addProperty("IsBreak", false)
    })
  }

  private fun drawer(menuId: Int) {
    // Selects the drawer entry by menu id as a tap would, then waits for the punch screen's first
    // button.
    top.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(menuId, 0)
    waitUntil { find<View>(R.id.punch1_button) != null }
  }

  private fun openWebPunch(user: String = "jsmith", password: String = "Winter#2024", menuId: Int = 30, company: String? = null,
                           launchedWith: Intent = Intent(Intent.ACTION_MAIN)) {
    setUp(launchedWith)
    logIn(user, password)
    // A company chooser follows login here; the spinner is set to the entry equal to the given
    // name, and first throws when none matches.
    if (company != null) {
      waitUntil { find<View>(R.id.company_login_button) != null }
      val spinner = find<android.widget.Spinner>(R.id.companies_spinner)!!
      spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == company })
      click(R.id.company_login_button)
    }
    // The drawer entry is waited for until the main screen's menu holds the requested id, and only
    // then selected.
    waitUntil { top is MainActivity && top.findViewById<NavigationView>(R.id.nav_view).menu.findItem(menuId) != null }
    drawer(menuId)
  }

  private fun status(expected: String) = wait { text(R.id.punchMessage_txt) == expected }

  /**
   * When waitUntil gives up with IllegalStateException, it is rethrown as an assertion failure
   * carrying the status, message, dialog, first button and last four requests, so a timeout shows
   * what the screen held.
   */
  private fun wait(done: () -> Boolean) = try { waitUntil(done = done) } catch (e: IllegalStateException) {
    throw AssertionError("status='${text(R.id.punchMessage_txt)}' message='${text(R.id.message_txt)}' dialog='${dialogText()}' " +
      "b1='${text(R.id.punch1_button)}'/${enabled(R.id.punch1_button)} requests=${server.requests().takeLast(4)}", e)
  }

  /**
   * The most recent dialog, only while it is an AlertDialog still showing; a dismissed one gives
   * null.
   */
  private fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

  private fun dialogText(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

  /**
   * Depth-first search for a shown TextView with exactly this text, anywhere under the window.
   */
  private fun shown(text: String, view: View = top.window.decorView): Boolean =
    (view is TextView && view.isShown && view.text.toString() == text) ||
      (view is ViewGroup && (0 until view.childCount).any { shown(text, view.getChildAt(it)) })

  /**
   * Holds the network info removed when going offline and hands it back on the way online; calling
   * setOnline(true) before any setOnline(false) sets no network.
   */
  private var network: android.net.NetworkInfo? = null

  private fun enabled(id: Int) = find<View>(id)?.isEnabled == true

  private fun setOnline(online: Boolean) {
    val manager = app.getSystemService(ConnectivityManager::class.java)
    if (!online) network = manager.activeNetworkInfo
    shadowOf(manager).setActiveNetworkInfo(if (online) network else null)
    // The broadcast tells the app's connectivity listeners to look at the changed network state.
    app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
  }

  // ---------------------------------------------------------------- jobs

  @Test
  fun openShowsLastPunchAndLabelsThenUsesTheCache() {
    lastPunch(10, inPunch = true)
    openWebPunch()
    // Ten minutes back falls in the minutes-ago range, and an in-punch makes the first button
    // punch out and the second punch in.
    status("${string(R.string.last_punch_in)} today 10 minutes ago")
    assertEquals(string(R.string.punch_out), text(R.id.punch1_button))
    assertEquals(string(R.string.punch_in), text(R.id.punch2_button))
    assertTrue(enabled(R.id.punch1_button))
    // Coming back to the screen must be served from the cache, so the request count stays the
    // same.
    val requests = server.requests().size
    top.findViewById<View>(R.id.nav_home_button).performClick()
    drawer(30)
    status("${string(R.string.last_punch_in)} today 10 minutes ago")
    assertEquals(requests, server.requests().size)
  }

  @Test
  fun punchInThenRepeatAsksAndShowsTheServerRefusal() {
    openWebPunch()
    // With no last punch the status says punching is unavailable, and this user's screen needs no
    // location.
    status(string(R.string.punch_not_available))
    assertEquals(string(R.string.location_not_required), text(R.id.message_txt))
    click(R.id.punch1_button)
    status("${string(R.string.last_punch_in)} today ${string(R.string.less_than_a_minute_ago)}")
    val stored = employee().getAsJsonObject("LastPunch")
    // The server recorded an in-punch that is not a break.
    assertTrue(stored["IsInPunch"].asBoolean)
    assertFalse(stored["IsBreak"].asBoolean)
    assertEquals(string(R.string.punch_out), text(R.id.punch1_button))
    // Punching in right after an in-punch asks first; confirming still sends it, and the server's
    // refusal appears in a dialog.
    click(R.id.punch2_button)
    wait { dialogText() == string(R.string.last_punch_in_warning) }
    dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    wait { dialogText() == "You are already punched in." }
  }

  @Test
  fun breaksPunchWithoutWarningAndRepeatAsksFirst() {
    lastPunch(30, inPunch = true)
    // Menu 31 opens the screen with break buttons, and the third punches out for a break without
    // any warning.
    openWebPunch(menuId = 31)
    status("${string(R.string.last_punch_in)} today 30 minutes ago")
    assertEquals(string(R.string.punch_out_break), text(R.id.punch3_button))
    click(R.id.punch3_button)
    status("${string(R.string.last_punch_out)} today ${string(R.string.less_than_a_minute_ago)}")
    assertNull(dialog())
    assertTrue(employee().getAsJsonObject("LastPunch")["IsBreak"].asBoolean)
    // After a break out, the first button resumes from the break and the fourth punches out.
    assertEquals(string(R.string.punch_in_break), text(R.id.punch1_button))
    assertEquals(string(R.string.punch_out), text(R.id.punch4_button))
    // Punch POSTs are counted before the repeat, so the cancelled punch can be shown to send
    // nothing.
    val posts = server.requests().count { it.startsWith("POST /api/WebPunch") }
    click(R.id.punch4_button)
    wait { dialogText() == string(R.string.last_punch_out_warning) }
    // A punch out right after a punch out asks first, and the negative button cancels it.
    dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    wait { dialog() == null }
    assertEquals(posts, server.requests().count { it.startsWith("POST /api/WebPunch") })
  }

  @Test
  fun requiredLocationBlocksPunchingUntilPermittedAndTheServerWantsAFix() {
    // This user picks a company at login and opens entry 130, where the button stays off until
    // background location is asked for and granted.
    openWebPunch("mtremblay", "Harbour#77", 130, "Demo Freight Company")
    wait { text(R.id.message_txt) == string(R.string.location_required) }
    assertFalse(enabled(R.id.punch1_button))
    val asked = shadowOf(top).lastRequestedPermission
    assertEquals(RequestCode.BACKGROUND_LOCATION.code, asked.requestCode)
    // Granting through the shadow and delivering the result together stand for the user accepting
    // the request.
    shadowOf(app).grantPermissions(*asked.requestedPermissions)
    top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
      IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    wait { enabled(R.id.punch1_button) }
    // Play services has no fix to give here, so the punch goes out without a location.
    click(R.id.punch1_button)
    wait { dialogText() == "Your location is required to punch." }
  }

  @Test
  fun connectivityDisablesThenReloads() {
    openWebPunch()
    status(string(R.string.punch_not_available))
    // Going offline turns punching off with a message; coming back reloads and restores the
    // location message.
    setOnline(false)
    wait { text(R.id.message_txt) == string(R.string.internet_connection_required) }
    assertFalse(enabled(R.id.punch1_button))
    setOnline(true)
    wait { enabled(R.id.punch1_button) }
    assertEquals(string(R.string.location_not_required), text(R.id.message_txt))
  }

  @Test
  fun geofenceEnterWhilePunchedOutRemindsAndTapOpensWebPunch() {
    // An hour back is past the minutes-ago range, so the status below gives the clock time after
    // "today at".
    lastPunch(60, inPunch = false)
    // Opened from an earlier notification whose menu entry is gone: the tap below opens its own.
    openWebPunch(launchedWith = Intent().putExtra(IntentExtraKeys.MENU_ID.value, 99))
    wait { text(R.id.punchMessage_txt)?.startsWith("${string(R.string.last_punch_out)} today at ") == true }
    // The screen is left for home first, so the notification's tap has to open the punch screen
    // itself.
    top.findViewById<View>(R.id.nav_home_button).performClick()
    wait { find<View>(R.id.punch1_button) == null }
    // An entry transition while the last punch was out posts a reminder to punch in.
    app.sendBroadcast(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER))
    wait { notification() != null }
    val shown = notification()!!
    // Title and text are read from the notification extras under the framework's title and text
    // keys.
    assertEquals(string(R.string.welcome), shown.extras.getString("android.title"))
    assertEquals(string(R.string.please_punch_in), shown.extras.getString("android.text"))
    shown.contentIntent.send() // the tap
    wait { top is MainActivity && find<View>(R.id.punch1_button) != null }
  }

  @Test
  fun bootReRegistersTheSavedGeofence() {
    // The saved geofence holds its coordinates and the menu id its notification should open.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
      .putString("geofence", """{"latitude":45.5,"longitude":-73.6,"menuID":30}""").commit()
    app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    // FLAG_NO_CREATE finds a pending intent only once one is registered, so non-null means boot
    // handling has registered the geofence again.
    wait { geofencePendingIntent() != null }
    // The menu id travels from the saved JSON into the registered intent.
    assertEquals(30, shadowOf(geofencePendingIntent()).savedIntent.getIntExtra("menuID", 0))
  }

  @Test
  fun regionMonitoringPunchInReplacesTheSavedGeofenceAndOffTurnsItOff() {
    // Fine and background location are both granted up front, so monitoring can start without a
    // prompt.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    PreferenceManager.getDefaultSharedPreferences(app).edit()
      .putString("geofence", """{"latitude":45.5,"longitude":-73.6,"menuID":30}""").commit()
    setUp()
    logIn("jsmith", "Winter#2024")
    wait { top is MainActivity }
    // Monitoring is switched on from settings before the punch screen is opened.
    toggleMonitoring(on = true)
    drawer(30)
    status(string(R.string.punch_not_available)) // the screen's own load first: its answer would show the punch too
    click(R.id.punch1_button)
    status("${string(R.string.last_punch_in)} today ${string(R.string.less_than_a_minute_ago)}")
    // No fix arrives here, so the punch carries no location and only the old geofence's removal is asked for.
    assertTrue(employee().getAsJsonObject("LastPunch")["Latitude"].isJsonNull)
    assertEquals(30, shadowOf(geofencePendingIntent()).savedIntent.getIntExtra("menuID", 0))
    toggleMonitoring(on = false)
  }

  private fun toggleMonitoring(on: Boolean) {
    // Opens settings from the drawer and flips the location switch, waiting until its checked
    // state is the one asked for.
    top.findViewById<View>(R.id.nav_settings_button).performClick()
    click(R.id.switch_button_location)
    wait { find<android.widget.CompoundButton>(R.id.switch_button_location)?.isChecked == on }
  }

  // ---------------------------------------------------------------- rules underneath

  @Test
  fun lastPunchTextCountsMinutesTodayThenShowsTheTimeOrDate() {
    // A bare view model given the app context and a fixed date-and-time format, so no server is
    // involved.
    val model = WebPunchViewModel(false).apply {
      context = app
      startParam = ProgramParameter().apply { dateAndTimeFormat = "yyyy-MM-dd  HH:mm" }
    }
    fun textFor(msAgo: Long): String {
      // Each call sets a punch the given milliseconds back and reads the text that follows the
      // last-punch label, hence the leading space.
      model.setPunch(WebPunch().apply { punchDateTime = Date(System.currentTimeMillis() - msAgo) })
      return model.lastPunchTimeText()
    }
    val min = 60_000L
    // 20 s is under a minute, while 65 s gives 1 minute and 49 min 5 s gives 49, counting whole
    // minutes.
    assertEquals(" today less than a minute ago", textFor(20_000))
    assertEquals(" today 1 minute ago", textFor(min + 5_000))
    assertEquals(" today 49 minutes ago", textFor(49 * min + 5_000))
    val twoHours = Date(System.currentTimeMillis() - 120 * min)
    // Two hours back is still today, because noon put the device at midday, so only the clock time
    // shows.
    assertEquals(" today at " + java.text.SimpleDateFormat("HH:mm").format(twoHours), textFor(120 * min))
    val yesterday = Date(System.currentTimeMillis() - 24 * 60 * min)
    // A day back shows the full date and time in the start parameters' format.
    assertEquals(" " + java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm").format(yesterday), textFor(24 * 60 * min))
  }

  @Test
  fun notAllowedShowsItsMessageAndKeepsPunchingOff() {
    // The user's WebPunchAllowed flag is turned off on the server before login.
    server.update { it.getAsJsonObject("users").getAsJsonObject("jsmith").addProperty("WebPunchAllowed", false) }
    openWebPunch()
    wait { shown(string(R.string.webpunch_not_enabled)) }
    assertEquals("", text(R.id.punchMessage_txt))
    assertFalse(enabled(R.id.punch1_button))
    // The screen shows its message without loading punches: the status is empty, the button is off
    // and no punch request was made.
    assertFalse(server.requests().contains("GET /api/webpunch"))
  }

  // ---------------------------------------------------------------- helpers

  private fun notification() =
    shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1234)

  /**
   * Looks up the app's geofence pending intent without creating one, so it is null unless one with
   * this request code and receiver intent is registered.
   */
  private fun geofencePendingIntent(): PendingIntent? = PendingIntent.getBroadcast(app, RequestCode.GEOFENCE.code,
    Intent(app, GeofenceBroadcastReceiver::class.java), PendingIntent.FLAG_NO_CREATE)

  /** The registered intent as Play services fills it in on a transition: the transition, the geofences, the location. */
  private fun geofenceIntent(transition: Int): Intent {
    // Built as the app's geofence is, keyed by its request id string, with enter and exit
    // transitions.
    val geofence = Geofence.Builder().setRequestId(string(R.string.avanti_geofence))
      .setCircularRegion(45.5, -73.6, 100f).setExpirationDuration(Geofence.NEVER_EXPIRE)
      .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT).build()
    // Geofences travel in the intent as marshalled parcel bytes, so the built one is written to a
    // parcel and its bytes copied before the parcel is recycled.
    val parcel = Parcel.obtain()
    (geofence as Parcelable).writeToParcel(parcel, 0)
    val bytes = parcel.marshall().also { parcel.recycle() }
    // menuID 30 rides along as the app's own extra, beside the transition, the geofence bytes and
    // a triggering location at the fence's centre.
    return Intent(app, GeofenceBroadcastReceiver::class.java).putExtra("menuID", 30)
      .putExtra("com.google.android.location.intent.extra.transition", transition)
      .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
      .putExtra("com.google.android.location.intent.extra.triggering_location",
        Location("fused").apply { latitude = 45.5; longitude = -73.6 })
  }
}
