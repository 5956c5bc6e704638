/*
 * Drives first-run setup through the harness: the get-started and URL screens, verification
 * against the harness server, the failure screen, support, and the stored start parameters that
 * let a later launch go straight to login. The UI tests launch the app, act on the top activity
 * and wait for each screen by polling for a view id. The other tests call AuthenticationViewModel
 * directly and turn its callbacks into return values through answer. Several tests change the
 * server's data with server.update before the step that should see it. The start parameters are
 * read and reset through fresh view models, which these tests treat as sharing them.
 */
package ca.brinera.mobile.setup

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import ca.brinera.mobile.AppHarness
import ca.brinera.mobile.Launcher
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.login.LoginActivity
import ca.brinera.mobile.feature.setup.SetupActivity
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult.INVALID_API_VERSION
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult.NOT_RESPONDING
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult.NOT_SETUP
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult.VALID
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.util.Date

class SetupTest : AppHarness() {
  /**
   * Read on each use rather than once, so it always gives the application of the test now running.
   */
  private val app get() = RuntimeEnvironment.getApplication()

  /** Clicks the action bar's menu item titled [title], as a user taps it. */
  private fun clickMenu(title: String) {
    // Depth-first walk returning the first visible ActionMenuItemView with that title, or null
    // when none is shown.
    fun search(v: View): View? = when {
      v is ActionMenuItemView && v.isShown && v.itemData.title?.toString() == title -> v
      v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { search(v.getChildAt(it)) }.firstOrNull()
      else -> null
    }
    // The toolbar can fill in after the activity starts, so the item is waited for before it is
    // clicked; settling afterwards lets the screen it opens start before the caller looks.
    waitUntil { search(top.window.decorView) != null }
    search(top.window.decorView)!!.performClick()
    Launcher.settle()
  }

  /** Runs [call] on a view model and waits for its answer. */
  private fun answer(call: ((ValidateSetupResult, String?) -> Unit) -> Unit): Pair<ValidateSetupResult, String?> {
    // The callback can arrive later, so the result is captured in a local and polled until set;
    // the pair is status and message, with a null message on success, e.g. VALID to null.
    var result: Pair<ValidateSetupResult, String?>? = null
    call { status, message -> result = status to message }
    waitUntil { result != null }
    return result!!
  }

  private fun deadUrl() = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

  @Test
  fun backOnGetStartedLeavesApp() {
    launch()
    top.onBackPressed()
    Launcher.settle()
    // Back on the first screen must finish every activity the launcher started, not just the top
    // one.
    assertTrue(Launcher.started.all { it.get().isFinishing })
  }

  @Test
  fun verifyUrlFlagsEmptyFieldThenDoneOpensCompleted() {
    launch()
    click(R.id.link_button)
    click(R.id.verify_button)
    val layout = find<TextInputLayout>(R.id.url_text_input_layout)!!
    // Verifying an empty field sets the layout's error, and typing anything clears it before any
    // verification.
    assertEquals(string(R.string.valid_url_required), layout.error?.toString())
    type(R.id.enter_url_appcompat_edit_text, "x")
    assertNull(layout.error)
    type(R.id.enter_url_appcompat_edit_text, rawUrl)
    // The keyboard's Done action verifies just as the button does; success shows the completed
    // screen with its continue button.
    find<TextView>(R.id.enter_url_appcompat_edit_text)!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
    waitUntil { find<View>(R.id.continue_to_login_button) != null }
    // The check reached the server both at its root and at its info endpoint.
    assertTrue(server.requests().containsAll(listOf("GET /", "GET /api/info")))
  }

  @Test
  fun testUrlOpensNormalizedUrlInBrowser() {
    launch()
    click(R.id.link_button)
    type(R.id.enter_url_appcompat_edit_text, "HTTP://Portal.Example.com/Login.aspx?ReturnUrl=x")
    click(R.id.test_url_button)
    // No browser runs; the launcher records outgoing intents, and exactly one must have been sent.
    val intent = Launcher.external.single()
    assertEquals(Intent.ACTION_VIEW, intent.action)
    // Mixed case, the http scheme, the login page and its query all give way to the lowercase
    // https root.
    assertEquals("https://portal.example.com", intent.dataString)
  }

  @Test
  fun supportFromBothSetupScreens() {
    launch()
    // Support is reached from the toolbar on the get-started screen, then again on the URL screen
    // after going back.
    clickMenu(string(R.string.support_button))
    waitUntil { find<View>(R.id.employee_manager_info_text_view) != null }
    top.onBackPressed()
    click(R.id.link_button)
    clickMenu(string(R.string.support_button))
    waitUntil { find<View>(R.id.employee_manager_info_text_view) != null }
  }

  @Test
  fun continueStoresSetupAndNextStartSkipsIt() {
    // setUp completes setup through the harness, after which the start parameters sit in default
    // preferences under StartParam as Gson JSON.
    setUp()
    val json = PreferenceManager.getDefaultSharedPreferences(app).getString("StartParam", null)
    val stored = Gson().fromJson(json, ProgramParameter::class.java)
    // The stored URL is the server's own, lowercased by normalization.
    assertEquals(server.url().lowercase(), stored.url)
    assertEquals(1, stored.serverApiVersion)
    // Forget the setup held in memory, so only the stored one can lead past setup.
    AuthenticationViewModel().startParam.apply { url = null; serverApiVersion = null }
    // A fresh launch must reach login without ever starting the setup activity.
    launch()
    waitUntil { top is LoginActivity }
    assertFalse(Launcher.started.any { it.get() is SetupActivity })
  }

