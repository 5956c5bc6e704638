/*
 * Checks that the first launch of a fresh install opens SetupActivity with its Get Started button
 * shown, which is the first step AppHarness.setUp depends on.
 */
package ca.brinera.mobile

import android.view.View
import ca.brinera.mobile.feature.setup.SetupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class StartTest : AppHarness() {
  @Test
  fun freshInstallShowsGetStarted() {
    val first = launch()
    assertEquals(SetupActivity::class.java, first.javaClass)
    assertNotNull(find<View>(R.id.link_button))
  }
}
