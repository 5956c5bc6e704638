/*
 * Tints drawables with a color resource through DrawableCompat.
 */
package ca.brinera.mobile.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.graphics.drawable.DrawableCompat

/** Tints a drawable with a [Context] and [colorRes]. */
fun Drawable.tint(context: Context, @ColorRes colorRes: Int): Drawable {
  // Callers should use the returned drawable, since wrap may return a different object than the
  // receiver.
  return DrawableCompat.wrap(this).also {
    DrawableCompat.setTint(it, context.getColorCompat(colorRes))
    // SRC_IN keeps the drawable's alpha shape and fills it with the tint color.
    DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_IN)
  }
}
