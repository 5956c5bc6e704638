/*
 * Hosts the setup flow. On a fresh start it builds a navigation host for the setup graph and makes
 * it the primary navigation fragment, so the setup screens navigate inside it. Back and Up are
 * routed by the screen that is currently shown. The completed screen ends the activity through the
 * continue callback that this activity implements.
 */
package ca.brinera.mobile.feature.setup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity

class SetupActivity: AppCompatActivity(), SetupCompletedFragment.ContinueListener {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.style.AppTheme_Setup)
    setContentView(R.layout.activity_setup)

    val authViewModel = ViewModelProviders.of(StartupActivity.instance).get(
      AuthenticationViewModel::class.java
    )

    // Only on a fresh start: after recreation the fragment manager restores the host itself, and
    // adding another would put a second host in the same container.
    if (savedInstanceState == null) {
      val navHostFragment = NavHostFragment.create(R.navigation.setup_graph)
      supportFragmentManager.beginTransaction()
        .add(R.id.nav_host_fragment, navHostFragment)
        .setPrimaryNavigationFragment(navHostFragment)
        .commit()
    }
  }

  override fun onBackPressed() {
    val host: Fragment? = supportFragmentManager
      .findFragmentById(R.id.nav_host_fragment)

    // Despite the plural name, this is the single screen the inner host currently shows, or null
    // if no host is found.
    val fragments = host?.childFragmentManager?.primaryNavigationFragment

    // On the first screen Back leaves setup, flagging the startup activity before finishing. On
    // the completed screen it only finishes. Elsewhere the default pops the back stack.
    if (fragments is SetupGetStartedFragment) {
      StartupActivity.instance.setBackPressed(true)
      finish()
    } else if (fragments is SetupCompletedFragment) {
      finish()
    } else {
      super.onBackPressed()
    }
  }

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return super.onSupportNavigateUp()
  }

  override fun onContinue() {
    finish()
  }
}
