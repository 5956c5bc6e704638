/*
 * Fills a two-field row: setHeader and setValue each look up their TextView by id on every call
 * and write the text, and null shows as empty.
 */
package ca.brinera.mobile.feature.shared.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R

class HeaderValueViewHolder(
   private val view: View, context: Context
) : RecyclerView.ViewHolder(view) {

   fun setHeader(header: CharSequence?) {
      view.findViewById<TextView>(R.id.header_text_view).text = header
   }

   fun setValue(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value_text_view).text = value
   }
}
