/*
 * Hosts the login navigation graph and logs the user out when they leave the flow. On a fresh
 * start it adds a NavHostFragment for login_graph, and FLAG_SECURE blocks screenshots.
 * onBackPressed and onResume check currentFragment to choose between normal navigation and
 * ActivityUtils.logout. justCreated lets the first resume after onCreate pass.
 */
package ca.brinera.mobile.feature.login

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.support.SupportFragment
import ca.brinera.mobile.util.ActivityUtils

class LoginActivity : AppCompatActivity() {
    // Fragment currently shown inside the navigation host
    private val currentFragment: Fragment?
        private get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager?.primaryNavigationFragment
    /**
     * True from onCreate until the first onResume, so the logout check only runs when the activity
     * is resumed again later.
     */
    private var justCreated = false

    override fun onSupportNavigateUp(): Boolean {
        // Sends Up through onBackPressed so it follows the same logout rule as Back.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Back from the LoginFragment goes back as usual; from any other screen it logs out
    override fun onBackPressed() {
        if (currentFragment is LoginFragment) {
            // Tells StartupActivity that the flow was left with Back before the activity goes
            // back.
            StartupActivity.instance.setBackPressed(true)
            super.onBackPressed()
        } else {
            ActivityUtils.logout(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        justCreated = true
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        val model = ViewModelProviders.of(StartupActivity.instance).get(
            AuthenticationViewModel::class.java
        )
        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Only on a fresh start; after recreation the fragment manager restores the existing nav
        // host, and adding another would create a duplicate.
        if (savedInstanceState == null) {
            val navHostFragment = NavHostFragment.create(R.navigation.login_graph)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.nav_host_fragment, navHostFragment)
                show(navHostFragment)
            }.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!justCreated) {
            // Coming back while SupportFragment is shown keeps the session; from any other screen,
            // resuming logs out.
            if (currentFragment !is SupportFragment) {
                ActivityUtils.logout(this)
            }
        } else {
            justCreated = false
        }
    }
}
