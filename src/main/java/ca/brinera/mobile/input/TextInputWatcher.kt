/*
 * Adapts a TextWatcher to a TextChangeListener, forwarding each callback with the watched field
 * and its nearest TextInputLayout ancestor.
 */
package ca.brinera.mobile.input

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Track changes to an edit field's text.
 */
class TextInputWatcher(private val textInputEditText: TextInputEditText,
                       private val watcher: TextChangeListener) : TextWatcher {

    /**
     * Found once at construction, so a field not yet attached under a TextInputLayout keeps a null
     * layout for every later callback.
     */
    private val layout: TextInputLayout? = findParentLayout()

    /**
     * Walks up the view parents and returns the first TextInputLayout, which need not be the
     * direct parent.
     */
    private fun findParentLayout(): TextInputLayout? {
        var parent = textInputEditText.parent
        while (parent != null) {
            if (parent is TextInputLayout) {
                return parent
            } else {
                parent = parent.parent
            }
        }
        return null
    }


    override fun afterTextChanged(editable: Editable?) {
        watcher.onAfterTextChanged(textInputEditText, layout)
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        watcher.onBeforeTextChanged(textInputEditText, layout, text, start, count, after)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        watcher.onTextChanged(textInputEditText, layout, text, start, before, count)
    }

}
