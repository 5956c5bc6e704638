package ca.brinera.mobile.dialog

import com.google.android.material.textfield.TextInputLayout

/**
 * Show an error message on a text field's layout.
 */
fun showError(view: TextInputLayout, error: String?) {
    // Passing null clears any error currently shown.
    view.error = error
}
