/*
 * Describes one benefit line of a pay statement. It holds taxable and non-taxable amounts for the
 * period and the year to date as BigDecimal, along with flags for ytdOnly and taxability. Gson
 * binds each field by its key, and equality and hashing use code only.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class PayStatementBenefit {
    @SerializedName("Code")
    var code: String? = null

    @SerializedName("Abbrev")
    var abbrev: String? = null

    @SerializedName("Desc")
    var desc: String? = null

    @SerializedName("CodeAndDesc")
    var codeAndDesc: String? = null

    @SerializedName("BenefitNonTaxableAmount")
    var benefitNonTaxableAmount: BigDecimal? = null

    @SerializedName("BenefitYtdTaxableAmount")
    var benefitYtdTaxableAmount: BigDecimal? = null

    @SerializedName("BenefitTaxableAmount")
    var benefitTaxableAmount: BigDecimal? = null

    @SerializedName("BenefitYtdNonTaxableAmount")
    var benefitYtdNonTaxableAmount: BigDecimal? = null

    @SerializedName("YtdOnly")
    var ytdOnly: Boolean? = null

    @SerializedName("IsTaxable")
    var isTaxable: Boolean? = null

    /**
     * Benefits with the same code are equal whatever their amounts, so a HashSet keeps only the
     * first of several lines that share a code. Two null codes also count as equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatementBenefit
        return code == that.code

    }

    /**
     * Hashes code alone, the field that equals compares, with null counting as 0.
     */
    override fun hashCode(): Int {
        return code?.hashCode() ?: 0
    }
}
