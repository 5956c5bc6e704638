/*
 * Shows a list of string pairs in a RecyclerView, one inflated item_value1 row per pair. setItems
 * only swaps the list reference and does not notify the adapter, so the caller has to trigger the
 * refresh itself. Each bind looks up both text views by id and fills them from the pair at that
 * position.
 */
package ca.brinera.mobile.feature.personalinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R

class KeyValueAdapter : RecyclerView.Adapter<KeyValueAdapter.KeyValueViewHolder>() {
    /**
     * The first value may be null, which leaves the value line of that row empty.
     */
    private var items: List<Pair<String?, String>> = listOf()

    fun setItems(value: List<Pair<String?, String>>) {
        items = value
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // The header shows the pair's second value, the value line its first.
    override fun onBindViewHolder(holder: KeyValueViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.header_text_view).text =
            items[position].second
        holder.view.findViewById<TextView>(R.id.value_text_view).text =
            items[position].first
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyValueViewHolder {
        return KeyValueViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_value1, parent, false)
        )
    }

    class KeyValueViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
