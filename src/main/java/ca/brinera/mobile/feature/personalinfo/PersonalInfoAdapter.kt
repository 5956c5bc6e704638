/*
 * Renders a mixed list of section headers, buttons and contact entries in one RecyclerView. The
 * layout resource id doubles as the view type, so onCreateViewHolder can inflate it directly.
 * Every row uses the same data-binding holder, which is given the raw item.
 */
package ca.brinera.mobile.feature.personalinfo

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.personalinfo.model.ContactInfo
import ca.brinera.mobile.feature.shared.model.ButtonItem
import ca.brinera.mobile.feature.shared.model.SectionHeaderItem
import ca.brinera.mobile.feature.shared.viewholder.BindingViewHolder
import com.google.android.material.textfield.TextInputLayout

class PersonalInfoAdapter : RecyclerView.Adapter<BindingViewHolder>() {

    private var items: List<Any> = listOf()

    /**
     * Only swaps the reference and sends no change notification, so the caller has to trigger one.
     */
    fun setItems(list: List<Any>) {
        items = list
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        if(items.count() > position) {
            val item = items[position]
            val textInputLayout = when (item) {
                is ContactInfo -> holder.itemView.findViewById<TextInputLayout>(R.id.contact_info_text_input_layout)
                else -> null
            }
            // Hint animation is switched off around bind so that setting a recycled contact row's
            // text does not animate its hint.
            textInputLayout?.isHintAnimationEnabled = false
            holder.bind(item)
            textInputLayout?.isHintAnimationEnabled = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, layoutId: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            layoutId,
            parent,
            false
        )
        return BindingViewHolder(binding)
    }

    /**
     * Any item that is not a header or a button falls back to the contact layout. An out-of-range
     * position returns the default type 0, which is not a layout id.
     */
    override fun getItemViewType(position: Int): Int {
        if(items.count() > position) {
            val item = items[position]
            return when (item) {
                is SectionHeaderItem -> R.layout.item_section_header
                is ButtonItem -> R.layout.item_button
                else -> R.layout.item_contact_info
            }
        }

        return super.getItemViewType(position)
    }
}
