/*
 * Drives the app from its start activity through log-in into the main screen, running against a
 * stub company server. It checks the drawer, home greeting, settings actions, support mail, region
 * monitoring and auto logout, then checks the menu, rights and auto-logout rules directly on their
 * models. Each job begins with startMain, or with setUp and logIn, then waits on the top activity
 * and its views, because the app loads asynchronously. server.requests() records every call as
 * "METHOD path". Tests compare its contents or size before and after an action to show what was or
 * was not fetched. Dialogs are answered through confirm, and external intents are read from
 * Launcher.external.
 */
package ca.brinera.mobile.main

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import ca.brinera.mobile.App
import ca.brinera.mobile.AppHarness
import ca.brinera.mobile.Launcher
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.home.HomeFragment
import ca.brinera.mobile.feature.login.LoginActivity
import ca.brinera.mobile.feature.paystatements.PayStatementsFragment
import ca.brinera.mobile.feature.settings.SettingsFragment
import ca.brinera.mobile.feature.setup.SetupActivity
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.MainActivity
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.CacheKeys
import ca.brinera.mobile.feature.shared.model.Directory
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.OAuthToken
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.UserSetting
import ca.brinera.mobile.feature.support.SupportFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.makeramen.roundedimageview.RoundedDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.CompanyServer
import java.io.File
import java.nio.file.Path
import java.time.LocalTime
import java.util.Base64
import java.util.Date
import java.util.Locale

