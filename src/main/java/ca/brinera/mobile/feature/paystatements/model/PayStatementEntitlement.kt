/*
 * Holds one pay-statement entitlement as read from JSON by Gson, mapping each capitalized key onto
 * a nullable property, so any key absent from the payload leaves its property null. Amounts and
 * units are BigDecimal rather than floating point, which keeps decimal values exact. Equality and
 * hashing look only at name and code, so two entries with different balances but the same name and
 * code count as duplicates in sets and as the same map key.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class PayStatementEntitlement {
    @SerializedName(value = "Abbrev")
    var abbrev:String?=null

    @SerializedName(value = "AmountAccrued")
    var amountAccrued: BigDecimal?=null

    @SerializedName(value = "AmountCarriedFwd")
    var amountCarriedFwd: BigDecimal?=null

    @SerializedName(value = "AmountRemaining")
    var amountRemaining: BigDecimal?=null

    @SerializedName(value = "AmountTaken")
    var amountTaken: BigDecimal?=null

    @SerializedName(value = "Bena")
    var bena:String?=null

    @SerializedName(value = "Code")
    var code:String?=null

    @SerializedName(value = "CodeAndName")
    var codeAndName:String?=null

    @SerializedName(value = "CurrentCarriedFwd")
    var currentCarriedFwd: BigDecimal?=null

    @SerializedName(value = "CurrentRemaining")
    var currentRemaining: BigDecimal?=null

    @SerializedName(value = "CurrentTakenAmount")
    var currentTakenAmount: BigDecimal?=null

    @SerializedName(value = "CurrentTakenUnit")
    var currentTakenUnit: BigDecimal?=null

    @SerializedName(value = "EarnBase")
    var earnBase: BigDecimal?=null

    @SerializedName(value = "LeaveUnit")
    var leaveUnit: BigDecimal?=null

    @SerializedName(value = "LtdEarnBase")
    var ltdEarnBase: BigDecimal?=null

    @SerializedName(value = "LtdUnitBase")
    var ltdUnitBase: BigDecimal?=null

    @SerializedName(value = "Name")
    var name:String?=null

    @SerializedName(value = "UnitBase")
    var unitBase: BigDecimal?=null

    @SerializedName(value = "UnitsAccrued")
    var unitsAccrued: BigDecimal?=null

    @SerializedName(value = "UnitsCarriedFwd")
    var unitsCarriedFwd: BigDecimal?=null

    @SerializedName(value = "UnitsRemaining")
    var unitsRemaining: BigDecimal?=null

    @SerializedName(value = "UnitsTaken")
    var unitsTaken: BigDecimal?=null

    @SerializedName(value = "YtdEarnBase")
    var ytdEarnBase: BigDecimal?=null

    @SerializedName(value = "YtdUnitBase")
    var ytdUnitBase: BigDecimal?=null

    // Entitlements are identified by name and code only
    override fun equals(other: Any?): Boolean {
        if(this === other){ return true }
        // Requires the exact same runtime class, so a subclass instance never equals this one; a
        // null other gives a null javaClass and so returns false.
        if(PayStatementEntitlement::class.java != other?.javaClass){ return false }
        other as PayStatementEntitlement
        if(name != other.name){ return false }
        if(code != other.code){ return false }

        return true
    }

    override fun hashCode(): Int {
        // Built from the same two fields as equals, so equal entitlements hash alike; a null name
        // or code contributes 0, e.g. both null gives 31 * 0 + 0 = 0.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (code?.hashCode() ?: 0)
        return result
    }
}
