/*
 * Implements the pay statement data source over Retrofit. Each method builds a call on the lazily
 * created endpoint interface and enqueues it. onResponse passes the response, and onFailure passes
 * null, into the requestHandler supplied by a base-class helper, which delivers a Result to the
 * caller's callback. JSON endpoints go through executeWithAuth. The PDF download goes through
 * executeAuthorized with pdfConverter, because its body is raw bytes.
 */
package ca.brinera.mobile.feature.paystatements

import android.content.Context
import ca.brinera.mobile.feature.paystatements.model.PayStatement
import ca.brinera.mobile.feature.paystatements.model.PayStatementDetails
import ca.brinera.mobile.feature.shared.RemoteAuthService
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.Result
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Every request is wrapped by the RemoteAuthService helpers. A transport failure is logged and
 * reported as toResult(null), so callers only ever handle a Result.
 */
class PayStatementsService(
    context: Context,
    startParam: ProgramParameter
) : RemoteAuthService(context, startParam),
    PayStatementsDataSource {
    /**
     * Built on first use, after RemoteAuthService has finished constructing, so retrofitFactory
     * runs once for this instance.
     */
    private val payStatementService: PayStatementsServiceApi by lazy {
        retrofitFactory().create(PayStatementsServiceApi::class.java)
    }

    override fun getPayStatementDetails(
        employeeNumber: String?,
        run: Int,
        callback: (Result<PayStatementDetails>) -> Unit
    ) {
        // Retrofit calls onResponse for HTTP error statuses as well, so telling success from
        // failure is left entirely to requestHandler.
        executeWithAuth(callback) { requestHandler ->
            payStatementService.getPayStatementDetails(employeeNumber, run)
                .enqueue(object : Callback<PayStatementDetails> {
                    override fun onResponse(
                        call: Call<PayStatementDetails>,
                        response: Response<PayStatementDetails>
                    ) {
                        requestHandler(response)
                    }

                    override fun onFailure(call: Call<PayStatementDetails>, t: Throwable) {
                        t.printStackTrace()
                        requestHandler(null)
                    }
                })
        }
    }

    override fun getPayStatementsPage(
        employeeNumber: String?,
        take: Int,
        skip: Int,
        sort: String?,
        desc: Boolean,
        callback: (Result<Array<PayStatement>>) -> Unit
    ) {
        executeWithAuth(callback) { requestHandler ->
            payStatementService.getPayStatementsPage(employeeNumber, take, skip, sort, desc)
                .enqueue(object : Callback<Array<PayStatement>> {
                    override fun onResponse(
                        call: Call<Array<PayStatement>>,
                        response: Response<Array<PayStatement>>
                    ) {
                        requestHandler(response)
                    }

                    override fun onFailure(
                        call: Call<Array<PayStatement>>,
                        t: Throwable
                    ) {
                        t.printStackTrace()
                        requestHandler(null)
                    }
                })
        }
    }

    override fun getPayStatementsSorted(
        employeeNumber: String?,
        runNumber: Int,
        sort: String?,
        desc: Boolean,
        callback: (Result<Array<PayStatement>>) -> Unit
    ) {
        executeWithAuth(callback) { requestHandler ->
            payStatementService.getPayStatementsSorted(employeeNumber, runNumber, sort, desc)
                .enqueue(object : Callback<Array<PayStatement>> {
                    override fun onResponse(
                        call: Call<Array<PayStatement>>,
                        response: Response<Array<PayStatement>>
                    ) {
                        requestHandler(response)
                    }

                    override fun onFailure(call: Call<Array<PayStatement>>, t: Throwable) {
                        t.printStackTrace()
                        requestHandler(null)
                    }

                })
        }
    }

    override fun getStatementPdf(
        employeeNumber: String?,
        runNumber: Int,
        callback: (Result<ByteArray>) -> Unit
    ) {
        // The PDF path uses executeAuthorized with pdfConverter and hands the raw response to
        // requestHandler, or null on failure. The request always sends password=false, and employeeNumber is
        // not sent.
        executeAuthorized(callback, converter = pdfConverter) { requestHandler ->
            payStatementService.getStatementPdf(false, runNumber)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        requestHandler(response)
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        requestHandler(null)
                    }
                })
        }
    }

    override fun getCancelledRuns(
        employeeNumber: String?,
        minRun: Int,
        maxRun: Int,
        callback: (Result<Array<Int>>) -> Unit
    ) {
        executeWithAuth(callback) { requestHandler ->
            payStatementService.getCancelledRuns(employeeNumber, maxRun, minRun)
                .enqueue(object : Callback<Array<Int>> {
                    override fun onResponse(
                        call: Call<Array<Int>>,
                        response: Response<Array<Int>>
                    ) {
                        requestHandler(response)
                    }

                    override fun onFailure(call: Call<Array<Int>>, t: Throwable) {
                        t.printStackTrace()
                        requestHandler(null)
                    }

                })
        }
    }

    /**
     * Retrofit endpoints, resolved against the base URL from retrofitFactory().
     */
    interface PayStatementsServiceApi {
        /**
         * Same path as getPayStatementsSorted; the two are told apart only by their queries, take
         * and skip here versus run there.
         */
        @GET("PayStatements")
        fun getPayStatementsPage(
            @Query("empno") empNumber: String?,
            @Query("take") take: Int,
            @Query("skip") skip: Int,
            @Query("sort") sort: String?,
            @Query("desc") desc: Boolean
        ): Call<Array<PayStatement>>

        @GET("PayStatements")
        fun getPayStatementsSorted(
            @Query("empno") empNumber: String?,
            @Query("run") runNumber: Int,
            @Query("sort") sort: String?,
            @Query("desc") desc: Boolean
        ): Call<Array<PayStatement>>

        /**
         * Asks the server for PDF content; the raw ResponseBody return type means Retrofit applies
         * no JSON conversion to it.
         */
        @Headers(
            "Accept: application/pdf"
        )
        @GET("PayStatement/pdf")
        fun getStatementPdf(
            @Query("password") password: Boolean?,
            @Query("run") runNumber: Int
        ): Call<ResponseBody>

        /**
         * Returns run numbers only, not statements.
         */
        @GET("PayStatements/Cancelled")
        fun getCancelledRuns(
            @Query("empno") empNumber: String?,
            @Query("maxRun") maxRun: Int,
            @Query("minRun") minRun: Int
        ): Call<Array<Int>>

        @GET("PayStatement")
        fun getPayStatementDetails(
            @Query("empno") empNumber: String?,
            @Query("run") run: Int
        ): Call<PayStatementDetails>
    }
}
