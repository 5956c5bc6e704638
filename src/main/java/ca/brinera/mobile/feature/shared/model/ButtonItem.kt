/*
 * Pairs a label and optional icon with a click action; onClick does nothing when that action is
 * null.
 */
package ca.brinera.mobile.feature.shared.model

import android.graphics.drawable.Drawable

class ButtonItem(
   var text: String,
   var icon: Drawable?,
   var click: (() -> Unit)? = null
) {
   fun onClick() {
      click?.invoke()
   }
}
