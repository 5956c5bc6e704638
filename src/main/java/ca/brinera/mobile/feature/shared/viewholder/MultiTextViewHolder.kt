/*
 * Fills a row with one header and two header/value pairs, using a subset of the ids that
 * DetailViewHolder uses. Each setter finds its TextView by id on every call, so the layout must
 * contain that id or the write throws. Null text shows as empty.
 */
package ca.brinera.mobile.feature.shared.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R

class MultiTextViewHolder(
   private val view: View, context: Context
) : RecyclerView.ViewHolder(view) {

   fun setHeader(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header_text_view).text = text
   }

   fun setHeader1(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header1_text_view).text = text
   }

   fun setHeader2(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header2_text_view).text = text
   }

   fun setValue1(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value1_text_view).text = value
   }

   fun setValue2(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value2_text_view).text = value
   }
}
