/*
 * Holds one pay-statement time entry as read from JSON by Gson, with each capitalized key mapped
 * onto a nullable property that stays null when the key is absent. Unlike the entitlement model,
 * equality and hashing cover every one of its twenty properties, so two entries match only when
 * all fields agree, nulls included. Because hashCode folds in the same fields that equals
 * compares, entries can serve as set elements or map keys, provided no property is changed while
 * stored there.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

class PayStatementTimeEntry {
    @SerializedName(value = "Comments")
    var comments:String?=null

    @SerializedName(value = "DateTime")
    var dateTime: Date?=null

    @SerializedName(value = "EarnDeductAbbrev")
    var earnDeductAbbrev:String?=null

    @SerializedName(value = "EarnDeductCode")
    var earnDeductCode:String?=null

    @SerializedName(value = "EarnDeductDesc")
    var earnDeductDesc:String?=null

    @SerializedName(value = "Earning")
    var earning: BigDecimal?=null

    @SerializedName(value = "EntryDate")
    var entryDate: Date?=null

    @SerializedName(value = "GridCode")
    var gridCode:String?=null

    @SerializedName(value = "GridPercent")
    var gridPercent: BigDecimal?=null

    @SerializedName(value = "Location")
    var location:String?=null

    @SerializedName(value = "LocationDesc")
    var locationDesc:String?=null

    @SerializedName(value = "Position")
    var position:String?=null

    @SerializedName(value = "PositionDesc")
    var positionDesc:String?=null

    @SerializedName(value = "Rate")
    var rate: BigDecimal?=null

    @SerializedName(value = "Reason")
    var reason:String?=null

    @SerializedName(value = "TaskDesc")
    var taskDesc:String?=null

    @SerializedName(value = "TaskId")
    var taskId:String?=null

    @SerializedName(value = "Unit")
    var unit: BigDecimal?=null

    @SerializedName(value = "UnitCode")
    var unitCode:String?=null

    @SerializedName(value = "UnitCodeName")
    var unitCodeName:String?=null

    override fun equals(other: Any?): Boolean {
        if(this === other){ return true }
        // Needs the exact runtime class, so subclasses never match, and a null other returns false
        // here.
        if(PayStatementTimeEntry::class.java != other?.javaClass){ return false }
        other as PayStatementTimeEntry
        // Each check returns false on the first differing field; two nulls count as equal, but one
        // null against a value does not. Date fields compare their millisecond instants.
        if(entryDate != other.entryDate){ return false }
        if(dateTime != other.dateTime){ return false }
        // BigDecimal.equals compares scale as well as value, so units of 2.0 and 2.00 make two
        // entries unequal.
        if(unit != other.unit){ return false }
        if(unitCode != other.unitCode){ return false }
        if(unitCodeName != other.unitCodeName){ return false }
        if(rate != other.rate){ return false }
        if(taskId != other.taskId){ return false }
        if(location != other.location){ return false }
        if(position != other.position){ return false }
        if(reason != other.reason){ return false }
        if(gridCode != other.gridCode){ return false }
        if(gridPercent != other.gridPercent){ return false }
        if(earnDeductCode != other.earnDeductCode){ return false }
        if(earnDeductAbbrev != other.earnDeductAbbrev){ return false }
        if(earnDeductDesc != other.earnDeductDesc){ return false }
        if(earning != other.earning){ return false }
        if(comments != other.comments){ return false }
        if(taskDesc != other.taskDesc){ return false }
        if(locationDesc != other.locationDesc){ return false }
        if(positionDesc != other.positionDesc){ return false }

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields in the same order as equals, combined as 31 * result + field hash
        // with null as 0; e.g. if only entryDate is set with hash h, the result is h multiplied by
        // 31 nineteen times, wrapping on Int overflow.
        var result = entryDate?.hashCode() ?: 0
        result = 31 * result + (dateTime?.hashCode() ?: 0)
        // BigDecimal's hash also depends on scale, which stays consistent with equals treating 2.0
        // and 2.00 as different.
        result = 31 * result + (unit?.hashCode() ?: 0)
        result = 31 * result + (unitCode?.hashCode() ?: 0)
        result = 31 * result + (unitCodeName?.hashCode() ?: 0)
        result = 31 * result + (rate?.hashCode() ?: 0)
        result = 31 * result + (taskId?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + (gridCode?.hashCode() ?: 0)
        result = 31 * result + (gridPercent?.hashCode() ?: 0)
        result = 31 * result + (earnDeductCode?.hashCode() ?: 0)
        result = 31 * result + (earnDeductAbbrev?.hashCode() ?: 0)
        result = 31 * result + (earnDeductDesc?.hashCode() ?: 0)
        result = 31 * result + (earning?.hashCode() ?: 0)
        result = 31 * result + (comments?.hashCode() ?: 0)
        result = 31 * result + (taskDesc?.hashCode() ?: 0)
        result = 31 * result + (locationDesc?.hashCode() ?: 0)
        result = 31 * result + (positionDesc?.hashCode() ?: 0)
        return result
    }
}
