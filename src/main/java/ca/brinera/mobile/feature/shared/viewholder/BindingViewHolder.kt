package ca.brinera.mobile.feature.shared.viewholder

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
   fun bind(item: Any) {
      // 3 is the generated binding variable id that receives the item
      binding.setVariable(3, item)
      // Flushes the binding now so a recycled row shows this item at once, not the previous item's
      // values.
      binding.executePendingBindings()
   }
}
