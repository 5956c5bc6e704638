package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Gson model of one benefit line. The amounts are BigDecimal, so their equality and hash depend on
 * scale as well as value.
 */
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
     * Only code is compared, so a match by code ignores every amount and flag. Two benefits with
     * null codes are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatementBenefit
        return code == that.code

    }

    /**
     * Fields fold in with multiplier 31 in declaration order. Null adds 0, so a benefit whose
     * fields are all null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (abbrev?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (codeAndDesc?.hashCode() ?: 0)
        result = 31 * result + (benefitNonTaxableAmount?.hashCode() ?: 0)
        result = 31 * result + (benefitYtdTaxableAmount?.hashCode() ?: 0)
        result = 31 * result + (benefitTaxableAmount?.hashCode() ?: 0)
        result = 31 * result + (benefitYtdNonTaxableAmount?.hashCode() ?: 0)
        result = 31 * result + (ytdOnly?.hashCode() ?: 0)
        result = 31 * result + (isTaxable?.hashCode() ?: 0)
        return result
    }
}
