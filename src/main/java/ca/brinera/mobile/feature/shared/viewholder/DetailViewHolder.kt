/*
 * Fills a RecyclerView row that has a main header and four header/value pairs, each written
 * through its own setter. Every setter looks up its TextView by id on each call, so the inflated
 * layout must contain that id or the call throws. Passing null shows empty text.
 */
package ca.brinera.mobile.feature.shared.viewholder

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R

class DetailViewHolder(
   private val view: View,
   private val context: Context
) : RecyclerView.ViewHolder(view) {

   /**
    * Returns the same view the holder was built with, which is also itemView.
    */
   fun getView(): View {
      return view
   }

   fun setHeader(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header_text_view).text = text
   }

   fun setHeader1(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header1_text_view).text = text
   }

   fun setHeader2(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header2_text_view).text = text
   }

   fun setHeader3(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header3_text_view).text = text
   }

   fun setHeader4(text: CharSequence?) {
      view.findViewById<TextView>(R.id.header4_text_view).text = text
   }

   fun setValue1(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value1_text_view).text = value
   }

   fun setValue2(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value2_text_view).text = value
   }

   fun setValue3(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value3_text_view).text = value
   }

   fun setValue4(value: CharSequence?) {
      view.findViewById<TextView>(R.id.value4_text_view).text = value
   }

   /**
    * True resolves the theme's selectableItemBackground to a drawable resource id and sets it as
    * the background, so touches show feedback. False removes the background entirely, including
    * any background the layout had set.
    */
   fun setClickable(clickable: Boolean) {
      view.isClickable = clickable
      if (view.isClickable) {
         val outValue = TypedValue()
         context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
         view.setBackgroundResource(outValue.resourceId)
      } else {
         view.background = null
      }
   }
}
