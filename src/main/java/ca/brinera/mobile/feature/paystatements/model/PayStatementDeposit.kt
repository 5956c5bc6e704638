/*
 * Records one deposit of pay into a bank account. Unlike the other pay statement models here, it
 * compares and hashes both of its fields.
 */
package ca.brinera.mobile.feature.paystatements.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class PayStatementDeposit {


    @SerializedName("DepositAmount")
    var depositAmount: BigDecimal? = null

    @SerializedName("BankAccount")
    var bankAccount: String? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as PayStatementDeposit
        // BigDecimal equality counts scale, so an amount of 10.0 is not equal to 10.00 here.
        if (depositAmount != that.depositAmount) return false
        return bankAccount == that.bankAccount

    }

    override fun hashCode(): Int {
        var result = depositAmount?.hashCode() ?: 0
        result = 31 * result + (bankAccount?.hashCode() ?: 0)
        return result
    }
}
