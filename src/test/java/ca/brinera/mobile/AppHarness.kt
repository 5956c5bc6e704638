/*
 * A base class that each Robolectric test extends. Before every test it starts a CompanyServer on
 * a free port with data from stubs/company-data.json. After every test it stops the server and
 * resets the process-wide state the app leaves behind. In between, tests launch the app through
 * Launcher and act through helpers that resolve against top, the settled foreground activity.
 * click, type and clickMenu all wait through waitUntil before acting, so a test reads as a series
 * of user steps while background work finishes.
 */
package ca.brinera.mobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.store.DefaultDatabase
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.CompanyServer
import java.nio.file.Path

/**
 * Base of the job tests: the company server stand-in on a free port, and the app started through [Launcher] as
 * Android would start it, driven through its own screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
  lateinit var server: CompanyServer

  /** The server URL in the code's raw-URL form, as a user gives it to setup. */
  val rawUrl: String get() = "[${server.url()}]"

  /** Lets a test change the server's data before it starts. */
  open fun data(data: JsonObject) = Unit

  @Before
  fun startServer() {
    // data runs on the parsed JSON before the server is built, so a subclass override changes even
    // the first answer; tests that change data later use server.update instead.
    server = CompanyServer(CompanyServer.loadData(Path.of("stubs/company-data.json")).also { data(it) })
    // Port 0 asks the system for any free port; server.url() then reports the chosen one, which is
    // why rawUrl is read from the server rather than fixed.
    server.start(0)
  }

  @After
  fun stopServer() {
    server.stop()
    // A new install each test: the activities end (their observers of the app's static event streams would take the
    // next test's events), and the static database instance closes.
    Launcher.closeAll()
    // The database is closed only after the activities have ended, so no open screen still uses
    // it.
    DefaultDatabase.close()
    // Nor a snackbar: the process-wide manager would otherwise hold this test's last one as shown.
    Class.forName("com.google.android.material.snackbar.SnackbarManager").let { type ->
      val manager = type.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
      // Both the showing and the queued snackbar are cleared, through reflection because the
      // manager and its fields are not public.
      for (name in listOf("currentSnackbar", "nextSnackbar")) type.getDeclaredField(name).apply { isAccessible = true }.set(manager, null)
    }
  }

  fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity =
    Launcher.launch(intent)

  /**
   * Every read of top settles the main looper through Launcher first, so it reflects any activity
   * started by the previous step.
   */
  val top: Activity get() = Launcher.settle()

  /** The app's authentication state, shared by its screens through StartupActivity. */
  val auth: AuthenticationViewModel get() =
    ViewModelProviders.of(StartupActivity.instance).get(AuthenticationViewModel::class.java)

  /** Runs the main looper until [done] holds, while the app's network and database work runs on its threads. */
  fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
      Launcher.settle()
      if (done()) return
      // The failure message names the foreground activity, which usually shows where the flow
      // stopped.
      check(System.currentTimeMillis() < end) { "timed out waiting; top is ${top.javaClass.simpleName}" }
      // Sleeping gives the app's worker threads time to run, and idling the paused main looper
      // then runs whatever they posted back, such as network callbacks.
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idle()
    }
  }

  /**
   * Only shown views count: a view that is hidden, or sits inside a hidden parent, gives null, so
   * waiting on find waits for it to appear on screen.
   */
  fun <T : View> find(id: Int): T? = top.findViewById<T>(id)?.takeIf { it.isShown }

  fun click(id: Int) {
    // Waiting for enabled as well as shown keeps a click from landing on a button the screen has
    // disabled during a request.
    waitUntil { find<View>(id)?.isEnabled == true }
    find<View>(id)!!.performClick()
    // Settling after the click lets any activity the click started become top before the next
    // step.
    Launcher.settle()
  }

  fun type(id: Int, text: String) {
    // Setting the text directly fires the field's text watchers as typing would, but it sends no
    // key events.
    waitUntil { find<TextView>(id) != null }
    find<TextView>(id)!!.text = text
  }

  /** Every view under [root], depth first. */
  fun views(root: View = top.window.decorView): Sequence<View> = sequence {
    yield(root)
    // Recursion yields a parent before its children and keeps child order, so fields come out in
    // hierarchy order; LoginTest's all() relies on this to pair answers with questions.
    if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
  }

  /** Taps the toolbar's menu item titled [title], as a user does. */
  fun clickMenu(title: Int) {
    // Both lookups are lambdas, so every retry reads the current toolbar and menu, and a menu
    // rebuilt during the wait is still found.
    val menu = { top.findViewById<Toolbar>(R.id.toolbar).menu as MenuBuilder }
    // The match is against the resolved string of title, and only an enabled item counts.
    val item = { menu().visibleItems.firstOrNull { it.title == string(title) && it.isEnabled } }
    waitUntil { item() != null }
    // performItemAction goes through the menu's normal dispatch, so the activity handles the item
    // as it would a tap.
    menu().performItemAction(item(), 0)
    Launcher.settle()
  }

  /** Takes the device's network away, or gives it back. */
  fun offline(off: Boolean) =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
      .setDefaultNetworkActive(!off)

  fun text(id: Int): String? = find<TextView>(id)?.text?.toString()

  fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

  /** A fresh install set up against the stand-in through setup's screens; ends on the login screen. */
  fun setUp(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
    // Setup runs in this order: Get Started, the server URL, verify, then continue. Each click
    // waits for its button, so slow verification only makes the wait longer.
    launch(intent)
    click(R.id.link_button)
    type(R.id.enter_url_appcompat_edit_text, rawUrl)
    click(R.id.verify_button)
    click(R.id.continue_to_login_button)
    // The login button is awaited rather than the activity class, so the screen is ready for logIn
    // when setUp returns.
    waitUntil { find<View>(R.id.login_button) != null }
    return top
  }

  /** Logs in through the login screen. */
  fun logIn(user: String, password: String) {
    // logIn does not wait for the outcome; callers wait for the screen or message they expect.
    type(R.id.user_name_edit_text, user)
    type(R.id.password_edit_text, password)
    click(R.id.login_button)
  }
}
