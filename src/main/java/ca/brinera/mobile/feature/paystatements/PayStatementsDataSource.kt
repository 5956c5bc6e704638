/*
 * Contract for fetching pay statements: pages by take and skip, statements selected by run,
 * cancelled run numbers within a range, and one statement's details and PDF bytes. Every call is
 * asynchronous and reports through a Result callback.
 */
package ca.brinera.mobile.feature.paystatements

import ca.brinera.mobile.feature.paystatements.model.PayStatement
import ca.brinera.mobile.feature.paystatements.model.PayStatementDetails
import ca.brinera.mobile.feature.shared.model.Result

interface PayStatementsDataSource {
    fun getPayStatementsPage(
        employeeNumber: String?,
        take: Int,
        skip: Int,
        sort: String?,
        desc: Boolean,
        callback: (Result<Array<PayStatement>>) -> Unit
    )

    /**
     * The two run bounds limit which cancelled run numbers come back.
     */
    fun getCancelledRuns(
        employeeNumber: String?,
        minRun: Int,
        maxRun: Int,
        callback: (Result<Array<Int>>) -> Unit
    )

    fun getPayStatementsSorted(
        employeeNumber: String?,
        minRun: Int,
        sort: String?,
        desc: Boolean,
        callback: (Result<Array<PayStatement>>) -> Unit
    )

    fun getStatementPdf(employeeNumber: String?, runNumber: Int, callback: (Result<ByteArray>) -> Unit)

    fun getPayStatementDetails(
        employeeNumber: String?,
        run: Int,
        callback: (Result<PayStatementDetails>) -> Unit
    )
}
