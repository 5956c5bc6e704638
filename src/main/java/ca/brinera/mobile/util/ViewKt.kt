package ca.brinera.mobile.util

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.navigation.Navigation
import com.google.android.material.snackbar.Snackbar

/** Navigates up with the nav controller of the respective [View] instance. */
fun View?.navigateUp() {
  // A null view is a no-op. findNavController throws if the view has no NavController.
  this?.run { Navigation.findNavController(this).navigateUp() }
}

/** Displays a snackbar with a [String] input for a [View]. */
fun View?.showSnackbar(text: String) {
  if (this != null)
    // Snackbar.make throws when no suitable parent view exists. The exception is only printed.
    try {
      Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()
    } catch (e: Exception) {
      e.printStackTrace()
    }
}

fun View?.showSnackbar(@StringRes messageId: Int) {
  // toString drops any styling from the resource text.
  if (this != null) showSnackbar(resources.getText(messageId).toString())
}

/** Displays a snackbar with a string resource for a [view]. */
@JvmName("showSnackbarOn")
fun showSnackbar(view: View?, @StringRes messageId: Int) = view.showSnackbar(messageId)

/** Enables a view and its children recursively with the given boolean value. */
fun View.setEnabledRecursive(isEnabled: Boolean) {
  this.isEnabled = isEnabled
  if (this is ViewGroup)
      // Recurses into every descendant, not only direct children.
      for (position in 0 until childCount) getChildAt(position).setEnabledRecursive(isEnabled)
}

/** Pops the back stack to the [destinationId], including it when [inclusive] is true. */
fun View?.popBackStack(destinationId: Int, inclusive: Boolean) {
  this?.run { Navigation.findNavController(this).popBackStack(destinationId, inclusive) }
}
