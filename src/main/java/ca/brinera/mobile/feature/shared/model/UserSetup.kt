/*
 * Holds a user's setup as Gson reads it from JSON, mapping each capitalized key in @SerializedName
 * onto a Kotlin property; keys missing from the JSON keep the defaults below, null for most fields
 * and empty arrays for the groups and menu.
 */
package ca.brinera.mobile.feature.shared.model

import com.google.gson.annotations.SerializedName

class UserSetup {
    @SerializedName("UserClass")
    var userClass: UserClass? = null

    @SerializedName("UserName")
    var userName: String? = null

    /**
     * The empty array default lets callers iterate without a null check when the key is absent.
     */
    @SerializedName("UserGroups")
    var userGroups: Array<String> = arrayOf()

    @SerializedName("Key")
    var key: String? = null

    @SerializedName("EmployeeName")
    var employeeName: String? = null

    @SerializedName("EmpNo")
    var empNo: String? = null

    @SerializedName("Menu")
    var menu: Array<MenuItem> = arrayOf()

    @SerializedName("Settings")
    var settings: CompanySettings? = null

    @SerializedName("DateAndTimeFormat")
    var dateAndTimeFormat: String? = null

    @SerializedName("DateFormat")
    var dateFormat: String? = null

    @SerializedName("PayRateMask")
    var payRateMask: String? = null

    @SerializedName("PayRatePrecision")
    var payRatePrecision: Int? = null
}
