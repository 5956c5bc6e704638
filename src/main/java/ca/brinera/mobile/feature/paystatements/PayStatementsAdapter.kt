/*
 * Shows the view model's statements as cards, each with a period-ending header and four labelled
 * amounts. The live list is read on every count, bind and click instead of being copied. Binding
 * near the end of the list also asks the view model for the next page, so the list grows as the
 * user scrolls.
 */
package ca.brinera.mobile.feature.paystatements

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.paystatements.model.PayStatement
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.viewholder.DetailViewHolder
import ca.brinera.mobile.util.format
import ca.brinera.mobile.util.maskNumber
import ca.brinera.mobile.util.roundUpToString

class PayStatementsAdapter(
    val viewModel: PayStatementsViewModel,
    val onClick: (PayStatement) -> Unit
) : RecyclerView.Adapter<DetailViewHolder>() {
    private val programParameter get() = viewModel.startParam

    /**
     * Set in onCreateViewHolder, which RecyclerView always calls before binding a holder, so
     * onBindViewHolder can rely on it.
     */
    private lateinit var context: Context

    override fun getItemCount() = viewModel.statements.value?.size ?: 0

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        // Request the next page when the list is five items from its end
        if (!viewModel.isAllLoaded && position == viewModel.statements.value!!.size - 5)
            viewModel.loadStatements()

        val statement = viewModel.statements.value!![position]

        // Both the end date and the program's date format must be non-null, or this throws.
        holder.setHeader("${context.resources.getString(R.string.period_ending)} ${statement.payEndingDate!!.format(programParameter.dateFormat!!)}")
        holder.setHeader1(context.resources.getString(R.string.earnings))
        // Each amount is rounded to two decimals before maskNumber formats it according to the
        // French flag.
        holder.setValue1(statement.earnings.roundUpToString(2).maskNumber(programParameter.isFrench))
        holder.setHeader2(context.resources.getString(R.string.benefits))
        holder.setValue2(statement.benefits.roundUpToString(2).maskNumber(programParameter.isFrench))
        holder.setHeader3(context.resources.getString(R.string.deductions))
        holder.setValue3(statement.deductions.roundUpToString(2).maskNumber(programParameter.isFrench))
        holder.setHeader4(context.resources.getString(R.string.net_pay))
        holder.setValue4(statement.netPay.roundUpToString(2).maskNumber(programParameter.isFrench))

        holder.getView().setOnClickListener { onClick(viewModel.statements.value!![position]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        context = parent.context

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_value4, parent, false)
        val holder = DetailViewHolder(view, parent.context)
        holder.setClickable(true)

        return holder
    }
}
