/*
 * Describes one deduction line of a pay statement: its code and labels, plus the period amount and
 * year-to-date amount as BigDecimal, all bound by Gson from the keyed JSON fields.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class PayStatementDeduction {

    @SerializedName("Code")
    var code: String? = null

    @SerializedName("Abbrev")
    var abbrev: String? = null

    @SerializedName("Desc")
    var desc: String? = null

    @SerializedName("CodeAndAbbrev")
    var codeAndAbbrev: String? = null

    @SerializedName("CodeAndDesc")
    var codeAndDesc: String? = null

    @SerializedName("Amount")
    var amount: BigDecimal? = null

    @SerializedName("YtdAmount")
    var ytdAmount: BigDecimal? = null

    @SerializedName("YtdOnly")
    var ytdOnly: Boolean? = null

    /**
     * Equality depends only on code, so two deductions with the same code but different amounts
     * are equal. Null codes on both sides also count as equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatementDeduction
        return code == that.code

    }

    /**
     * Hashes code alone, the field that equals compares, with null counting as 0.
     */
    override fun hashCode(): Int {
        return code?.hashCode() ?: 0
    }
}
