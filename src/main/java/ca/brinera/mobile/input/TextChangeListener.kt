/*
 * Mirrors the three TextWatcher callbacks, adding the edited field and its enclosing
 * TextInputLayout, which may be null; empty default bodies let implementers override only what
 * they need.
 */
package ca.brinera.mobile.input

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Receive and handle text changes in a text field.
 */
interface TextChangeListener {

    fun onAfterTextChanged(editText: TextInputEditText?, parentView: TextInputLayout?) { }

    fun onBeforeTextChanged(
        editText: TextInputEditText?,
        parentView: TextInputLayout?,
        text: CharSequence?, start: Int,

        count: Int,
        after: Int
    ) { }

    fun onTextChanged(
        editText: TextInputEditText?,
        parentView: TextInputLayout?,
        text: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) { }

}