  @Test
  fun failedScreenTellsWhyAndRetryReturnsToUrl() {
    launch()
    click(R.id.link_button)
    // Each case types a URL, verifies, checks how the failure text begins and returns to URL entry
    // through the retry button, so the next case starts on the same screen.
    fun failsWith(url: String, message: String) {
      type(R.id.enter_url_appcompat_edit_text, url)
      click(R.id.verify_button)
      waitUntil { find<View>(R.id.sync_fail_text_view) != null }
      assertTrue(text(R.id.sync_fail_text_view)!!, text(R.id.sync_fail_text_view)!!.startsWith(message))
      click(R.id.repeat_sync_button)
      waitUntil { find<View>(R.id.enter_url_appcompat_edit_text) != null }
    }
    // The brackets are stripped by normalization, as the normalizeUrl cases show; a closed port
    // and an unknown path on a live server both count as no portal.
    failsWith("[${deadUrl()}]", string(R.string.portal_not_found))
    failsWith("[${server.url()}/nothing]", string(R.string.portal_not_found))
    // The portal now answers as found but refuses the connection.
    server.update { it.addProperty("portalRefuses", true) }
    failsWith(rawUrl, string(R.string.portal_found_connection_failed))
    server.update { it.addProperty("portalRefuses", false); it.addProperty("apiVersion", 0) }
    // An API version of 0 is reported with the server's 0 and 1 as the format arguments.
    failsWith(rawUrl, string(R.string.invalid_api_version_update_required, 0, 1))
    // A 360-second clock offset is six minutes, out of sync by the rule tested below, where 4
    // minutes passes and 6 fails.
    server.update { it.addProperty("apiVersion", 1); it.addProperty("clockOffsetSeconds", 360) }
    // Only the text before the first colon is compared, since the rest is filled from two
    // arguments, left blank here.
    failsWith(rawUrl, string(R.string.device_time_out_of_sync, "", "").substringBefore(":"))
    // No failed attempt may leave a URL in the start parameters, seen here through a fresh view
    // model.
    assertNull(AuthenticationViewModel().startParam.url)
  }

  @Test
  fun normalizeUrl() {
    val vm = AuthenticationViewModel()
    // Empty input gives null; the first bracketed case keeps http, its port, path and query, only
    // lowercased, while the others become https and lose a Login.aspx page, a trailing login
    // segment, a trailing slash and any query.
    assertNull(vm.normalizeUrl(""))
    assertEquals("http://host:8080/login?a=1", vm.normalizeUrl("[HTTP://Host:8080/Login?a=1]"))
    assertEquals("https://portal.example.com", vm.normalizeUrl("http://Portal.example.com/Login.aspx?ReturnUrl=%2f"))
    assertEquals("https://portal.example.com/app", vm.normalizeUrl("portal.example.com/app/login/"))
    assertEquals("https://portal.example.com/app", vm.normalizeUrl("https://portal.example.com/app/?x=1"))
  }

  @Test
  fun timeOutOfSyncBeyondFiveMinutes() {
    val vm = AuthenticationViewModel()
    val now = System.currentTimeMillis()
    // Four minutes either way is within range, six either way is not, and a missing server time
    // counts as out of sync.
    assertFalse(vm.isTimeOutOfSync(Date(now + 4 * 60_000)))
    assertFalse(vm.isTimeOutOfSync(Date(now - 4 * 60_000)))
    assertTrue(vm.isTimeOutOfSync(Date(now + 6 * 60_000)))
    assertTrue(vm.isTimeOutOfSync(Date(now - 6 * 60_000)))
    assertTrue(vm.isTimeOutOfSync(null))
  }

  @Test
  fun serverCheckAcceptsNewerApiAndKeepsCompatibleSetupWhenServerIsDown() {
    launch()
    val vm = AuthenticationViewModel()
    // Version 2 differs from the 1 stored at setup yet still validates, and is then kept in the
    // start parameters.
    server.update { it.addProperty("apiVersion", 2) }
    assertEquals(VALID to null, answer { vm.validateSetupUrl(rawUrl, it) })
    assertEquals(2, vm.startParam.serverApiVersion)
    // With the server unreachable, a setup whose stored version fits still validates; without a
    // stored version the same outage is reported as not responding.
    vm.startParam.url = deadUrl()
    assertEquals(VALID to null, answer { vm.validateSetup(it) })
    vm.startParam.serverApiVersion = null
    assertEquals(NOT_RESPONDING to string(R.string.server_not_responding), answer { vm.validateSetup(it) })
  }

  @Test
  fun offlineSetupNeedsInternetAndStoredVersionMustMatch() {
    launch()
    val vm = AuthenticationViewModel()
    // Offline, a new setup is refused outright.
    offline(true)
    assertEquals(NOT_SETUP to string(R.string.setup_failed_internet_required), answer { vm.validateSetupUrl(rawUrl, it) })
    vm.startParam.url = server.url()
    vm.startParam.serverApiVersion = null
    // Offline checks rest on the stored version alone: none cannot be checked, 2 against 1 needs
    // the internet, and 1 passes.
    assertEquals(INVALID_API_VERSION to string(R.string.cannot_detect_api_version), answer { vm.validateSetup(it) })
    vm.startParam.serverApiVersion = 2
    assertEquals(INVALID_API_VERSION to string(R.string.invalid_api_version_internet_required, 2, 1), answer { vm.validateSetup(it) })
    vm.startParam.serverApiVersion = 1
    assertEquals(VALID to null, answer { vm.validateSetup(it) })
    // None of the offline checks reached the server.
    assertTrue(server.requests().isEmpty())
  }
}
