/*
 * Lets the user enter a numeric PIN, checks it locally and passes it to
 * AuthenticationViewModel.verifyPin. The view model is fetched in onCreate, so it must exist
 * before any validation. Input reaches validatePin from either the keyboard Done action or the
 * validate button. While the request is pending, updateLoadingViews hides the form and disables
 * the cancel item built in onCreateOptionsMenu. The callback's state then finishes the activity,
 * moves to company selection, or restores the form with a message.
 */
package ca.brinera.mobile.feature.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import ca.brinera.mobile.R
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.input.TextChangeListener
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.showSnackbar
import ca.brinera.mobile.util.watchText
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Screen for the user to authenticate themselves
 */
class AuthPinFragment : Fragment(), TextChangeListener {

    /**
     * Control the visibility of elements durring loading state
     * @param loading True shows the loading view and hides login elements
     *      and vice-versa
     */
    private fun updateLoadingViews(loading: Boolean) {
        // Every lookup goes through view?. and cancelItem?., so a call made before the view or
        // menu exists, or after the view is gone, changes nothing.
        if(loading) {
            view?.findViewById<LinearLayout>(R.id.pin_layout)?.visibility = View.GONE
            view?.findViewById<MaterialButton>(R.id.validate_pin_button)?.visibility = View.GONE
            view?.findViewById<View>(R.id.progress_layout)?.visibility = View.VISIBLE
            // Cancel stays disabled while a verification is pending and is enabled again only when
            // the form returns.
            cancelItem?.isEnabled = false
        } else {
            view?.findViewById<View>(R.id.progress_layout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.pin_layout)?.visibility = View.VISIBLE
            view?.findViewById<MaterialButton>(R.id.validate_pin_button)?.visibility = View.VISIBLE
            cancelItem?.isEnabled = true
        }
    }

    /**
     * View model for authentication
     */
    private lateinit var authViewModel: AuthenticationViewModel

    /**
     * This stays null until onCreateOptionsMenu runs, which happens only because setHasOptionsMenu
     * is called in onCreateView.
     */
    private var cancelItem: MenuItem? = null

    override fun onTextChanged(edittext: TextInputEditText?, layout: TextInputLayout?, text: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(edittext, layout, text, start, before, count)
        // Any PIN error shown on the layout is cleared as soon as the text changes.
        layout?.error = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(activity != null) {
            // The provider is keyed on StartupActivity.instance rather than on this fragment's
            // activity, so this view model is the one shared with other users of that instance.
            ViewModelProviders.of(StartupActivity.instance)
                .get(AuthenticationViewModel::class.java)?.let { auth ->
                    authViewModel = auth

                    (activity!! as AppCompatActivity).supportActionBar?.let { bar ->
                        bar.title = activity!!.resources.getString(R.string.authenticator)
                    }
                    // Returning here skips the exception below, which is reached only when there
                    // is no activity or the lookup gives null.
                    return
                }
        }
        throw Exception("Invalid Activity")
    }

    override fun onAfterTextChanged(edittext: TextInputEditText?, layout: TextInputLayout?) {
        super.onAfterTextChanged(edittext, layout)
    }

    override fun onBeforeTextChanged(edittext: TextInputEditText?, layout: TextInputLayout?, text: CharSequence?, start: Int, count: Int, after: Int) {
        super<TextChangeListener>.onBeforeTextChanged(edittext, layout, text, start, count, after)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_login_auth_pin, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        cancelItem = menu.add(R.string.cancel)
        cancelItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        cancelItem!!.icon = activity!!.getTintedDrawable(R.drawable.ic_cancel, R.color.primary)
        cancelItem!!.setOnMenuItemClickListener {
            ActivityUtils.cancelLogin(activity)
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This registers the fragment as the text listener, which is how onTextChanged gets to
        // clear the error.
        requireView().findViewById<TextInputEditText>(R.id.pin_textinput_edittext).watchText(this)

        requireView().findViewById<TextInputEditText>(R.id.pin_textinput_edittext)
            .setOnEditorActionListener { _, actionId, _ ->
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    UiUtils.hideKeyboard(activity!!)
                    validatePin(requireView().findViewById(R.id.pin_textinput_edittext))
                }
                // Returning true consumes every editor action, not just Done.
                true
            }

        requireView().findViewById<MaterialButton>(R.id.validate_pin_button).setOnClickListener {
            validatePin(requireView().findViewById(R.id.pin_textinput_edittext))
        }
    }

    /**
     * Check that a pin was entered and move on to the pin authentication
     * if possible
     */
    private fun validatePin(pinInput: TextInputEditText) {
        // Empty text, non-digits, and numbers outside Int range all give null here. For example,
        // "12a" or "99999999999" shows the error and nothing is sent.
        if (pinInput.text.toString().toIntOrNull() == null) {
            //Show invalid PIN
            requireView().findViewById<TextInputLayout>(R.id.pin_text_input_layout).error = this.context?.getString(R.string.valid_pin_required)
        } else {
            // The form is hidden before the call. The error path and the unexpected-state path
            // show it again, while the two success paths leave the screen instead.
            updateLoadingViews(true)
            // Text that is no Int is rejected above; toInt() drops leading zeros ("0042" becomes
            // 42), as the PIN is sent as a number.
            authViewModel.verifyPin(
                requireView().findViewById<TextInputEditText>(R.id.pin_textinput_edittext).text.toString().toInt()
            ) { state, error ->
                if (error != null) {
                    //Display error
                    updateLoadingViews(false)
                    view.showSnackbar(R.string.generic_error)
                } else {
                    // AUTHENTICATED ends the whole activity, and COMPANY_SELECTION navigates
                    // through the NavController found from pinInput. Any other state is reported
                    // as an invalid PIN.
                    when (state) {
                        AuthenticationState.AUTHENTICATED -> activity?.finish()
                        AuthenticationState.COMPANY_SELECTION ->
                            Navigation.findNavController(pinInput).navigate(R.id.action_auth_pin_to_company)
                        else -> {
                            updateLoadingViews(false)
                            view.showSnackbar(R.string.valid_pin_required)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
