/*
 * Shows the login form and drives sign-in through an AuthenticationViewModel shared from
 * StartupActivity.instance. onCreate must run first because it sets the lateinit authViewModel.
 * onCreate also observes settings-loaded events, which restore the form and show or hide the
 * register and reset buttons. onViewCreated wires the inputs and logo, and asks for a settings
 * refresh when settings are not yet loaded. attemptLogin validates the fields, switches to the
 * progress state and routes each login result to navigation, finishing the activity or a snackbar.
 * reloadInProgress links the support dialog to the settings observer so that a reload keeps the
 * progress state on screen.
 */
package ca.brinera.mobile.feature.login

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import ca.brinera.mobile.R
import ca.brinera.mobile.binding.LoginBindingBase
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.feature.shared.model.GlobalSettings
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.input.TextChangeListener
import ca.brinera.mobile.util.getColorCompat
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.showSnackbar
import ca.brinera.mobile.util.watchText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Target
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : Fragment(), TextChangeListener {
  // Assigned in onCreateView, so updateLoadingUi, which writes binding.message, can only run after
  // the view is inflated.
  private lateinit var binding: LoginBindingBase
  private lateinit var authViewModel: AuthenticationViewModel
  private var supportMenuItem: MenuItem? = null
  // Set only by the reload option; once true, the settings observer no longer restores the form
  // while the activity finishes.
  private var reloadInProgress = false
  // Keeps a reference to the logo target built in onViewCreated for as long as the fragment lives.
  private var logoTarget: Target? = null

  // Reads startParam on every call; the register and reset URLs use it for their base url and
  // language.
  private fun loadProgramParameter(): ProgramParameter {
    return authViewModel.startParam
  }

  private fun attemptLogin() {
    // The name must have a non-whitespace character, but the password only needs to be non-empty,
    // so a password of "   " passes while a name of "   " fails.
    val userNameEmpty = user_name_edit_text.text.isNullOrBlank()
    val passwordEmpty = password_edit_text.text.isNullOrEmpty()
    // Both field errors can be set in the same attempt; onTextChanged clears each one when its
    // field is edited.
    if (userNameEmpty || passwordEmpty) {
      if (userNameEmpty) {
        username_text_input_layout.error = context?.getString(R.string.enter_your_name_hint)
      }
      if (passwordEmpty) {
        password_text_input_layout.error = context?.getString(R.string.enter_pass)
      }
    } else {
      updateLoadingUi(true, context!!.getString(R.string.logging_in))
      // An error message in the callback takes priority over loginStatus, so whatever state
      // arrives with it is ignored.
      authViewModel.login(user_name_edit_text.text.toString(), password_edit_text.text.toString()) { loginStatus, errorMsgResult ->
        if (errorMsgResult != null) {
          updateLoadingUi(false, null)
          view.showSnackbar(errorMsgResult)
          return@login
        }
        when (loginStatus) {
          // For success and the three follow-up steps, the progress state is left showing because
          // the screen is left.
          AuthenticationState.AUTHENTICATED -> activity?.finish()
          AuthenticationState.COMPANY_SELECTION -> Navigation.findNavController(view!!).navigate(R.id.action_login_to_company)
          AuthenticationState.AUTHENTICATOR -> Navigation.findNavController(view!!).navigate(R.id.action_login_to_auth_pin)
          AuthenticationState.SECURITY_QUESTIONS -> Navigation.findNavController(view!!).navigate(R.id.action_login_to_secur_quest)
          // These setup states cannot be finished from this screen, so the form comes back with an
          // explanatory message.
          AuthenticationState.SETUP_AUTHENTICATOR, AuthenticationState.SETUP_SECURITY_QUESTIONS -> {
            updateLoadingUi(false, null)
            view.showSnackbar(R.string.authentication_setup_required)
          }
          else -> {
            // Any other state is reported as bad credentials.
            updateLoadingUi(false, null)
            view.showSnackbar(R.string.invalid_credentials)
          }
        }
      }
    }
  }

  private fun showSupportOptions() {
    // The position of the tapped item selects the action: 0 opens the support screen and 1
    // reloads.
    AlertDialog.Builder(activity!!)
      .setItems(R.array.values_for_login_dialog) { _, which ->
        when (which) {
          // open the support screen
          0 -> {
            Navigation.findNavController(view!!).navigate(R.id.action_login_fragment_to_login_support_fragment)
          }
          // reload and close
          1 -> {
            // This is set before reinitialize so that a settings-loaded event arriving during the
            // reload does not hide the progress state.
            reloadInProgress = true
            updateLoadingUi(true, context?.getString(R.string.loading_please_wait))
            authViewModel.reinitialize(true)
            activity?.finish()
          }
        }
      }
      .show()
  }

  override fun onResume() {
    super.onResume()
    // The action bar is restyled on every resume and the home and up affordances are hidden on the
    // login screen.
    val appCompatActivity = activity!! as AppCompatActivity
    appCompatActivity.supportActionBar?.let {
      it.themedContext?.setTheme(R.style.AppTheme_ActionBar_Login)
      it.setBackgroundDrawable(ColorDrawable(activity!!.getColorCompat(R.color.background)))
      it.setDisplayHomeAsUpEnabled(false)
      it.setDisplayShowHomeEnabled(false)
    }
  }

  override fun onTextChanged(
    editText: TextInputEditText?,
    inputLayout: TextInputLayout?,
    text: CharSequence?,
    start: Int,
    before: Int,
    count: Int
  ) {
    super.onTextChanged(editText, inputLayout, text, start, before, count)
    // Any edit clears the error that attemptLogin put on that field's layout.
    inputLayout?.error = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    activity?.let {
      // The view model is scoped to StartupActivity.instance rather than this fragment, so its
      // state outlives the fragment; the activity?.let only checks that an activity is attached.
      authViewModel = ViewModelProviders.of(StartupActivity.instance).get(AuthenticationViewModel::class.java)
      authViewModel.settingsLoadedLiveData.observe(
        this,
        Observer {
          // This runs on every emission, whatever its value, so each settings event re-applies the
          // button configuration.
          if (!reloadInProgress) {
            updateLoadingUi(false, null)
            configureOptionalButtons(authViewModel.globalSettings)
          }
        })
    } ?: throw Exception("Invalid Activity")
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // This makes onCreateOptionsMenu run, which creates the support item.
    setHasOptionsMenu(true)
    binding = DataBindingUtil.inflate(
      inflater, R.layout.fragment_login, container, false
    )
    binding.lifecycleOwner = activity
    return binding.root
  }

  override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater)
    // The item is stored so that updateLoadingUi can disable it; it stays null until the menu is
    // created, hence the ?. calls there.
    supportMenuItem = menu.add(R.string.support_button).apply {
      setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
      icon = activity!!.getTintedDrawable(R.drawable.ic_help, R.color.primary)
      setOnMenuItemClickListener {
        UiUtils.hideKeyboard(activity!!)
        showSupportOptions()
        true
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The target is created before loadLogo and kept in logoTarget.
    logoTarget = LogoLoader.createTarget(authViewModel)
    LogoLoader.loadLogo(authViewModel, logo_imageview1, this, logoTarget, true)
    user_name_edit_text.setCompoundDrawablesWithIntrinsicBounds(
      resources.getDrawable(R.drawable.ic_user, activity!!.theme).also {
        it.setTint(ContextCompat.getColor(activity!!, R.color.on_surface))
      }, null, null, null
    )
    user_name_edit_text.watchText(this)
    password_edit_text.setCompoundDrawablesWithIntrinsicBounds(
      resources.getDrawable(R.drawable.ic_lock, activity!!.theme).also {
        it.setTint(ContextCompat.getColor(activity!!, R.color.on_surface))
      }, null, null, null
    )
    password_edit_text.watchText(this)
    // Returning true consumes every editor action, but only DONE starts a login.
    password_edit_text.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        UiUtils.hideKeyboard(activity!!)
        attemptLogin()
      }
      true
    }
    // Only an explicit false triggers a refresh; a null value skips it. The progress state then
    // stays until the settings observer fires.
    if (authViewModel.settingsLoadedLiveData.value == false) {
      authViewModel.refreshGlobalSettings()
      updateLoadingUi(true, context!!.getString(R.string.loading_please_wait))
    }
    login_button.setOnClickListener { attemptLogin() }
  }

  // When loading, the fields use INVISIBLE, which keeps their space in the layout, while the
  // progress layout uses GONE when hidden.
  private fun updateLoadingUi(loading: Boolean, loadingMsg: String?) {
    binding.message = loadingMsg
    if (loading) {
      username_text_input_layout.visibility = View.INVISIBLE
      password_text_input_layout.visibility = View.INVISIBLE
      button_layout.visibility = View.INVISIBLE
      progress_layout.visibility = View.VISIBLE
      supportMenuItem?.isEnabled = false
    } else {
      progress_layout.visibility = View.GONE
      username_text_input_layout.visibility = View.VISIBLE
      password_text_input_layout.visibility = View.VISIBLE
      button_layout.visibility = View.VISIBLE
      supportMenuItem?.isEnabled = true
    }
  }

  // The visibility check means isEnabled is restored only when the button was hidden; the click
  // listener is replaced on every call.
  private fun configureOptionalButtons(globalSettings: GlobalSettings) {
    // show or hide the register and reset password buttons
    activity?.runOnUiThread {
      if (!globalSettings.registrationEnabled) {
        register_button.visibility = View.GONE
        register_button.isEnabled = false
      } else {
        if (register_button.visibility != View.VISIBLE) {
          register_button.visibility = View.VISIBLE
          register_button.isEnabled = true
        }
        register_button.setOnClickListener {
          // For example, with url "base" and language "fr", this opens
          // "base/login/register?lang=fr".
          UiUtils.openUrl(
            activity!!,
            "${loadProgramParameter().url}/login/register?lang=${loadProgramParameter().language}"
          )
        }
      }

      if (!globalSettings.passwordResetEnabled) {
        reset_password_button.visibility = View.GONE
        reset_password_button.isEnabled = false
      } else {
        if (reset_password_button.visibility != View.VISIBLE) {
          reset_password_button.visibility = View.VISIBLE
          reset_password_button.isEnabled = true
        }
        reset_password_button.setOnClickListener {
          // This builds the same kind of URL as the register button, ending in
          // /login/resetpassword.
          UiUtils.openUrl(
            activity!!,
            "${loadProgramParameter().url}/login/resetpassword?lang=${loadProgramParameter().language}"
          )
        }
      }
    }
  }
}
