/*
 * Gives any fragment typed access, by id, to the views of the settings layout. Each read repeats
 * the lookup with nothing cached. requireView makes every property throw IllegalStateException
 * before the view exists or after it is destroyed. The declared types limit what callers can do
 * without casting: the switches expose their checked state, and the version row accepts text.
 */
package kotlinx.android.synthetic.main.fragment_settings

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import ca.brinera.mobile.R

/**
 * Hand-written view accessors of layout fragment_settings, in place of the synthetic ones; each
 * looks its view up in the fragment's view.
 */
val Fragment.switch_button: CompoundButton
  get() = requireView().findViewById(R.id.switch_button)

/**
 * Typed as CompoundButton, so callers can read and set the checked state and attach a change
 * listener to either switch.
 */
val Fragment.switch_button_location: CompoundButton
  get() = requireView().findViewById(R.id.switch_button_location)

val Fragment.logout_row: View
  get() = requireView().findViewById(R.id.logout_row)

val Fragment.auto_logout_wrapper: View
  get() = requireView().findViewById(R.id.auto_logout_wrapper)

val Fragment.clear_cache_wrapper: View
  get() = requireView().findViewById(R.id.clear_cache_wrapper)

val Fragment.reset_app_wrapper: View
  get() = requireView().findViewById(R.id.reset_app_wrapper)

val Fragment.support_wrapper: View
  get() = requireView().findViewById(R.id.support_wrapper)

val Fragment.terms_wrapper: View
  get() = requireView().findViewById(R.id.terms_wrapper)

val Fragment.privacy_wrapper: View
  get() = requireView().findViewById(R.id.privacy_wrapper)

val Fragment.grey_divider_4: View
  get() = requireView().findViewById(R.id.grey_divider_4)

/**
 * Typed only as View even though the name says text view, so setting its text needs a cast at the
 * caller.
 */
val Fragment.location_text_view: View
  get() = requireView().findViewById(R.id.location_text_view)

val Fragment.reg_monitoring_wrapper: View
  get() = requireView().findViewById(R.id.reg_monitoring_wrapper)

val Fragment.reg_monitoring_txt_message: View
  get() = requireView().findViewById(R.id.reg_monitoring_txt_message)

/**
 * This is the only TextView here, so its text can be set without a cast.
 */
val Fragment.version_text_view: TextView
  get() = requireView().findViewById(R.id.version_text_view)
