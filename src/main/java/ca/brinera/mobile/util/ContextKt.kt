package ca.brinera.mobile.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import ca.brinera.mobile.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Retrieves a color from the [Context] and [colorRes]. */
@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

/** Retrieves a drawable from the [Context] and [drawableRes]. */
fun Context.getDrawableCompat(@DrawableRes drawableRes: Int) =
    ContextCompat.getDrawable(this, drawableRes)

/** Retrieves a tinted drawable from the [Context], [drawableRes], and [colorRes]. */
fun Context.getTintedDrawable(@DrawableRes drawableRes: Int, @ColorRes colorRes: Int) =
    getDrawableCompat(drawableRes)?.tint(this, colorRes)

/** Displays a dialog from the [Context], [message], and optional title [title]. */
fun Context?.showDialog(
    message: String,
    title: String? = null,
    cancelable: Boolean = true,
    showCancel: Boolean = true,
    @DrawableRes icon: Int? = null,
    @ColorRes iconTint: Int? = null,
    callback: (Boolean) -> Unit
) {
  // A null receiver shows nothing and never calls [callback].
  if (this == null) return
  // The callback gets true for the cancel button or a dismissal, and false for OK.
  MaterialAlertDialogBuilder(this)
      .setTitle(title)
      .setMessage(message)
      .setPositiveButton(R.string.ok) { _, _ -> callback(false) }
      .setCancelable(cancelable)
      .setOnCancelListener { callback(true) }
      .apply {
        // An icon with no [iconTint] is tinted with R.color.on_surface.
        if (icon != null) setIcon(getTintedDrawable(icon, iconTint ?: R.color.on_surface))
        // With [showCancel] false only OK is shown, but a back press still cancels when
        // [cancelable] is true.
        if (showCancel) setNegativeButton(R.string.cancel) { _, _ -> callback(true) }
      }
      .show()
}
