/*
 * Holds one pay statement summary as Gson fills it from JSON, each field bound by its
 * @SerializedName key and left null when that key is absent. Identity rests on runNumber alone.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class PayStatement {

    @SerializedName("BankNo")
    var bankNo: String? = null

    @SerializedName("Benefits")
    var benefits: Double? = null

    @SerializedName("ChequeDate")
    var chequeDate: Date? = null

    @SerializedName("ChequeNo")
    var chequeNo: String? = null

    @SerializedName("Deductions")
    var deductions: Double? = null

    @SerializedName("Earnings")
    var earnings: Double? = null

    @SerializedName("EmpNo")
    var empNo: String? = null

    @SerializedName("KeyExtension")
    var keyExtension: Int? = null

    @SerializedName("NetPay")
    var netPay: Double? = null

    @SerializedName("PayEndingDate")
    var payEndingDate: Date? = null

    @SerializedName("RunNumber")
    var runNumber: Int? = null

    /**
     * Two statements are equal when their runNumber values match, even if every other field
     * differs, and two null runNumbers also match. A subclass instance never equals a
     * PayStatement, because javaClass must match.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatement
        return runNumber == that.runNumber

    }

    /**
     * Hashes runNumber alone, the field that equals compares, with null counting as 0.
     */
    override fun hashCode(): Int {
        return runNumber ?: 0
    }
}
