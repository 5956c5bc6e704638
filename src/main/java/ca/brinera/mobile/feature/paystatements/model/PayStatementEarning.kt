/*
 * Describes one earning line of a pay statement. It holds the code and labels, the task, the unit
 * code and units, a Double rate, a BigDecimal amount, year-to-date amount and units, and a record
 * count. Gson binds each field by its key, and only code decides equality and hash.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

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

    /**
     * Units arrives as text, not as a number like ytdUnit, so any arithmetic on it needs parsing
     * first.
     */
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
     * Earnings that share a code are equal whatever their amounts, rates or units.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatementEarning
        return code == that.code

    }

    /**
     * Hashes code alone, the field that equals compares, with null counting as 0.
     */
    override fun hashCode(): Int {
        return code?.hashCode() ?: 0
    }
}
