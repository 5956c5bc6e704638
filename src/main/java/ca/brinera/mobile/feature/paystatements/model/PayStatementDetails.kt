/*
 * Holds one statement's details as Gson reads them, matching each property to its capitalized JSON
 * key through @SerializedName.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Gson model of one statement's details: the paying company, the pay period and the deposit,
 * earning, benefit and deduction lines. Any key missing from the JSON leaves its property null.
 */
class PayStatementDetails {

    @SerializedName("CompanyName")
    var companyName: String? = null

    @SerializedName("Address1")
    var address1: String? = null

    @SerializedName("Address2")
    var address2: String? = null

    @SerializedName("Address3")
    var address3: String? = null

    @SerializedName("Address4")
    var address4: String? = null

    /**
     * Gson parses this with the date format its instance is set up with; a value that format can't
     * read fails the whole parse.
     */
    @SerializedName("PayEndingDate")
    var payEndingDate: Date? = null

    @SerializedName("EmployeeLocation")
    var employeeLocation: String? = null

    /**
     * A missing key leaves null and an empty array gives an empty list, so callers handle both.
     */
    @SerializedName("Deposits")
    var deposits: List<PayStatementDeposit>? = null

    @SerializedName("Earnings")
    var earnings: List<PayStatementEarning>? = null

    @SerializedName("Benefits")
    var benefits: List<PayStatementBenefit>? = null

    @SerializedName("Deductions")
    var deductions: List<PayStatementDeduction>? = null
}
