/*
 * Binds pay statement lines (deposits, deductions, benefits or earnings) into a RecyclerView, with
 * one row per item. setData must run before the list is shown, because it stores the items along
 * with the pay rate precision and language flag from ProgramParameter. onCreateViewHolder picks
 * one layout and holder kind for the whole list. onBindViewHolder then casts each holder to the
 * kind that matches its item and fills the header and value pairs, formatting amounts through
 * maskNumber with the language flag.
 */
package ca.brinera.mobile.feature.paystatements

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.paystatements.model.PayStatementBenefit
import ca.brinera.mobile.feature.paystatements.model.PayStatementDeduction
import ca.brinera.mobile.feature.paystatements.model.PayStatementDeposit
import ca.brinera.mobile.feature.paystatements.model.PayStatementEarning
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.viewholder.DetailViewHolder
import ca.brinera.mobile.feature.shared.viewholder.HeaderValueViewHolder
import ca.brinera.mobile.feature.shared.viewholder.MultiTextViewHolder
import ca.brinera.mobile.util.maskNumber
import ca.brinera.mobile.util.roundUpToString

class PayStatementDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Untyped so one adapter can serve all four line kinds; onBindViewHolder dispatches on the
     * runtime class of each element.
     */
    private var items: List<Any> = mutableListOf()
    /**
     * Number of decimal places used only when rounding an earning's rate; it stays 2 unless
     * ProgramParameter supplies a value.
     */
    private var payRatePrecision = 2
    /**
     * Captured from the parent in onCreateViewHolder and used in onBindViewHolder to load label
     * strings, so binding relies on a holder having been created first.
     */
    private lateinit var context: Context
    private var isFrench = false

    /**
     * Only replaces stored state and calls no notify method, so the caller decides when the list
     * redraws; a null payRatePrecision falls back to 2.
     */
    fun setData(it: List<Any>, startParam: ProgramParameter) {
        items = it
        payRatePrecision = startParam.payRatePrecision ?: 2
        isFrench = startParam.isFrench
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // The holder kind comes from the last item, not from viewType, so every created holder
        // matches that final item's kind, and the casts in onBindViewHolder hold only when all
        // items share it. Benefits and earnings both fall to the else branch and share
        // DetailViewHolder.
        return when (items.last()) {
            is PayStatementDeposit -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_value2, parent, false)
                HeaderValueViewHolder(view, parent.context)
            }
            is PayStatementDeduction -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_value3, parent, false)
                MultiTextViewHolder(view, parent.context)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_value4, parent, false)
                DetailViewHolder(view, parent.context)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is PayStatementDeposit -> {
                (holder as HeaderValueViewHolder).apply {
                    setHeader(item.bankAccount)
                    setValue(item.depositAmount.toString().maskNumber(isFrench))
                }
            }

            is PayStatementDeduction -> {
                (holder as MultiTextViewHolder).apply {
                    setHeader(item.desc)
                    setHeader1(context.getString(R.string.amount))
                    // The !! makes a deduction with a null amount or null year-to-date amount
                    // throw instead of showing an empty value.
                    setValue1(item.amount!!.toString().maskNumber(isFrench))
                    setHeader2(context.getString(R.string.ytd_amount))
                    setValue2(item.ytdAmount!!.toString().maskNumber(isFrench))
                }
            }

            is PayStatementBenefit -> {
                (holder as DetailViewHolder).apply {
                    setHeader(item.desc)
                    setHeader1(context.getString(R.string.taxable_amount))
                    setValue1(item.benefitTaxableAmount.toString().maskNumber(isFrench))
                    setHeader2(context.getString(R.string.ytd_taxable_amount))
                    setValue2(item.benefitYtdTaxableAmount.toString().maskNumber(isFrench))
                    setHeader3(context.getString(R.string.non_taxable_amount))
                    setValue3(item.benefitNonTaxableAmount.toString().maskNumber(isFrench))
                    setHeader4(context.getString(R.string.ytd_non_taxable_amount))
                    setValue4(item.benefitYtdNonTaxableAmount.toString().maskNumber(isFrench))
                }
            }

            is PayStatementEarning -> {
                (holder as DetailViewHolder).apply {
                    setHeader(item.desc)
                    setHeader1(context.getString(R.string.units))
                    // Units are passed to maskNumber without toString, and a null value throws
                    // here.
                    setValue1(item.units!!.maskNumber(isFrench))
                    setHeader2(context.getString(R.string.rate))
                    // The rate alone skips maskNumber and is rounded to the precision stored by
                    // setData, which is 2 places by default.
                    setValue2(item.rate.roundUpToString(payRatePrecision))
                    setHeader3(context.getString(R.string.amount))
                    setValue3(item.amount.toString().maskNumber(isFrench))
                    setHeader4(context.getString(R.string.ytd_amount))
                    setValue4(item.ytdAmount.toString().maskNumber(isFrench))
                }
            }
        }
    }

}
