package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Gson model of one earning line. Rate is a Double while the amounts are BigDecimal, so rate
 * carries binary rounding and the amounts keep their decimal scale.
 */
class PayStatementEarning {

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

    @SerializedName("TaskDesc")
    var taskDesc: String? = null

    @SerializedName("UnitCode")
    var unitCode: String? = null

    @SerializedName("UnitCodeName")
    var unitCodeName: String? = null

    @SerializedName("Units")
    var units: String? = null

    @SerializedName("Rate")
    var rate: Double? = null

    @SerializedName("Amount")
    var amount: BigDecimal? = null

    @SerializedName("YtdAmount")
    var ytdAmount: BigDecimal? = null

    @SerializedName("YtdUnit")
    var ytdUnit: BigDecimal? = null

    @SerializedName("YtdOnly")
    var ytdOnly: Boolean? = null

    @SerializedName("RecordCount")
    var recordCount: Int? = null

    /**
     * Only code is compared, so units, rate, amounts and flags are ignored. Two earnings with null
     * codes are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatementEarning
        return code == that.code

    }

    /**
     * Starting from 0, each of the fifteen fields folds in as 31 * result + its hash, with null
     * adding 0. recordCount contributes its own value.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (abbrev?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (codeAndAbbrev?.hashCode() ?: 0)
        result = 31 * result + (codeAndDesc?.hashCode() ?: 0)
        result = 31 * result + (taskDesc?.hashCode() ?: 0)
        result = 31 * result + (unitCode?.hashCode() ?: 0)
        result = 31 * result + (unitCodeName?.hashCode() ?: 0)
        result = 31 * result + (units?.hashCode() ?: 0)
        result = 31 * result + (rate?.hashCode() ?: 0)
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (ytdAmount?.hashCode() ?: 0)
        result = 31 * result + (ytdUnit?.hashCode() ?: 0)
        result = 31 * result + (ytdOnly?.hashCode() ?: 0)
        result = 31 * result + (recordCount ?: 0)
        return result
    }
}
