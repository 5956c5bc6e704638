/*
 * Tests the pay statements screen end to end against the stub server. It covers the first page and
 * its cache, paging on scroll, pull to refresh with cancelled runs, the details and PDF, the
 * company mode that opens PDFs straight from the list, and offline or expired sessions. It then
 * checks the run-merge and number-formatting helpers directly. Each job logs in through
 * logInToMain, which sets the default time zone that restoreZone puts back after each test.
 * openStatements then stores the drawer entry's id in menuId, and viewModel looks up the model by
 * that id, so viewModel must only be read after openStatements. Snackbars are short-lived, so the
 * helpers advance the main looper in small steps while waiting.
 */
package ca.brinera.mobile.paystatements

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ca.brinera.mobile.AppHarness
import ca.brinera.mobile.Launcher
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.login.LoginActivity
import ca.brinera.mobile.feature.paystatements.PayStatementHelper
import ca.brinera.mobile.feature.paystatements.PayStatementsViewModel
import ca.brinera.mobile.feature.paystatements.model.PayStatement
import ca.brinera.mobile.feature.shared.MainActivity
import ca.brinera.mobile.util.maskNumber
import ca.brinera.mobile.util.roundUpToString
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stub.CompanyServer
import java.time.Duration
import java.util.TimeZone

class PayStatementsTest : AppHarness() {
  /**
   * Null until the list page is shown; it is looked up each time because navigation replaces the
   * views.
   */
  private val list get() = find<RecyclerView>(R.id.pay_statements_recycler_view)
  private val main get() = top as MainActivity
  /**
   * The model is keyed by the menu id as a string, so this is the page's own instance only once
   * openStatements has set menuId.
   */
  private val viewModel get() = ViewModelProviders.of(main).get(menuId.toString(), PayStatementsViewModel::class.java)
  /**
   * Run numbers in the order shown; this throws if nothing has loaded yet.
   */
  private val runs get() = viewModel.statements.value!!.map { it.runNumber }
  private var menuId = 0

  /**
   * Captured at construction, so restoreZone can undo the zone set in logInToMain.
   */
  private val zone = TimeZone.getDefault()

  @After
  fun restoreZone() = TimeZone.setDefault(zone)

  /**
   * Collects the text of every snackbar currently in the window's view tree.
   */
  private fun snackbars() = views(top.window.decorView)
    .filter { it.id == com.google.android.material.R.id.snackbar_text }.map { (it as TextView).text.toString() }.toList()

  /**
   * Reads the header and four values of the i-th laid-out child, which is the i-th row only while
   * the list is scrolled to the top.
   */
  private fun row(i: Int) = list!!.getChildAt(i).let { r ->
    listOf(R.id.header_text_view, R.id.value1_text_view, R.id.value2_text_view, R.id.value3_text_view, R.id.value4_text_view)
      .map { r.findViewById<TextView>(it).text.toString() }
  }

  /**
   * Advancing the main looper by 20 ms lets one frame's posted work and animations run.
   */
  private fun settleFrames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

  /** Logs in (the first company offered) and opens the main screen. */
  private fun logInToMain(user: String = "jsmith", password: String = "Winter#2024") {
    // Pay ending dates are wall dates: shown as on a device in the company's zone.
    TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"))
    setUp()
    logIn(user, password)
    // A user of several companies sees a company spinner first; its login button then signs in
    // with the first company.
    waitUntil { top is MainActivity || find<Spinner>(R.id.companies_spinner) != null }
    if (top !is MainActivity) click(R.id.company_login_button)
    waitUntil { top is MainActivity }
  }

  /** Chooses the drawer's pay statements entry. */
  private fun openStatements() {
    val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
    // The entry may carry either title; single fails if none or both are present.
    menuId = (0 until menu.size()).map { menu.getItem(it) }.single { it.title in listOf("Pay statements", "My pay") }.itemId
    menu.performIdentifierAction(menuId, 0)
    Launcher.settle()
  }

  private fun openHome() = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
    .findViewById<View>(R.id.nav_home_button).performClick()

