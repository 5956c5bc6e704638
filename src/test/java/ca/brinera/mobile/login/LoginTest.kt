/*
 * Exercises the login flow end to end against CompanyServer, one test per job, then checks the
 * rules beneath it by calling AuthenticationViewModel and RemoteAuthService directly. The screen
 * tests use AppHarness's setUp and logIn, and judge results by the foreground activity, the shown
 * text and the requests the server records as method-and-path strings. The direct tests have no
 * screen to settle, so idleUntil pumps the main looper until a callback has stored its result.
 * restart mimics a new process, so only what the app persisted carries over.
 */
package ca.brinera.mobile.login

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import ca.brinera.mobile.App
import ca.brinera.mobile.AppHarness
import ca.brinera.mobile.Launcher
import ca.brinera.mobile.R
import ca.brinera.mobile.di.component.DaggerAppComponent
import ca.brinera.mobile.di.module.AppModule
import ca.brinera.mobile.feature.login.LoginActivity
import ca.brinera.mobile.feature.login.model.AuthAction
import ca.brinera.mobile.feature.setup.SetupActivity
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.MainActivity
import ca.brinera.mobile.feature.shared.RemoteAuthService
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.feature.shared.model.AuthenticationState.*
import ca.brinera.mobile.feature.shared.model.OAuthToken
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ResultStatusCode
import ca.brinera.mobile.feature.shared.model.SecurePreferencesKeys
import ca.brinera.mobile.util.ActivityUtils
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import java.io.File
import java.time.Duration
import java.util.Date
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppHarness() {
  private val app get() = RuntimeEnvironment.getApplication()

  /**
   * This walks every view in the window, hidden ones included, unlike find, so it sees text in any
   * view, shown or not.
   */
  private fun shows(text: String) = views(top.window.decorView).any { it is TextView && it.text?.toString() == text }

  /**
   * The cast to T throws if a view with this id has another type; the list keeps views order,
   * depth first.
   */
  private inline fun <reified T : View> all(id: Int) = views(top.window.decorView).filter { it.id == id }.map { it as T }.toList()

  /**
   * Null when the layout is not shown or has no error set, so a missing error fails the equality
   * checks below.
   */
  private fun error(id: Int) = find<TextInputLayout>(id)?.error?.toString()


  /** A new process: the open screens go, the app's singletons and its static token stream start afresh. */
  private fun restart() {
    Launcher.closeAll()
    // Setting LiveData's version back to -1, its initial value, makes the token stream look never
    // set, so observers in the next launch are not handed the last test's value.
    LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }
      .setInt(RemoteAuthService.authStateLiveData, -1)
    // A new component means new singletons, so the next launch sees only what the app stored.
    App.component = DaggerAppComponent.builder().appModule(AppModule(app)).build()
    launch()
  }

  /** For the tests that call the classes directly, with no screen open. */
  private fun idleUntil(done: () -> Boolean) {
    // Same pacing as waitUntil, but without Launcher.settle, which needs an open activity.
    val end = System.currentTimeMillis() + 15000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idle()
    }
  }

  private fun logInAsJsmith() {
    setUp()
    logIn("jsmith", "Winter#2024")
    // Reaching MainActivity means every login step this user has finished, company and security
    // steps included.
    waitUntil { top is MainActivity }
  }

  // Job 1
  @Test
  fun logInChecksFieldsPasswordAndNetwork() {
    setUp()
    // With both fields empty, the click only sets an error on each field; then come a wrong
    // password, the right one offline, and the right one online.
    click(R.id.login_button)
    assertEquals(string(R.string.enter_your_name_hint), error(R.id.username_text_input_layout))
    assertEquals(string(R.string.enter_pass), error(R.id.password_text_input_layout))
    logIn("jsmith", "Summer#2024")
    waitUntil { shows(string(R.string.invalid_credentials)) }
    // offline changes only what ConnectivityManager reports; the server keeps running.
    offline(true)
    logIn("jsmith", "Winter#2024")
    waitUntil { shows(string(R.string.login_failed_internet_required)) }
    offline(false)
    logIn("jsmith", "Winter#2024")
    waitUntil { top is MainActivity }
  }

  // Job 2: several companies
  @Test
  fun companyScreenPreselectsLastCompanyAndLogsInWithTheChosenOne() {
    setUp()
    logIn("mtremblay", "Harbour#77")
    waitUntil { find<Spinner>(R.id.companies_spinner) != null }
    val spinner = find<Spinner>(R.id.companies_spinner)!!
    // Before any choice the spinner shows this user's last company, not entry 0, so choosing entry
    // 0 is a real change the server must record.
    assertEquals("Demo Freight Company", spinner.selectedItem)
    spinner.setSelection(0)
    click(R.id.company_login_button)
    waitUntil { top is MainActivity }
    // The server stores the chosen company's id as the user's LastCompany, read back here as
    // "100".
    assertEquals("100", server.data().getAsJsonObject("users").getAsJsonObject("mtremblay")["LastCompany"].asString)
  }

  // Job 2: no company
  @Test
  fun noCompanyShowsMessageAndLogsOut() {
    val login = setUp()
    val shown = mutableListOf<String>()
    // The message may be gone again by the time waitUntil checks, so the text of every view added
    // to the content view is recorded as it appears.
    login.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
      override fun onChildViewAdded(parent: View, child: View) {
        shown += views(child).filterIsInstance<TextView>().map { it.text.toString() }
      }
      override fun onChildViewRemoved(parent: View, child: View) = Unit
    })
    // An empty Companies object leaves this user no company to choose.
    server.update { it.getAsJsonObject("users").getAsJsonObject("jsmith").add("Companies", JsonObject()) }
    logIn("jsmith", "Winter#2024")
    // top !== login shows that a new LoginActivity replaced the first one, and the recorded logout
    // request shows the session also ended on the server.
    waitUntil { top is LoginActivity && top !== login && server.requests().contains("POST /api/logout") }
    assertTrue(shown.contains(string(R.string.no_company_found)))
  }

  // Job 3
  @Test
  fun pinScreenRequiresPinRefusesWrongOneAndGoesOnWithTheRightOne() {
    setUp()
    logIn("kchen", "Secure#Pin9")
    // An empty PIN fails locally with a field error and nothing is sent.
    click(R.id.validate_pin_button)
    assertEquals(string(R.string.valid_pin_required), error(R.id.pin_text_input_layout))
    // An eleven-digit PIN gets the same field error as an empty one.
    type(R.id.pin_textinput_edittext, "99999999999")
    click(R.id.validate_pin_button)
    assertEquals(string(R.string.valid_pin_required), error(R.id.pin_text_input_layout))
    // Six digits pass the local check, but the server refuses this PIN and the screen shows
    // generic_error; only the next one gets through.
    type(R.id.pin_textinput_edittext, "111111")
    click(R.id.validate_pin_button)
    waitUntil { shows(string(R.string.generic_error)) }
    type(R.id.pin_textinput_edittext, "482913")
    click(R.id.validate_pin_button)
    waitUntil { top is MainActivity }
  }

  // Job 4
  @Test
  fun securityQuestionsAreListedRequiredAndPosted() {
    setUp()
    // Without an AuthenticatorPin, the same user is asked security questions instead of a PIN.
    server.update { it.getAsJsonObject("users").getAsJsonObject("kchen").remove("AuthenticatorPin") }
    logIn("kchen", "Secure#Pin9")
    waitUntil { shows("What was the name of your first pet?") && shows("In what city were you born?") }
    click(R.id.submit_answer_button)
    // Waits until both answer fields carry the required error, in the order the questions are
    // shown.
    waitUntil {
      all<TextInputLayout>(R.id.security_answer_text_input_layout).map { it.error?.toString() } ==
        listOf(string(R.string.security_answer_required), string(R.string.security_answer_required))
    }
    // zip pairs the answers with the fields in views order, which is the order the questions are
    // shown.
    all<TextView>(R.id.security_answer_text_view).zip(listOf("Biscuit", "Lakeview")).forEach { (v, a) -> v.text = a }
    click(R.id.submit_answer_button)
    waitUntil { top is MainActivity }
    assertTrue(server.requests().contains("POST /api/authentication"))
  }

  // Job 5
  @Test
  fun logoIsLoadedFromTheServerSavedAndShownOnTheCompanyScreen() {
    setUp()
    val file = File(app.getDir("images", 0), "logo.png")
    // The image loader hands its results over in batches after 200 ms of the (paused) clock.
    val later = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
    // Both must hold: a drawable on the login screen's logo and a non-empty saved file in the
    // app's images directory.
    waitUntil { later(); find<ImageView>(R.id.logo_imageview1)?.drawable != null && file.length() > 0 }
    assertTrue(server.requests().contains("GET /content/images/apps/android/logo.png"))
    logIn("mtremblay", "Harbour#77")
    // The company screen has its own logo view, logo_imageview, which must also get a drawable.
    waitUntil { later(); find<ImageView>(R.id.logo_imageview)?.drawable != null }
  }

  // Job 6
  @Test
  fun registerAndResetButtonsFollowTheSettingsAndOpenTheBrowser() {
    // Registration is turned off before setUp, so the login screen is built without the register
    // button.
    server.update { it.getAsJsonObject("globalSettings").addProperty("RegistrationEnabled", false) }
    setUp()
    click(R.id.reset_password_button)
    assertNull(find<View>(R.id.register_button))
    // Launcher.external holds the intents sent outside the app, and single() also fails unless
    // exactly one was sent.
    assertEquals("${server.url()}/login/resetpassword?lang=0", Launcher.external.single().dataString)
  }

  // Job 7
  @Test
  fun helpMenuOpensSupportOrResetsTheApp() {
    setUp()
    // Item 0 of the help dialog opens the support screen, and Back returns to login.
    clickMenu(R.string.support_button)
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
    waitUntil { find<View>(R.id.employee_manager_info_text_view) != null }
    top.onBackPressed()
    waitUntil { find<View>(R.id.login_button) != null }
    // Item 1 resets the app back to setup.
    clickMenu(R.string.support_button)
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
    waitUntil { top is SetupActivity }
    // Setup still opens after a restart, which shows the reset was stored, not only shown on
    // screen.
    restart()
    waitUntil { top is SetupActivity }
  }

  // Job 8
  @Test
  fun sessionSurvivesRestartAndExpiredAccessTokenIsRefreshed() {
    logInAsJsmith()
    server.expireAccessTokens()
    // Only requests after this point are checked, so the login's own token calls do not count.
    val before = server.requests().size
    restart()
    waitUntil { top is MainActivity }
    assertTrue(server.requests().drop(before).contains("POST /api/token"))
  }

  // Job 9
  @Test
  fun logoutOfflineQueuesTokenThatTheNextStartSends() {
    logInAsJsmith()
    // ActivityUtils.logout takes the same path through StartupActivity as a user's logout.
    offline(true)
    ActivityUtils.logout(top)
    waitUntil { top is LoginActivity }
    // No logout reached the server while offline; the token stays queued until the next start,
    // made online.
    assertFalse(server.requests().contains("POST /api/logout"))
    offline(false)
    restart()
    waitUntil { server.requests().contains("POST /api/logout") }
  }

  // Job 9: the failed answer
  @Test
  fun logoutQueuesTokenWhenTheAnswerFails() {
    logInAsJsmith()
    // The refresh token is read before logging out, so it can be compared with what ends up in the
    // queue.
    val token = auth.startParam.authToken!!.refreshToken
    // With the server stopped, the logout request is sent and fails, unlike the offline case,
    // where it is held back.
    server.stop()
    ActivityUtils.logout(top)
    // The queue is kept as a string array in secure preferences and reads as null when nothing is
    // queued.
    val queue = { auth.securePreferences.get(SecurePreferencesKeys.LOGOUT_QUEUE.value, Array<String>::class.java, null as Array<String>?)?.toList() }
    waitUntil { top is LoginActivity && queue() == listOf(token) }
  }

  // Job 10
  @Test
  fun backOnLaterLoginScreensLogsOutAndOnTheLoginScreenLeavesTheApp() {
    setUp()
    logIn("kchen", "Secure#Pin9")
    waitUntil { find<View>(R.id.validate_pin_button) != null }
    // Back on the PIN screen ends the half-done session on the server and returns to login.
    top.onBackPressed()
    waitUntil { find<View>(R.id.login_button) != null && server.requests().contains("POST /api/logout") }
    // Back on the login screen finishes StartupActivity, which leaves the app.
    top.onBackPressed()
    waitUntil { top is StartupActivity && top.isFinishing }
  }

  // Rules underneath: getAuthenticationState's checks of the token, in order
  @Test
  fun tokenChecksComeInOrder() {
    // Each case sets one token and reads the state that getAuthenticationState reports for it; the
    // cases pass only if the checks run in this order.
    val vm = AuthenticationViewModel()
    val later = Date(System.currentTimeMillis() + 3_600_000)
    fun state(t: OAuthToken?): Pair<AuthenticationState, String?> {
      vm.startParam.authToken = t
      var r: Pair<AuthenticationState, String?>? = null
      // r must be set during the call, with no looper run, so these token-only cases have to
      // answer at once or r!! throws.
      vm.getAuthenticationState { s, m -> r = s to m }
      return r!!
    }
    fun token(refresh: String? = "r", error: String? = null, desc: String? = null, expires: Date? = later, company: String? = "100") =
      OAuthToken().apply {
        accessToken = "a"; refreshToken = refresh; this.error = error; errorDescription = desc; this.expires = expires; this.company = company
      }
    // No token at all, or no refresh token even with an error, gives UNAUTHORIZED; so does
    // INVALID_GRANT, whose description is not passed on.
    assertEquals(UNAUTHORIZED to null, state(null))
    assertEquals(UNAUTHORIZED to null, state(token(refresh = null, error = "server_error")))
    assertEquals(UNAUTHORIZED to null, state(token(error = "INVALID_GRANT", desc = "Revoked")))
    // access_denied gives ERROR with the server's description even when expires is null; a blank
    // description falls back to login_error.
    assertEquals(ERROR to "Locked", state(token(error = "access_denied", desc = "Locked", expires = null)))
    assertEquals(ERROR to string(R.string.login_error), state(token(error = "access_denied", desc = " ")))
    // An expired token gives INVALID_ACCESS_TOKEN even without a company; a complete, unexpired
    // token is AUTHENTICATED.
    assertEquals(INVALID_ACCESS_TOKEN to null, state(token(expires = Date(), company = null)))
    assertEquals(AUTHENTICATED to null, state(token()))
  }

  // Rules underneath: getAuthenticationState's order of the server's steps
  @Test
  fun authenticationStepsComeInOrder() {
    // Each next() changes this user's server data and asks again, so the sequence of states shows
    // which server flag takes priority.
    val vm = AuthenticationViewModel().apply { startParam.url = server.url(); startParam.deviceId = "device-1" }
    val kchen = server.data().getAsJsonObject("users").getAsJsonObject("kchen")
    var state: AuthenticationState? = null
    fun next(change: (JsonObject) -> Unit): AuthenticationState {
      server.update { change(kchen) }
      state = null
      vm.getAuthenticationState { s, _ -> state = s }
      idleUntil { state != null }
      return state!!
    }
    vm.login("kchen", "Secure#Pin9") { s, _ -> state = s }
    idleUntil { state != null }
    assertEquals(AUTHENTICATOR, state)
    // SetupAuthenticator comes before SetupSecurityQuestion, which comes before an existing PIN,
    // which comes before the security questions.
    assertEquals(SETUP_AUTHENTICATOR, next { it.addProperty("SetupAuthenticator", true); it.addProperty("SetupSecurityQuestion", true) })
    assertEquals(SETUP_SECURITY_QUESTIONS, next { it.remove("SetupAuthenticator") })
    assertEquals(AUTHENTICATOR, next { it.remove("SetupSecurityQuestion") })
    assertEquals(SECURITY_QUESTIONS, next { it.remove("AuthenticatorPin") })
    // The answer slots take their question ids, 3 and 7, from the server data, in order.
    assertEquals(listOf(3, 7), vm.securityAnswers.map { it.questionId })
    assertEquals(AUTHENTICATED, next { it.remove("SecurityQuestions") })
    // Once AUTHENTICATED, the token carries the company id.
    assertEquals("100", vm.startParam.authToken!!.company)
  }

  // Rules underneath: executeWithAuth refreshes once and retries; invalid_grant drops the token
  @Test
  fun executeWithAuthRefreshesAndRetriesOrDropsARevokedToken() {
    val param = ProgramParameter().apply { url = server.url(); deviceId = "device-1" }
    val service = RemoteAuthService(app, param)
    fun <T> call(request: ((Result<T>) -> Unit) -> Unit): Result<T> {
      var r: Result<T>? = null
      request { r = it }
      idleUntil { r != null }
      return r!!
    }
    param.authToken = call<OAuthToken> { service.login("jsmith", "Winter#2024", it) }.value
    val first = param.authToken!!.accessToken
    server.expireAccessTokens()
    val before = server.requests().size
    // On an expired token the call fails once, refreshes through POST /api/token and retries:
    // exactly the three requests checked below.
    assertEquals(ResultStatusCode.SUCCESS, call<AuthAction> { service.fetchAuthAction(it) }.status)
    assertEquals(listOf("GET /api/authentication", "POST /api/token", "GET /api/authentication"), server.requests().drop(before))
    assertNotEquals(first, param.authToken!!.accessToken)

    // Two requests on an expired token, one after the other on the main thread: the second refresh
    // waits for the first without blocking the thread that the first's answer comes back on.
    param.authToken!!.expires = Date()
    // If the second refresh blocked the main thread, nothing would end it; the watchdog interrupts
    // the main thread after 15 s so the test fails instead of hanging, and is itself interrupted
    // once both calls are issued.
    val main = Thread.currentThread()
    val watchdog = thread { try { Thread.sleep(15000); main.interrupt() } catch (e: InterruptedException) {} }
    val statuses = mutableListOf<ResultStatusCode>()
    repeat(2) { service.fetchAuthAction { statuses += it.status } }
    watchdog.interrupt()
    idleUntil { statuses.size == 2 }
    assertEquals(listOf(ResultStatusCode.SUCCESS, ResultStatusCode.SUCCESS), statuses)

    // A refresh token the server does not know makes the refresh fail; the call then reports
    // UNAUTHORIZED and the token is removed from param.
    param.authToken = OAuthToken().apply { accessToken = "stale"; refreshToken = "revoked"; expires = Date(System.currentTimeMillis() + 3_600_000) }
    assertEquals(ResultStatusCode.UNAUTHORIZED, call<AuthAction> { service.fetchAuthAction(it) }.status)
    assertNull(param.authToken)
  }

  // Rules underneath: processLogoutQueue keeps only the tokens the server did not confirm
  @Test
  fun logoutQueueKeepsOnlyUnconfirmedTokens() {
    val vm = AuthenticationViewModel().apply {
      startParam.url = server.url(); startParam.serverApiVersion = 1; startParam.deviceId = "device-1"
    }
    val key = SecurePreferencesKeys.LOGOUT_QUEUE.value
    // Two queued tokens: one the server confirms and one blank one; after initialize only the
    // blank one stays.
    vm.securePreferences.put(key, Array<String>::class.java, arrayOf("confirmed", " "))
    vm.initialize()
    idleUntil { vm.securePreferences.get(key, Array<String>::class.java, null as Array<String>?)?.toList() == listOf(" ") }
    // Both tokens were posted, but only the confirmed one left the queue.
    assertEquals(2, server.requests().count { it == "POST /api/logout" })
  }
}
