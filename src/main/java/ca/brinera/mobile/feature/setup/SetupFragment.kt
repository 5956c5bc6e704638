/*
 * Collects a server URL and runs it through the shared authentication view model's normaliser. The
 * test button opens the result in a browser. The verify button or the keyboard's Done action
 * submits it for validation. Validation swaps the form for a progress view, and its callback then
 * moves to the completed screen on success or to the failed screen with a message otherwise. The
 * view model is taken from the startup activity's store, so it is shared with every screen that
 * does the same, and it must be set in onCreate before any view callback reads it. Editing the
 * field clears its error, and the toolbar gains a help item that leads to support.
 */
package ca.brinera.mobile.feature.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import ca.brinera.mobile.R
import ca.brinera.mobile.binding.FragmentUrlSetupBinding
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.Extras
import ca.brinera.mobile.feature.shared.model.ValidateSetupResult
import ca.brinera.mobile.input.TextChangeListener
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.watchText
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SetupFragment : Fragment(), TextChangeListener {
  /**
   * Assigned only in onCreateOptionsMenu. setLoading reads it, so a call before the menu exists
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var supportMenuItem: MenuItem
  private lateinit var authViewModel: AuthenticationViewModel

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)

    // Without this, onCreateOptionsMenu is never called and the support item never exists.
    setHasOptionsMenu(true)

    // Only the root of the binding is used. Every view is later looked up by id.
    val binding: FragmentUrlSetupBinding =
      DataBindingUtil.inflate(inflater, R.layout.fragment_setup, container, false)

    return binding.root
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    when {
      // Only checks that the fragment is attached. The store used is the startup activity's,
      // whichever activity hosts this fragment.
      activity != null -> {
        val authViewModel: AuthenticationViewModel? = ViewModelProviders.of(
          StartupActivity.instance
        ).get(
          AuthenticationViewModel::class.java
        )

        if (authViewModel != null) {
          this.authViewModel = authViewModel

        } else {
          throw Exception("Invalid Activity")
        }
      }

      else -> {
        throw Exception("Invalid Activity")
      }
    }
  }

  override fun onResume() {
    super.onResume()
    val compatActivity = activity!! as AppCompatActivity
    // Hides the Up arrow on the entry screen. The cast throws if the host is not an
    // AppCompatActivity.
    compatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onCreateOptionsMenu(
    menu: Menu,
    inflater: MenuInflater
  ) {
    super.onCreateOptionsMenu(menu, inflater)

    // Added in code rather than from a menu resource, and always shown as an icon in the bar.
    supportMenuItem = menu.add(R.string.support_button)
    supportMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    supportMenuItem.setIcon(R.drawable.ic_help)

    // Returning true marks the click as consumed, so the activity's onOptionsItemSelected does not
    // also see it.
    supportMenuItem.setOnMenuItemClickListener {
      Navigation.findNavController(view!!)
        .navigate(R.id.action_setupFragment_to_supportFragment)
      true
    }
  }

  override fun onBeforeTextChanged(
    editable: TextInputEditText?,
    editLayout: TextInputLayout?,
    s: CharSequence?,
    start: Int,
    count: Int,
    after: Int
  ) {
    super<TextChangeListener>.onBeforeTextChanged(editable, editLayout, s, start, count, after)
  }

  override fun onTextChanged(
    editable: TextInputEditText?,
    editLayout: TextInputLayout?,
    s: CharSequence?,
    start: Int,
    before: Int,
    count: Int
  ) {
    super<TextChangeListener>.onTextChanged(
      editable,
      editLayout,
      s,
      start,
      before,
      count
    )
    // Any edit removes an error shown by a failed normalisation, so the error lasts only until the
    // next keystroke.
    editLayout?.error = null
  }

  override fun onAfterTextChanged(editable: TextInputEditText?, editLayout: TextInputLayout?) {
    super<TextChangeListener>.onAfterTextChanged(editable, editLayout)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val endDrawable = activity!!.getTintedDrawable(R.drawable.ic_globe, R.color.on_primary)

    // The relative start slot puts the globe before the text, on the left in left-to-right
    // layouts.
    requireView().findViewById<TextInputEditText>(R.id.enter_url_appcompat_edit_text)
      .setCompoundDrawablesRelativeWithIntrinsicBounds(endDrawable, null, null, null)
    // Registers this fragment so the onTextChanged above clears the error on every edit.
    requireView().findViewById<TextInputEditText>(R.id.enter_url_appcompat_edit_text)
      .watchText(this)
    // Returns true for every action, so actions other than Done are consumed and do nothing.
    requireView().findViewById<TextInputEditText>(R.id.enter_url_appcompat_edit_text)
      .setOnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          UiUtils.hideKeyboard(activity!!)
          // Passes the fragment's root view, from which the navigation controller is found.
          verifyUrl(view)
        }
        true
      }

    val drawable =
      activity!!.getTintedDrawable(R.drawable.ic_arrow_forward, R.color.primary)


    requireView().findViewById<MaterialButton>(R.id.verify_button)
      .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

    // Any view inside the host works, because finding the controller walks up to the navigation
    // host.
    requireView().findViewById<MaterialButton>(R.id.verify_button).setOnClickListener { btn ->
      verifyUrl(btn)
    }

    // Opens the normalised URL directly, without the validation that verify runs.
    requireView().findViewById<MaterialButton>(R.id.test_url_button).setOnClickListener {
      val url = authViewModel.normalizeUrl(
        requireView().findViewById<TextInputEditText>(R.id.enter_url_appcompat_edit_text)
          .text.toString()
      )

      // A null from normalizeUrl means the input was rejected. The error shows under the field
      // until the next edit clears it.
      if (url == null) {
        val layout = requireView().findViewById<TextInputLayout>(R.id.url_text_input_layout)
        layout?.error = context?.getString(R.string.valid_url_required)
      } else {
        UiUtils.openUrl(activity!!, url)
      }
    }

  }

  /**
   * Uses normalisation only as a gate: the raw field text, not the normalised value, is what gets
   * validated. For example, text that normalises to null shows an error and never reaches the
   * loading state.
   */
  private fun verifyUrl(view: View) {
    val url = authViewModel.normalizeUrl(
      requireView().findViewById<TextInputEditText>(R.id.enter_url_appcompat_edit_text)
        .text.toString()
    )

    if (url == null) {
      val layout = requireView().findViewById<TextInputLayout>(R.id.url_text_input_layout)
      layout?.error = context?.getString(R.string.valid_url_required)
    } else {
      // Hides the form before the request starts. Each branch of the callback then navigates away
      // instead of restoring the form.
      setLoading(true)
      // Three outcomes. VALID goes to the completed screen. INVALID_URL goes to the failed screen
      // with the local valid-URL text. Any other status goes there with the message supplied by
      // the callback.
      authViewModel.validateSetupUrl(
        requireView().findViewById<TextInputEditText>(R.id.enter_url_appcompat_edit_text)
          .text.toString()
      ) { status, message ->
        if (status == ValidateSetupResult.VALID) {
          Navigation.findNavController(view)
            .navigate(R.id.action_setupFragment_to_setupCompleted)
        } else {
          if (status == ValidateSetupResult.INVALID_URL) {
            val bundle = Bundle()
            bundle.putCharSequence(
              Extras.MESSAGE.toString(),
              activity!!.getString(R.string.valid_url_required)

            )
            Navigation.findNavController(view)
              .navigate(R.id.action_setupFragment_to_setupFailed, bundle)
          } else {
            val bundle = Bundle()
            bundle.putCharSequence(Extras.MESSAGE.toString(), message)
            Navigation.findNavController(view)
              .navigate(R.id.action_setupFragment_to_setupFailed, bundle)
          }
        }
      }
    }
  }

  /**
   * Switches between the form and the progress view. While loading, the support item is disabled
   * so the help screen cannot be opened mid-request.
   */
  private fun setLoading(loading: Boolean) {
    if (loading) {
      requireView().findViewById<TextInputLayout>(R.id.url_text_input_layout)
        .visibility = View.GONE

      requireView().findViewById<MaterialButton>(R.id.test_url_button)
        .visibility = View.GONE

      requireView().findViewById<MaterialButton>(R.id.verify_button)
        .visibility = View.GONE

      requireView().findViewById<View>(R.id.progress_layout).visibility = View.VISIBLE


      // Needs the options menu to be created first, because supportMenuItem is lateinit.
      supportMenuItem.isEnabled = false

    } else {
      requireView().findViewById<View>(R.id.progress_layout).visibility = View.GONE

      requireView().findViewById<TextInputLayout>(R.id.url_text_input_layout)
        .visibility = View.VISIBLE

      requireView().findViewById<MaterialButton>(R.id.test_url_button)
        .visibility = View.VISIBLE

      requireView().findViewById<MaterialButton>(R.id.verify_button)
        .visibility = View.VISIBLE

      supportMenuItem.isEnabled = true


      // Verify is explicitly enabled here as well as made visible.
      requireView().findViewById<MaterialButton>(R.id.verify_button).isEnabled = true
    }
  }
}