  /** Waits for the snackbar with [text], looking at each frame: a snackbar shows for a limited time. */
  private fun snackbar(text: String) = waitUntil { settleFrames(); text in snackbars() }

  /**
   * Waits until the adapter holds exactly count items and at least one row is laid out, so row(0)
   * can be read.
   */
  private fun waitForRows(count: Int) = waitUntil { settleFrames(); list?.adapter?.itemCount == count && list!!.childCount > 0 }

  /**
   * Drags the list down far enough to start refreshing. The spinner's settle animation, which then calls the
   * refresh listener, runs on drawn frames that Robolectric doesn't draw: the listener is called as it would.
   */
  private fun pullToRefresh() {
    val swipe = find<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
    // All events share the down time t, as the events of one gesture must.
    val t = SystemClock.uptimeMillis()
    fun touch(action: Int, y: Float) =
      swipe.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, swipe.width / 2f, y, 0))
    touch(MotionEvent.ACTION_DOWN, 10f)
    // Moves in 30-pixel steps up to 1500, well past the distance that starts a refresh.
    for (y in 30..1500 step 30) touch(MotionEvent.ACTION_MOVE, y.toFloat())
    touch(MotionEvent.ACTION_UP, 1500f)
    // isRefreshing shows that the drag passed the trigger point before the listener is called by
    // hand.
    assertTrue(swipe.isRefreshing)
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
  }

  private fun scrollToEnd() {
    // Scrolls half a screen at a time, settling a frame after each step so paging can add rows,
    // until the list can't move further down.
    while (list!!.canScrollVertically(1)) {
      list!!.scrollBy(0, list!!.height / 2)
      settleFrames()
    }
  }

  private fun statements(data: JsonObject) =
    data.getAsJsonObject("employees").getAsJsonObject("100").getAsJsonObject("1001").getAsJsonArray("PayStatements")

  /** The server pays jsmith's run 227. */
  private fun newRun() = server.update { data ->
    statements(data).add(statements(data).last().deepCopy().asJsonObject.apply {
      addProperty("RunNumber", 227); addProperty("PayEndingDate", "2025-11-21"); addProperty("ChequeDate", "2025-11-26")
    })
  }

  // Job 1
  @Test
  fun listShowsNewestFirstAndIsCached() {
    logInToMain()
    openStatements()
    // A first visit fetches 20 statements and reports them all as new.
    snackbar("20 new pay statements loaded.")
    waitForRows(20)
    assertEquals(listOf("Period ending Nov 07, 2025", "$2,781.28", "$25.15", "$708.92", "$2,072.36"), row(0))
    assertEquals("$2,500.00", row(1)[1])
    // The first page asks for 20 from offset 0, newest first.
    assertTrue("GET /api/PayStatements?empno=1001&take=20&skip=0&desc=true" in server.requests())
    // The next start of the app shows the cached list and only asks for runs after the newest held.
    val asked = server.requests().size
    launch()
    waitUntil { top is MainActivity }
    openStatements()
    snackbar("No new pay statements.")
    waitForRows(20)
    // After the relaunch, the only statements request asks for runs after 226, the newest held,
    // instead of a fresh first page.
    assertEquals(listOf("GET /api/PayStatements?empno=1001&run=226&desc=true"),
      server.requests().drop(asked).filter { it.startsWith("GET /api/PayStatements?") })
  }

  // Job 2
  @Test
  fun scrollingToTheEndLoadsTheNextPageUntilAllAreLoaded() {
    logInToMain()
    openStatements()
    waitForRows(20)
    // A later visit refreshes from the newest run held; its short answer must not stop the paging.
    newRun()
    openHome()
    openStatements()
    snackbar("1 new pay statement loaded.")
    scrollToEnd()
    // Paging goes on from the oldest held run and gets the last 4: 20 held, plus 1 new, plus 4
    // makes 25 rows, the oldest being 201.
    snackbar("4 new pay statements loaded.")
    waitForRows(25)
    assertEquals(201, runs.last())
    scrollToEnd()
    // The second scroll to the end sends no further paged request once all runs are loaded.
    assertEquals(2, server.requests().count { it.contains("take=20") })
  }

  // Job 3
  @Test
  fun pullToRefreshAddsNewRunsAndDropsCancelledOnes() {
    logInToMain()
    openStatements()
    waitForRows(20)
    newRun()
    // Marks run 220, already held, as cancelled on the server.
    server.update { data -> statements(data).map { it.asJsonObject }.single { it["RunNumber"].asInt == 220 }.addProperty("Cancelled", true) }
    pullToRefresh()
    snackbar("1 new pay statement loaded.")
    waitUntil { 220 !in runs }
    assertEquals(listOf(227, 226), runs.take(2))
    assertTrue("GET /api/PayStatements?empno=1001&run=226&desc=true" in server.requests())
    // Cancelled runs are asked for over the held range, from run 226 down to 205.
    assertTrue("GET /api/PayStatements/Cancelled?empno=1001&maxRun=226&minRun=205" in server.requests())
    settleFrames()
    // Lets the list redraw before row 0 is read.
    assertEquals("Period ending Nov 21, 2025", row(0)[0])
  }

  // Job 4
  @Test
  fun tappingARowShowsTheDetailsAndTheirPdfItem() {
    logInToMain()
    openStatements()
    waitForRows(20)
    // The first row is run 226, the newest held.
    list!!.getChildAt(0).performClick()
    waitUntil { settleFrames(); text(R.id.comp_name_text_view) != null }
    assertEquals("Demo Tooling Company", text(R.id.comp_name_text_view))
    assertEquals("100 Example Street", text(R.id.payroll_company_address1_text_view))
    assertEquals("Nov 07, 2025", text(R.id.pay_period_date_text_view))
    assertEquals("Plant 1 - Assembly", text(R.id.location_text_view))
    val deposit = find<RecyclerView>(R.id.deposits_list_view)!!.getChildAt(0)
    assertEquals("$2,072.36", deposit.findViewById<TextView>(R.id.value_text_view).text.toString())
    assertEquals(listOf("Group life insurance", "Dental plan"), find<RecyclerView>(R.id.benefits_list_view)!!.let { l ->
      (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.header_text_view).text.toString() } })
    // The details show four deduction rows.
    assertEquals(4, find<RecyclerView>(R.id.deductions_list_view)!!.childCount)
    assertTrue("GET /api/PayStatement?empno=1001&run=226" in server.requests())
    // Back returns to the list in the same main screen.
    val shown = top
    // Back must return to the list inside the same MainActivity instead of finishing it.
    shown.onBackPressed()
    waitForRows(20)
    assertSame(shown, top)
    list!!.getChildAt(0).performClick()
    waitUntil { settleFrames(); text(R.id.comp_name_text_view) != null }
    // DETAILS_PDF: the details' PDF item opens the statement's PDF.
    val menu = top.findViewById<Toolbar>(R.id.toolbar).menu as MenuBuilder
    // The PDF item is found by its title among the visible toolbar items and run as if tapped.
    menu.performItemAction(menu.visibleItems.single { it.title == "PDF" }, 0)
    waitUntil { settleFrames(); find<PDFView>(R.id.pdf_view) != null && viewModel.pdfData.value != null }
    // The PDF is requested for the same run, without a password.
    assertTrue("GET /api/PayStatement/pdf?password=false&run=226" in server.requests())
    // The list and the details under the PDF have no views, and observe nothing.
    assertFalse(viewModel.statements.hasObservers() || viewModel.details.hasObservers())
  }

  // Job 5
  @Test
  fun pdfModeOpensThePdfStraightFromTheList() {
    // This user's company opens the PDF straight from the list, so no details request is sent.
    logInToMain("mtremblay", "Harbour#77")
    openStatements()
    waitForRows(4)
    list!!.getChildAt(1).performClick()
    waitUntil { settleFrames(); find<PDFView>(R.id.pdf_view) != null && viewModel.pdfData.value != null }
    // The first four bytes are the PDF signature, showing that the file's data reached the view
    // model.
    assertEquals("%PDF", String(viewModel.pdfData.value!!, 0, 4))
    assertTrue("GET /api/PayStatement/pdf?password=false&run=5003" in server.requests())
    assertFalse(server.requests().any { it.startsWith("GET /api/PayStatement?") })
    // The viewer's native library can't load here: its error is logged, as the code leaves it.
    waitUntil { ShadowLog.getLogsForTag("PDFView").any { it.msg == "load pdf error" } }
  }

  // Job 6
  @Test
  fun offlineWithoutCacheTellsAndAnExpiredSessionLogsOut() {
    logInToMain()
    // With no cached list to fall back on, the first open fails and says why.
    offline(true)
    openStatements()
    snackbar("Pay statements cannot be loaded. An internet connection is required.")
    offline(false)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the message times out
    // The server forgets its sessions: the access token is refused, and so is the refresh token.
    val port = server.port()
    server.stop()
    server = CompanyServer(server.data()).also { it.start(port) }
    // The snackbar goes with the screen that logs out, so it is noted as it is added.
    val shown = mutableListOf<String>()
    main.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
      override fun onChildViewAdded(parent: View, child: View) {
        child.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.let { shown += it.text.toString() }
      }
      override fun onChildViewRemoved(parent: View, child: View) = Unit
    })
    openHome()
    openStatements()
    waitUntil { top is LoginActivity }
    // Exactly one snackbar, the session-expired one, was added before the logout.
    assertEquals(listOf("Your session has expired. Please log in again."), shown)
  }

  /**
   * A statement holding only a run number, which is all the merge helper reads.
   */
  private fun statement(run: Int) = PayStatement().apply { runNumber = run }

  /**
   * Calls updateSortedRuns and returns its callback's list as run numbers, with its count: runs
   * added plus held runs removed, as the cases below show.
   */
  private fun merge(new: List<Int>?, held: List<Int>, cancelled: Array<Int>?, descending: Boolean = true): Pair<List<Int?>, Int> {
    var merged: Pair<List<Int?>, Int>? = null
    PayStatementHelper.updateSortedRuns(new?.map(::statement), held.map(::statement), cancelled, descending) { l, n ->
      merged = l.map { it.runNumber } to n
    }
    return merged!!
  }

  @Test
  fun runsMergeInOrderAndCancelledRunsDrop() {
    // New runs 9 and 6 join held 8, 7 and 5 in descending order; cancelled run 4 is never added,
    // so the count is 2.
    assertEquals(listOf(9, 8, 7, 6, 5) to 2, merge(listOf(9, 6, 4), listOf(8, 7, 5), arrayOf(4)))
    // An ascending merge places 2 and 6 around the held 3 and 5.
    assertEquals(listOf(2, 3, 5, 6) to 2, merge(listOf(6, 2), listOf(3, 5), null, descending = false))
    // A held run that is cancelled is removed and counted once, even when it also comes in as new;
    // cancelled run 3 below isn't held and adds nothing to the count.
    assertEquals(listOf(8, 5) to 1, merge(listOf(7), listOf(8, 7, 5), arrayOf(7)))
    assertEquals(listOf(8, 5) to 1, merge(null, listOf(8, 7, 5), arrayOf(7, 3)))
    assertEquals(listOf(8, 7) to 0, merge(null, listOf(8, 7), null))
  }

  @Test
  fun amountsRoundUpAndGroupThousands() {
    // Rounds up, not to the nearest value: 1.291 gives 1.30 at two places, and null gives an empty
    // string.
    assertEquals("1.30", 1.291.roundUpToString(2))
    assertEquals("", (null as Double?).roundUpToString(2))
    // English puts $ first with comma grouping and the sign after the $; whole amounts get no
    // decimals.
    assertEquals("$-1,234,567.89", "-1234567.89".maskNumber(false))
    assertEquals("$1,234", "1234".maskNumber(false))
    assertEquals("$40", "40".maskNumber(false))
    // French groups with spaces, uses a decimal comma and puts $ last; 12345.6 keeps its single
    // decimal.
    assertEquals("1 234 $", "1234".maskNumber(true))
    assertEquals("12 345,6 $", "12345.6".maskNumber(true))
  }
}
