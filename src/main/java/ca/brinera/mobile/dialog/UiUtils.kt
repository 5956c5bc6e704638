/*
 * Small stateless helpers for hiding views, showing a confirm dialog, opening a link in another
 * app and dismissing the soft keyboard.
 */
package ca.brinera.mobile.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import ca.brinera.mobile.R
import ca.brinera.mobile.util.showSnackbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * UI manipulation utilities.
 */
class UiUtils {

    companion object {

        /**
         * Besides removing the view from layout, it is also disabled so it stops taking input.
         */
        fun hideView(view: View) {
            view.visibility = View.GONE
            if (view.isEnabled) {
                view.isEnabled = false
            }
        }

        /**
         * The callback gets true from OK and false from Cancel, which is added only when
         * showCancel is set; no cancel listener is set, so closing the dialog another way calls
         * nothing.
         */
        fun showConfirmDialog(
            context: Context,
            title: String,
            message: String,
            showCancel: Boolean,
            callback: (Boolean) -> Unit
        ) {
            val builder = MaterialAlertDialogBuilder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, i ->
                callback(true)
            })

            if (showCancel) {
                builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, i ->
                    callback(false)
                })
            }

            builder.show()
        }

        fun openUrl(activity: Activity, url: String) {
            // Launching fails when no app can handle the link, in which case a snackbar tells the
            // user instead.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                showSnackbar(activity.currentFocus, R.string.no_browser)
            }
        }

        fun hideKeyboard(activity: Activity) {
            // The focused view supplies the window token; with nothing focused the keyboard is
            // left as is.
            val view = activity.currentFocus
            if (view != null) {
                try {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

}
