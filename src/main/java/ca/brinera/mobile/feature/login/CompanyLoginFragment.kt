/*
 * Shows the companies from the shared AuthenticationViewModel in a spinner and logs in with the
 * chosen one. The view model comes from StartupActivity.instance, so this fragment reads the same
 * companies map and lastCompany as the other screens using that scope. companyName starts as
 * lastCompany, changes in onItemSelected, and the login button passes it to loginWithCompany.
 * While the request runs, showLoading hides the form behind a progress layout. An error brings the
 * form back, AUTHENTICATED finishes the activity, and any other state or an empty company map logs
 * out.
 */
package ca.brinera.mobile.feature.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.showSnackbar
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Target

class CompanyLoginFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var authViewModel: AuthenticationViewModel
    /**
     * Holds a key of authViewModel.companies, not the display value the spinner shows;
     * onItemSelected keeps it in step with the spinner.
     */
    private lateinit var companyName: String
    /**
     * Stored as a field so the target handed to LogoLoader.loadLogo is still referenced after
     * onViewCreated returns.
     */
    private var logoTarget: Target? = null
    private var cancelMenuItem: MenuItem? = null
    override fun onResume() {
        super.onResume()
        val companiesSpinner = requireView().findViewById<Spinner>(R.id.companies_spinner)!!
        // Map keys and values iterate in the same order, so the key's index matches the position
        // of its value in the adapter.
        companiesSpinner.setSelection(authViewModel.companies.keys.indexOf(companyName))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            // Scoped to StartupActivity.instance rather than this fragment's activity, so every
            // screen using that scope gets the same view model instance.
            authViewModel = ViewModelProviders.of(StartupActivity.instance).get(
                AuthenticationViewModel::class.java
            )
            // Seeds the selection with the last used company; onResume moves the spinner to it.
            companyName = authViewModel.lastCompany.toString()
            val actionBar: ActionBar? = (activity!! as AppCompatActivity).supportActionBar
            if (actionBar != null) {
                actionBar.title = activity!!.resources.getString(R.string.company_login)
            }
        } else {
            // Without an activity the lateinit fields stay unset and later lifecycle calls would
            // fail on them, so creation stops here.
            throw Exception("Invalid Activity")
        }
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The position indexes the array of map values, and the keys array has the same order, so
        // this maps it back to the key. Example: for companies {a=Alpha, b=Beta}, picking Beta at
        // position 1 sets companyName to a key of b.
        companyName = authViewModel.companies.keys.toTypedArray()[position]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View { // Inflate the layout for this fragment
        // Needed so onCreateOptionsMenu is called and the cancel item is added.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_company_login, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        cancelMenuItem = menu.add(R.string.cancel)
        cancelMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        cancelMenuItem!!.icon =
            activity!!.getTintedDrawable(R.drawable.ic_cancel, R.color.primary)
        // Cancel logs out; showLoading disables this item while a login request is running.
        cancelMenuItem!!.setOnMenuItemClickListener {
            ActivityUtils.logout(activity)
            true
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val iconBusiness =
            activity!!.getTintedDrawable(R.drawable.ic_business, R.color.on_surface)
        requireView().findViewById<ImageView>(R.id.business_icon).setImageDrawable(iconBusiness)
        logoTarget = LogoLoader.createTarget(authViewModel)
        LogoLoader.loadLogo(
            authViewModel,
            requireView().findViewById(R.id.logo_imageview),
            this,
            logoTarget,
            false
        )
        // With no companies there is nothing to choose, so the user is told and logged out.
        if (authViewModel.companies.isNotEmpty()) {
            val companiesData = authViewModel.companies.values.toTypedArray()
            val companiesAdapter =
                ArrayAdapter(context!!, android.R.layout.simple_spinner_item, companiesData)
            companiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val spinner = requireView().findViewById<Spinner>(R.id.companies_spinner)!!
            spinner.adapter = companiesAdapter
            spinner.onItemSelectedListener = this
            requireView().findViewById<MaterialButton>(R.id.company_login_button)
                .setOnClickListener {
                    showLoading(true)
                    // The callback receives an error or a state. An error brings the form back,
                    // shows the message and returns before the state is checked.
                    authViewModel.loginWithCompany(companyName) { state, error ->
                        error?.let {
                            showLoading(false)
                            view.showSnackbar(error)
                            return@loginWithCompany
                        }

                        when (state) {
                            // Only AUTHENTICATED counts as success; any other state shows a
                            // generic error and logs out.
                            AuthenticationState.AUTHENTICATED -> activity?.finish()
                            else -> {
                                view.showSnackbar(R.string.generic_error)
                                ActivityUtils.logout(activity)
                            }
                        }
                    }
                }
        } else {
            view.showSnackbar(R.string.no_company_found)
            ActivityUtils.logout(activity)
        }
    }

    /**
     * Swaps the form for the progress layout and back again. Each lookup uses view?, so nothing
     * breaks if the callback arrives after the view is gone.
     */
    private fun showLoading(loading: Boolean) {
        if (loading) {
            view?.findViewById<ImageView>(R.id.business_icon)?.visibility = View.GONE
            view?.findViewById<Spinner>(R.id.companies_spinner)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.company_login_txt)?.visibility = View.GONE
            view?.findViewById<MaterialButton>(R.id.company_login_button)?.visibility =
                View.GONE
            view?.findViewById<View>(R.id.progress_layout)?.visibility = View.VISIBLE
            // Disabled so cancel cannot log out in the middle of a login request.
            cancelMenuItem?.isEnabled = false
        } else {
            view?.findViewById<View>(R.id.progress_layout)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.business_icon)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.company_login_txt)?.visibility =
                View.VISIBLE
            view?.findViewById<Spinner>(R.id.companies_spinner)?.visibility =
                View.VISIBLE
            view?.findViewById<MaterialButton>(R.id.company_login_button)?.visibility =
                View.VISIBLE
            cancelMenuItem?.isEnabled = true
        }
    }

    override fun onNothingSelected(
        parent: AdapterView<*>?
    ) { // Nothing selected
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
