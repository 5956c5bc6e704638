/*
 * Hosts the signed-in part of the app: a navigation drawer, a toolbar and a Navigation-component
 * host that swaps pages, plus a shared loading overlay. Menu entries come from the
 * AuthenticationViewModel owned by StartupActivity. Drawer selections, the header's home and
 * settings buttons, a menu id passed in the launching intent and back presses all navigate the
 * same host. currentMenuId records which page is showing so that reselecting it does nothing.
 * Permission and location-settings results are published to BaseViewModel's shared events, which
 * also feed the header's name and profile picture.
 */
package ca.brinera.mobile.feature.shared

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.binding.MainActivityBinding
import ca.brinera.mobile.feature.home.HomeFragment
import ca.brinera.mobile.feature.home.HomeFragmentDirections
import ca.brinera.mobile.feature.paystatements.PayStatementsViewModel
import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.feature.shared.model.IntentExtraKeys
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.feature.webpunch.WebPunchViewModel
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.getDrawableCompat
import ca.brinera.mobile.util.getTintedDrawable
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.makeramen.roundedimageview.RoundedImageView

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, LoadingView {

    /**
     * Read through authViewModel on each access, so it is only usable once onCreate has assigned
     * that view model.
     */
    private val programParameter: ProgramParameter
        get() = authViewModel.startParam

    /**
     * Built on first use, when the profile image event delivers a null bitmap.
     */
    private val placeholder by lazy {
        getTintedDrawable(R.drawable.ic_profileplaceholder, R.color.gray_light)
    }

    private lateinit var authViewModel: AuthenticationViewModel
    private lateinit var binding: MainActivityBinding
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var uiHandler: Handler
    /**
     * -1 means home and -2 settings; any other value is the menuId of the page shown, and null
     * means the page is unknown, so every navigation request goes ahead.
     */
    private var currentMenuId: Int? = -1
    /**
     * Cached on the first setLoading(Boolean) call, so the toolbar's original elevation can be
     * restored after it has been set to 0.
     */
    private var appBarElevation: Float? = null

    /**
     * Routes the toolbar up arrow through onBackPressed, so the drawer and page tracking there
     * apply to it as well.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * For the location-settings request, publishes whether the user accepted (RESULT_OK) so that
     * waiting view models can continue or give up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.CHECK_SETTINGS.code) {
            BaseViewModel.locationServiceEvents.value = Event(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * A back press is handled only while the hamburger is shown or setEnabled has installed an
     * up-arrow listener; when the drawer is locked without either, it is ignored. An open drawer
     * is closed rather than popping a page.
     */
    override fun onBackPressed() {
        if (drawerToggle.isDrawerIndicatorEnabled || drawerToggle.toolbarNavigationClickListener != null) {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            } else {
                super.onBackPressed()
                // Once the pop is done, the nav host's primary navigation fragment is the page now
                // on screen.
                val currentNavFragment =
                    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                        ?.childFragmentManager
                        ?.primaryNavigationFragment

                // Tells StartupActivity whether the user is back at the root, that is, the home
                // page or an empty host.
                StartupActivity.instance.setBackPressed(
                        currentNavFragment == null || currentNavFragment is HomeFragment)
                // Re-syncs page tracking with what is showing; anything other than a BaseFragment
                // leaves it null, so the next selection always navigates.
                currentMenuId = ((currentNavFragment as? BaseFragment)?.pageIndex)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The no-argument Handler binds to the main looper here; setLoading posts its view changes
        // through it.
        uiHandler = Handler()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Scoped to StartupActivity, so this activity shares that activity's authentication state
        // and menu rather than creating its own.
        authViewModel =
                ViewModelProviders.of(StartupActivity.instance).get(AuthenticationViewModel::class.java)

        drawerToggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle)
        // syncState draws the hamburger to match the drawer's current open or closed state.
        drawerToggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        val navHeaderView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val nameTv = navHeaderView.findViewById<TextView>(R.id.full_name_text_view)
        nameTv.text = programParameter.employeeName

        // A recreated activity gets its nav host and back stack back from the saved state. The
        // page it shows isn't known yet, so no menu entry counts as the current one.
        if (savedInstanceState == null) {
            val navHostFragment = NavHostFragment.create(R.navigation.main_graph)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.nav_host_fragment, navHostFragment)
                show(navHostFragment)
                setPrimaryNavigationFragment(navHostFragment)
                commit()
            }
        } else {
            currentMenuId = null
        }
        // Each entry is added with its list index as its order, so the drawer keeps the view
        // model's ordering, and with its menuId as item id, which onNavigationItemSelected matches
        // against.
        val menuItems = authViewModel.menuItems
        menuItems.forEachIndexed { index, avantiMenuItem ->
            val menuItem =
                findViewById<NavigationView>(R.id.nav_view).menu.add(
                    Menu.NONE,
                    avantiMenuItem.menuId,
                    index,
                    avantiMenuItem.getDescription(programParameter)
                )
            avantiMenuItem.icon?.let {
                // Only positive resource ids are loaded; null or non-positive ones leave the item
                // without an icon.
                if (it > 0) {
                    menuItem.icon = getDrawableCompat(it)
                }
            }
        }
        BaseViewModel.employeeNameEvents.observe(this, FullNameObserver(navHeaderView))
        BaseViewModel.bitmapEvents.observe(this, Observer<Bitmap?> { bmp ->
            when (bmp) {
                null -> navHeaderView.findViewById<RoundedImageView>(R.id.profile_image)
                    .setImageDrawable(placeholder)
                else -> navHeaderView.findViewById<RoundedImageView>(R.id.profile_image)
                    .setImageBitmap(bmp)
            }
        })
        // Both loads start after the observers above are registered, so their results reach the
        // header.
        authViewModel.loadUserInfo()
        authViewModel.loadProfileImage()

        navHeaderView.findViewById<MaterialButton>(R.id.nav_home_button).setOnClickListener {
            // Skipped when home is already showing (-1), but the drawer still closes.
            if (currentMenuId == null || currentMenuId != -1) {
                val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                navController.navigate(R.id.action_global_mainFragment)
                currentMenuId = -1
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        navHeaderView.findViewById<MaterialButton>(R.id.nav_settings_button)
            .setOnClickListener {
                if (currentMenuId == null || currentMenuId != -2) {
                    val toSettings = HomeFragmentDirections.toSettings()
                    // The title is set from the menu_values array here, because this destination
                    // is not one of the added menu items.
                    findViewById<Toolbar>(R.id.toolbar).title =
                            resources.getStringArray(R.array.main_menu_values)[3].capitalize()
                    // Assumes userSetting is set; a null one throws here.
                    toSettings.setAutoLogout(programParameter.userSetting!!.autoLogout)
                    val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                    // Pops back to home without removing it, so the stack becomes home then
                    // settings and back returns to home.
                    navController.popBackStack(R.id.homeFragment, false)
                    navController.navigate(toSettings)
                    currentMenuId = -2
                }
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both location permission requests report through the same event, and only the first
        // result is checked, so a request for several permissions is judged by its first one.
        if (requestCode == RequestCode.FINE_LOCATION.code || requestCode == RequestCode.BACKGROUND_LOCATION.code) {
            // An empty result array, such as from an interrupted request, publishes nothing.
            if (grantResults.isNotEmpty()) {
                BaseViewModel.permissionEvents.value =
                    Event(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            }
        }
    }

    override fun onResume() {
        // the lock state is read before super.onResume() runs
        val locked = App.isLocked
        super.onResume()
        // A locked app with auto logout enabled shows the lock screen and skips the intent
        // handling below until a later resume.
        if (locked && authViewModel.isAutoLogoutEnabled) {
            ActivityUtils.startLockScreen(this)
            return
        }
        intent?.let {
            if (it.hasExtra(IntentExtraKeys.MENU_ID.value)) {
                val menuId = it.getIntExtra(IntentExtraKeys.MENU_ID.value, 0)
                // A missing or zero id is ignored, as is an id already on screen; an id not in the
                // menu also leaves the extra in place.
                if (menuId != 0 && currentMenuId != menuId) {
                    val menuItem = findMenuItemById(menuId)
                    menuItem?.let { item ->
                        Navigation.findNavController(this, R.id.nav_host_fragment).also {
                            // Stored under the menu id as key, so entries with different ids get
                            // separate WebPunchViewModel instances in this activity's store.
                            ViewModelProviders.of(this)
                                .get(item.menuId.toString(), WebPunchViewModel::class.java)
                                .menuItem = item
                            val toWebPunchAction = HomeFragmentDirections.ToWebPunchAction()
                            toWebPunchAction.setMenuId(item.menuId)
                            it.popBackStack(R.id.homeFragment, false)
                            it.navigate(toWebPunchAction)
                            currentMenuId = item.menuId
                            // Removing the extra after navigating keeps later resumes from opening
                            // the same page again.
                            intent.removeExtra(IntentExtraKeys.MENU_ID.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Locking the drawer closed also swaps the hamburger off, so swiping and the toolbar button
     * both stop opening it.
     */
    private fun applyDrawerLockMode(allowed: Boolean) {
        if (allowed) {
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            drawerToggle.isDrawerIndicatorEnabled = true
            drawerToggle.syncState()
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            drawerToggle.isDrawerIndicatorEnabled = false
            drawerToggle.syncState()
        }
    }

    /**
     * Linear scan that returns the first entry with the id, or null when none matches.
     */
    private fun findMenuItemById(menuId: Int): MenuItem? {
        for (item in authViewModel.menuItems) {
            if (item.menuId == menuId) {
                return item
            }
        }
        return null
    }

    /**
     * With enabled true the toolbar shows an up arrow whose tap runs onBackPressed; the listener
     * is created only once and reused. With false the hamburger returns and the listener is
     * cleared, which onBackPressed relies on to decide whether it acts.
     */
    override fun setEnabled(enabled: Boolean) {

        if (enabled) {
            drawerToggle.isDrawerIndicatorEnabled = false
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            if (drawerToggle.toolbarNavigationClickListener == null) {
                drawerToggle.toolbarNavigationClickListener = View.OnClickListener {
                    this@MainActivity.onBackPressed()
                }
            }
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            drawerToggle.isDrawerIndicatorEnabled = true
            drawerToggle.toolbarNavigationClickListener = null
        }
    }

    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean {
        // Items with no matching menu entry or already showing cause no navigation; in every case
        // the drawer closes and true is returned.
        authViewModel.menuItems.find { item.itemId == it.menuId }?.also {
            if (currentMenuId == null || currentMenuId != it.menuId) {
                var directions: NavDirections? = null
                val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                // The title changes even when programName matches none of the cases below and no
                // navigation follows.
                findViewById<Toolbar>(R.id.toolbar).title = item.title.toString().capitalize()
                // programName picks the destination; each case stores the entry in a view model
                // keyed by its menuId before navigating, and "profile" and "personalinfo" share a
                // destination.
                when (it.programName) {
                    "paystatements" -> {
                        ViewModelProviders.of(this)
                            .get(it.menuId.toString(), PayStatementsViewModel::class.java)
                            .menuItem = it
                        val toPayStatements = HomeFragmentDirections.toPayStatements()
                        toPayStatements.setMenuId(it.menuId)
                        directions = toPayStatements

                    }
                    "webpunch" -> {
                        ViewModelProviders.of(this)
                            .get(it.menuId.toString(), WebPunchViewModel::class.java)
                            .menuItem = it
                        val toWebPunchAction = HomeFragmentDirections.ToWebPunchAction()
                        toWebPunchAction.setMenuId(it.menuId)
                        directions = toWebPunchAction
                    }
                    "profile", "personalinfo" -> {
                        ViewModelProviders.of(this)
                            .get(it.menuId.toString(), PersonalInfoViewModel::class.java)
                            .menuItem = it
                        val toPersonalInfo = HomeFragmentDirections.toPersonalInfo()
                        toPersonalInfo.setMenuId(it.menuId)
                        directions = toPersonalInfo
                    }
                }
                if (directions != null) {
                    // As with settings, the stack is cut back to home first, so back from any
                    // drawer page returns to home.
                    navController.popBackStack(R.id.homeFragment, false)
                    navController.navigate(directions)
                    currentMenuId = it.menuId
                }
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun setLoading(loading: Boolean, messageId: Int?, fromDialog: Boolean) {
        // Posted to the main-thread handler, so callers on other threads can use it and the change
        // happens after the current message finishes.
        uiHandler.post {
            when {
                loading -> {
                    findViewById<View>(R.id.progress_layout).visibility =
                            View.VISIBLE
                    // A null messageId falls back to the default loading text.
                    binding.setMessage(resources.getString(messageId ?: R.string.loading_please_wait))
                    findViewById<View>(R.id.nav_host_fragment_layout).visibility =
                            View.GONE
                    // Only loads started from a dialog lock the drawer; ending any load unlocks it
                    // and restores the hamburger.
                    if (fromDialog) {
                        applyDrawerLockMode(false)
                    }
                }
                else -> {
                    findViewById<View>(R.id.progress_layout).visibility = View.GONE
                    findViewById<View>(R.id.nav_host_fragment_layout).visibility =
                            View.VISIBLE
                    findViewById<DrawerLayout>(R.id.drawer_layout)
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    applyDrawerLockMode(true)
                }
            }
        }
    }

    /**
     * Sets the app bar elevation: a true argument restores the cached elevation and false flattens
     * it to 0.
     */
    override fun setLoading(loading: Boolean) {
        if (appBarElevation == null) {
            appBarElevation = findViewById<AppBarLayout>(R.id.app_bar_layout).elevation
        }
        findViewById<AppBarLayout>(R.id.app_bar_layout).elevation = if (loading) {
            appBarElevation!!
        } else {
            0f
        }
    }

    /**
     * Holds the header view so a name change, including null, which clears the text, updates the
     * drawer header directly.
     */
    private class FullNameObserver(private val navHeader: View) : Observer<String?> {
        override fun onChanged(fullName: String?) {
            navHeader.findViewById<TextView>(R.id.full_name_text_view).text = fullName
        }
    }
}