/** The main screen (drawer, home, settings, support), the lock and the loading overlay, driven from StartupActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainTest : AppHarness() {
  /**
   * Casts the Robolectric application to App, so its private folders and its backgroundedAt field
   * can be reached.
   */
  private val app get() = RuntimeEnvironment.getApplication() as App
  /**
   * Valid only while the top activity is a MainActivity; the cast throws otherwise, so callers
   * wait for it first.
   */
  private val main get() = top as MainActivity
  /**
   * The drawer's first header view holds the name, photo, home and settings buttons; it is looked
   * up each time because recreation replaces the views.
   */
  private val header: View get() = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

  /**
   * The wait covers the greeting view as well as the activity, so the home page has been drawn
   * before the test goes on.
   */
  private fun startMain() {
    setUp()
    logIn("jsmith", "Winter#2024")
    waitUntil { top is MainActivity && find<View>(R.id.user_greeting_text) != null }
  }

  /**
   * The visible page is the nav host's primary navigation fragment; it is null before the nav host
   * exists, so tests check it inside waitUntil.
   */
  private fun page(): Fragment? =
    main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

  /**
   * Reads the drawer titles in menu order, so assertions check both which entries are shown and
   * their order.
   */
  private fun drawerTitles(): List<String> =
    main.findViewById<NavigationView>(R.id.nav_view).menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

  /**
   * Waits for the auto-logout switch, which only the settings page has, so callers can click its
   * rows straight away.
   */
  private fun openSettings() {
    header.findViewById<View>(R.id.nav_settings_button).performClick()
    waitUntil { find<View>(R.id.switch_button) != null }
  }

  /** Presses OK on the latest dialog. */
  private fun confirm() {
    // The dialog may appear only after the click that asks for it has been processed, so the wait
    // comes before the cast.
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Settling lets the work started by OK run before the test goes on.
    Launcher.settle()
  }

  /**
   * Context.getDir creates the directory when it is absent, so list() on the result gives an array
   * rather than null.
   */
  private fun folder(dir: Directory): File = app.getDir(dir.value, Context.MODE_PRIVATE)

  // ---------------------------------------------------------------- jobs

  @Test
  fun startLoadsTheSetupAndOpensTheMainScreen() {
    startMain()
    // The setup request must carry a deviceId with a value: a query ending right after "=" would
    // mean an empty one.
    assertTrue(server.requests().any { it.startsWith("GET /api/user/setup?deviceId=") && !it.endsWith("=") })
    assertEquals(listOf("Pay statements", "Personal info", "Web punch", "Web punch with breaks"), drawerTitles())
    // The setup answer fills startParam with the employee number and date format, and
    // companySettings with the web punch location flag.
    assertEquals("1001", auth.startParam.empNo)
    assertEquals("MMM dd, yyyy h:mm a", auth.startParam.dateAndTimeFormat)
    assertTrue(auth.companySettings.webPunchEnableLocationServices)
  }

  @Test
  fun setupWithoutAnEmployeeNumberShowsItsMessageAndLogsOut() {
    setUp()
    // Nulls the employee's number in the stub data before log-in, so the setup answer has no
    // EmpNo.
    server.update { it["employees"].asJsonObject["100"].asJsonObject["1001"].asJsonObject.add("EmpNo", JsonNull.INSTANCE) }
    logIn("jsmith", "Winter#2024")
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    // android.R.id.message is the view AlertDialog uses for its plain message text.
    assertEquals(string(R.string.users_must_be_assigned),
      ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    // OK leads back to the login screen, and a logout call reaches the server on the way.
    confirm()
    waitUntil { top is LoginActivity && find<View>(R.id.login_button) != null }
    assertTrue(server.requests().contains("POST /api/logout"))
  }

  @Test
  fun offlineStartUsesTheCachedMenu() {
    startMain()
    val menu = drawerTitles()
    // Waits until the menu is stored under the user-built MENU key; going offline any earlier
    // could leave nothing cached to start from.
    waitUntil { runBlocking(Dispatchers.IO) { auth.cacheStore.getValue<Any>(auth.buildKey(CacheKeys.MENU.value), Any::class.java) } != null }
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    // Clearing the active network's capabilities makes the shadow report no usable connection.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
    // The request count before the relaunch; an equal count afterwards shows that the offline
    // start asked the server for nothing.
    val asked = server.requests().size
    // Closing every activity and launching again starts over, while the cache store keeps its
    // rows.
    Launcher.closeAll()
    launch()
    waitUntil { top is MainActivity && find<View>(R.id.user_greeting_text) != null }
    assertEquals(menu, drawerTitles())
    assertEquals(asked, server.requests().size)
  }

  @Test
  fun drawerOpensScreensAndHeaderShowsNameAndPhoto() {
    startMain()
    assertEquals("Jordan Smith", header.findViewById<TextView>(R.id.full_name_text_view).text.toString())
    // Decodes the stub's base64 photo into a bitmap, so the header image can be compared pixel for
    // pixel with sameAs.
    val photo = Base64.getDecoder().decode(server.data().getAsJsonObject("employees").getAsJsonObject("100")
      .getAsJsonObject("1001").getAsJsonObject("Photo")["Data"].asString).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    // The header shows a RoundedDrawable, whose source bitmap is the unrounded photo that sameAs
    // compares.
    waitUntil { (header.findViewById<ImageView>(R.id.profile_image).drawable as RoundedDrawable).sourceBitmap.sameAs(photo) }
    assertTrue(server.requests().any { it.startsWith("GET /api/user/photo") })
    // The downloaded photo is also written to the photos folder.
    assertTrue(folder(Directory.PHOTOS).list()!!.isNotEmpty())

    // Id 10 is the pay statements entry; performIdentifierAction runs the same handler as a tap.
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(10, 0)
    waitUntil { page() is PayStatementsFragment }
    assertEquals("Pay statements", main.findViewById<Toolbar>(R.id.toolbar).title.toString())
    // Recreated, as on rotation, the main screen keeps its one nav host and the page it showed.
    Launcher.started.last().recreate()
    waitUntil { page() is PayStatementsFragment }
    // Recreation must restore the nav host, not add a second one beside it.
    assertEquals(1, main.supportFragmentManager.fragments.count { it is NavHostFragment })
    header.findViewById<View>(R.id.nav_home_button).performClick()
    waitUntil { page() is HomeFragment }
    openSettings()
    assertTrue(page() is SettingsFragment)
  }

  @Test
  fun homeGreetsByTimeOfDayWithTheEmployeeName() {
    startMain()
    // Mirrors the hour thresholds: before 12 is morning, before 18 is afternoon, and the rest is
    // evening, e.g. 17 gives afternoon and 18 gives evening.
    fun greeting(hour: Int) = string(
      if (hour < 12) R.string.greeting_morning else if (hour < 18) R.string.greeting_afternoon else R.string.greeting_evening
    ) + " Jordan Smith!"
    // The hour is read before and after the greeting, so a run that crosses an hour boundary still
    // passes with either greeting.
    val before = LocalTime.now().hour
    val shown = text(R.id.user_greeting_text)
    assertTrue(shown, shown == greeting(before) || shown == greeting(LocalTime.now().hour))
  }

  @Test
  fun settingsKeepAutoLogoutPerUserLogOutAndOpenLinks() {
    startMain()
    openSettings()
    // Auto logout starts off for this user.
    assertFalse(find<SwitchMaterial>(R.id.switch_button)!!.isChecked)
    click(R.id.switch_button)
    assertTrue(find<SwitchMaterial>(R.id.switch_button)!!.isChecked)
    click(R.id.terms_wrapper)
    click(R.id.privacy_wrapper)
    // The terms and privacy rows each send a view intent, as recorded in Launcher.external.
    assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), Launcher.external.map { it.action })
    assertTrue(text(R.id.version_text_view)!!.contains(string(R.string.footer_message)))

    // Logout asks for confirmation before the server's logout is called.
    click(R.id.logout_row)
    confirm()
    waitUntil { top is LoginActivity && find<View>(R.id.login_button) != null }
    assertTrue(server.requests().contains("POST /api/logout"))
    logIn("jsmith", "Winter#2024")
    waitUntil { top is MainActivity && find<View>(R.id.user_greeting_text) != null }
    openSettings()
    // The switch is still on after logging out and in again, so the setting is kept per user
    // across logout.
    assertTrue(find<SwitchMaterial>(R.id.switch_button)!!.isChecked)
  }

  @Test
  fun clearCachedDataEmptiesTheFoldersAndDatabaseAndRefetchesSettings() {
    startMain()
    // A file in a nested folder shows that clearing empties subfolders, not only top-level files.
    val nested = File(folder(Directory.IMAGES), "sub").apply { mkdirs() }
    File(nested, "a.png").writeText("x")
    File(folder(Directory.PDFS), "b.pdf").writeText("x")
    // A probe row in the cache store shows that the database is emptied too.
    runBlocking(Dispatchers.IO) { auth.cacheStore.insertValue("probe", String::class.java, "x") }
    // Settings fetches so far; a higher count later shows that clearing the cache fetched the
    // settings again.
    val settingsFetches = server.requests().count { it == "GET /api/settings" }
    openSettings()
    click(R.id.clear_cache_wrapper)
    confirm()
    // The extra settings fetch is the sign that the clear has run, so the file and cache checks
    // follow it.
    waitUntil { server.requests().count { it == "GET /api/settings" } > settingsFetches }
    assertFalse(File(nested, "a.png").exists())
    assertFalse(File(folder(Directory.PDFS), "b.pdf").exists())
    assertNull(runBlocking(Dispatchers.IO) { auth.cacheStore.getValue<String>("probe", String::class.java) })
    waitUntil { top is MainActivity && find<View>(R.id.user_greeting_text) != null }
  }

  @Test
  fun resetAppSetsUpAgainAgainstTheNextServer() {
    startMain()
    openSettings()
    click(R.id.reset_app_wrapper)
    confirm()
    // Reset returns to setup, where a new server address is linked.
    waitUntil { top is SetupActivity && find<View>(R.id.link_button) != null }
    // A second stub server, on a free port chosen by start(0), loaded from the same data file so
    // the same log-in works.
    val next = CompanyServer(CompanyServer.loadData(Path.of("stubs/company-data.json")))
    next.start(0)
    try {
      click(R.id.link_button)
      type(R.id.enter_url_appcompat_edit_text, "[${next.url()}]")
      click(R.id.verify_button)
      click(R.id.continue_to_login_button)
      logIn("jsmith", "Winter#2024")
      waitUntil { top is MainActivity && find<View>(R.id.user_greeting_text) != null }
      // Token and setup requests reaching the new server show that the app switched servers after
      // the reset.
      assertTrue(next.requests().contains("POST /api/token"))
      assertTrue(next.requests().any { it.startsWith("GET /api/user/setup") })
    } finally {
      // Stopped in finally, so a failing step doesn't leave the server running.
      next.stop()
    }
  }

  @Test
  fun regionMonitoringAsksPermissionThenTurnsOn() {
    startMain()
    // GPS is enabled first, so turning monitoring on needs only the permission grant.
    shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    openSettings()
    click(R.id.reg_monitoring_wrapper)
    // The permission request that the settings row made through the main activity.
    val asked = shadowOf(main).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
      asked.requestedPermissions.toList())
    // Granting in the shadow and then delivering the result stands for the user allowing both
    // permissions.
    shadowOf(app).grantPermissions(*asked.requestedPermissions)
    main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
      IntArray(2) { PackageManager.PERMISSION_GRANTED })
    waitUntil { find<SwitchMaterial>(R.id.switch_button_location)!!.isChecked }
    assertTrue(auth.startParam.userSetting!!.regionMonitoring)
  }

  @Test
  fun regionMonitoringTurnsOffWhenLocationServicesAreOff() {
    startMain()
    // Monitoring is on in the setting while GPS is off, so opening settings must turn it off.
    auth.setRegionMonitoring(true)
    shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    openSettings()
    waitUntil { !auth.startParam.userSetting!!.regionMonitoring }
    assertFalse(find<SwitchMaterial>(R.id.switch_button_location)!!.isChecked)
    // It turns off without showing any dialog.
    assertNull(ShadowDialog.getLatestDialog())
  }

  @Test
  fun supportShowsTheMessageAndMailsBothAddresses() {
    startMain()
    // Registers a handler for mailto SENDTO intents, so the support page's email buttons find one.
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
      ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "mail.Compose" } })
    openSettings()
    click(R.id.support_wrapper)
    waitUntil { page() is SupportFragment && find<View>(R.id.email_support_button) != null }
    // The support message comes from the stub's global settings.
    assertEquals(server.data().getAsJsonObject("globalSettings")["SupportMessage"].asString,
      text(R.id.employee_manager_info_text_view))
    click(R.id.email_support_button)
    click(R.id.email_avanti_button)
    // Each button sends one SENDTO intent whose EXTRA_EMAIL holds a single address: the support
    // button's first, then the second button's.
    assertEquals(listOf(listOf("payroll-help@example.com"), listOf("appsupport@company.example")),
      Launcher.external.filter { it.action == Intent.ACTION_SENDTO }.map { it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList() })
  }

  @Test
  fun comingBackAfterAMinuteWithAutoLogoutLogsOut() {
    startMain()
    openSettings()
    // Turns auto logout on.
    click(R.id.switch_button)
    // The controller of the last started activity, used to move it through pause, stop, restart
    // and resume.
    val controller = Launcher.started.last()
    // The process lifecycle is driven by hand, so the app sees a move to the background and back.
    val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    fun backgroundAndReturn(awayMs: Long) {
      controller.pause().stop()
      process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
      // backgroundedAt is set by reflection between stop and start, which fakes the time away
      // without waiting; e.g. 61 000 ms sets it just over a minute back.
      App::class.java.getDeclaredField("backgroundedAt").apply { isAccessible = true }
        .set(app, Date(System.currentTimeMillis() - awayMs))
      process.handleLifecycleEvent(Lifecycle.Event.ON_START)
      controller.restart().resume()
      Launcher.settle()
    }
    // 59 seconds away keeps the session and 61 seconds away ends it, which puts the limit at one
    // minute.
    backgroundAndReturn(59_000)
    assertTrue(top is MainActivity)
    backgroundAndReturn(61_000)
    waitUntil { top is LoginActivity }
    assertTrue(server.requests().contains("POST /api/logout"))
  }

  // ---------------------------------------------------------------- rules underneath

  @Test
  fun setupMenuKeepsKnownProgramsWithChildrenAfterTheirParent() {
    setUp()
    // Adds three entries: an unknown TimeSheets program with a known child, a WebPunch whose
    // parent is 30, and a padded upper-case PROFILE with a null parent and one child.
    server.update {
      val menu = it["companies"].asJsonObject["100"].asJsonObject["Menu"].asJsonArray
      for (item in listOf(
        """{"MenuId":50,"ParentId":0,"ProgramName":"TimeSheets","Children":[{"MenuId":51,"ParentId":50,"ProgramName":"PayStatements"}]}""",
        """{"MenuId":60,"ParentId":30,"ProgramName":"WebPunch"}""",
        """{"MenuId":70,"ParentId":null,"ProgramName":" PROFILE ","Children":[{"MenuId":71,"ParentId":70,"ProgramName":"PersonalInfo"}]}"""
      )) menu.add(JsonParser.parseString(item))
    }
    logIn("jsmith", "Winter#2024")
    waitUntil { top is MainActivity }
    // Entries 50, 51 and 60 are dropped, while 70 and its child 71 follow the stock entries, each
    // child right after its parent.
    assertEquals(listOf(10, 20, 30, 31, 70, 71), auth.menuItems.map { it.menuId })
    // Program names are trimmed and lower-cased, e.g. " PROFILE " becomes "profile".
    assertEquals(listOf("paystatements", "personalinfo", "webpunch", "webpunch", "profile", "personalinfo"),
      auth.menuItems.map { it.programName })
    assertEquals(listOf(R.drawable.ic_paystatement, R.drawable.ic_user, R.drawable.ic_webpunch, R.drawable.ic_webpunch,
      R.drawable.ic_user, R.drawable.ic_user), auth.menuItems.map { it.icon })
    // Sort order is renumbered 0 to 5 in list order.
    assertEquals((0..5).toList(), auth.menuItems.map { it.sortOrder })
  }

  @Test
  fun menuItemRightsFollowTheResponsibilityLevelAndTitlesTheLanguage() {
    val item = MenuItem().apply {
      // With responsibility 2, insert at 3 and modify at 2 are allowed, delete at 1 is not, and
      // view at "*" is.
      responsibility = "2"; respInsert = "3"; respModify = "2"; respDelete = "1"; respView = "*"
      // The French description is blank, so the English one is shown even under a French locale
      // until real French text is set.
      description = "Pay"; descriptionFr = " "
    }
    assertEquals(listOf(true, true, false, true), listOf(item.allowInsert, item.allowModify, item.allowDelete, item.allowView))
    item.responsibility = "*"
    assertTrue(item.allowDelete)
    item.responsibility = null
    assertFalse(item.allowView)
    // The default locale is put back in finally, so other tests keep their language.
    val english = Locale.getDefault()
    try {
      Locale.setDefault(Locale.CANADA_FRENCH)
      assertEquals("Pay", item.getDescription(ProgramParameter()))
      item.descriptionFr = "Paie"
      assertEquals("Paie", item.getDescription(ProgramParameter()))
    } finally {
      Locale.setDefault(english)
    }
    assertEquals("Pay", item.getDescription(ProgramParameter()))
  }

  @Test
  fun autoLogoutNeedsASessionAndTheUserSetting() {
    // Auto logout is enabled here with a user name, a refresh token and the setting on; removing
    // the name or the setting disables it.
    val vm = AuthenticationViewModel(false).apply {
      startParam = ProgramParameter().apply {
        userName = "jsmith"
        authToken = OAuthToken().apply { refreshToken = "r" }
        userSetting = UserSetting().apply { autoLogout = true }
      }
    }
    assertTrue(vm.isAutoLogoutEnabled)
    vm.startParam.userName = null
    assertFalse(vm.isAutoLogoutEnabled)
    vm.startParam.userName = "jsmith"
    vm.startParam.userSetting = null
    assertFalse(vm.isAutoLogoutEnabled)
  }
}
