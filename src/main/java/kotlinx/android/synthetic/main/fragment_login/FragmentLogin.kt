/*
 * Gives any fragment typed access, by id, to the views of the login layout. Each property looks
 * its view up again on every read, with nothing cached. requireView makes a read throw
 * IllegalStateException when the fragment has no view yet or no longer has one. A view of another
 * type under that id surfaces as a ClassCastException at the caller.
 */
package kotlinx.android.synthetic.main.fragment_login

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import ca.brinera.mobile.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Hand-written view accessors of layout fragment_login, in place of the synthetic ones; each looks
 * its view up in the fragment's view.
 */
val Fragment.user_name_edit_text: TextInputEditText
  get() = requireView().findViewById(R.id.user_name_edit_text)

val Fragment.password_edit_text: TextInputEditText
  get() = requireView().findViewById(R.id.password_edit_text)

val Fragment.username_text_input_layout: TextInputLayout
  get() = requireView().findViewById(R.id.username_text_input_layout)

val Fragment.password_text_input_layout: TextInputLayout
  get() = requireView().findViewById(R.id.password_text_input_layout)

val Fragment.button_layout: View
  get() = requireView().findViewById(R.id.button_layout)

/**
 * The same name exists in the fragment_login_security_question package, so the import decides
 * which lookup a caller gets.
 */
val Fragment.progress_layout: View
  get() = requireView().findViewById(R.id.progress_layout)

/**
 * This id differs from logo_imageview, which LoginTest checks on the company screen.
 */
val Fragment.logo_imageview1: ImageView
  get() = requireView().findViewById(R.id.logo_imageview1)

val Fragment.login_button: MaterialButton
  get() = requireView().findViewById(R.id.login_button)

val Fragment.register_button: MaterialButton
  get() = requireView().findViewById(R.id.register_button)

val Fragment.reset_password_button: MaterialButton
  get() = requireView().findViewById(R.id.reset_password_button)
