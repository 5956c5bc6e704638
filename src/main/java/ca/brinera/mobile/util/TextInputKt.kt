package ca.brinera.mobile.util

import ca.brinera.mobile.input.TextChangeListener
import ca.brinera.mobile.input.TextInputWatcher
import com.google.android.material.textfield.TextInputEditText

/**
 * Creates a [TextInputWatcher] to handle changes within the underlying [TextInputEditText] and pass
 * them to the [TextChangeListener].
 */
fun TextInputEditText.watchText(listener: TextChangeListener) =
    TextInputWatcher(this, listener).also { addTextChangedListener(it) }
