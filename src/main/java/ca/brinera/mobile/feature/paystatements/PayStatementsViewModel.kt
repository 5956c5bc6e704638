package ca.brinera.mobile.feature.paystatements

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.paystatements.model.PayStatement
import ca.brinera.mobile.feature.paystatements.model.PayStatementDetails
import ca.brinera.mobile.feature.shared.BaseViewModel
import ca.brinera.mobile.feature.shared.model.CacheKeys
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.NetworkConnection
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ResultStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * With populate false, nothing is injected and no service is created, so any call that reaches
 * payStatementService throws until it is assigned.
 */
class PayStatementsViewModel @JvmOverloads constructor(populate: Boolean = true) : BaseViewModel() {
    override var menuItem: MenuItem? = null
        set(value) {
            field = value
            (payStatementService as PayStatementsService).selectedMenuItem = value
        }
    var isAllLoaded: Boolean = false
        private set
    var isLoading = false
    /**
     * Selects the statement whose details and PDF are loaded, and is part of their cache keys.
     */
    var runNumber: Int = 0
    private val sortDescending = true
    val pdfData: MutableLiveData<ByteArray> = MutableLiveData<ByteArray>()
    private val _statements = MutableLiveData<List<PayStatement>>(ArrayList())
    val statements: LiveData<List<PayStatement>>
        get() = _statements
    val details: MutableLiveData<PayStatementDetails> = MutableLiveData<PayStatementDetails>()
    private val errorEvents = MutableLiveData<Event<String>>()
    val errors: LiveData<Event<String>>
        get() = errorEvents
    private val unauthorizedEvents = MutableLiveData<Event<Unit>>()
    val unauthorized: LiveData<Event<Unit>>
        get() = unauthorizedEvents
    private val statementCountEvents = MutableLiveData<Event<Int>>()
    val statementCount: LiveData<Event<Int>>
        get() = statementCountEvents
    private lateinit var payStatementService: PayStatementsDataSource

    init {
        if (populate) {
            App.component.inject(this)
            payStatementService = PayStatementsService(context, startParam)
        }
    }


    /**
     * Returns true only when the result is neither UNAUTHORIZED nor ERROR. An ERROR without a
     * message fails silently, with no event posted.
     */
    private fun checkResult(result: Result<*>): Boolean {
        if (result.status === ResultStatusCode.UNAUTHORIZED) {
            unauthorizedEvents.postValue(Event(Unit))
            return false
        }

        if (result.status === ResultStatusCode.ERROR) {
            val message = result.message
            if (message != null) {
                errorEvents.postValue(Event(message))
            }
            return false
        }
        return true
    }

    /**
     * Employee number of the start parameter, or an empty string if it has none.
     */
    val employeeNumber: String
        get() = startParam.empNo ?: ""

    private val statementsKey: String
        get() {
            return buildKey(
                CacheKeys.PAY_STATEMENTS.value + "." + employeeNumber
            )
        }


    /**
     * Initial load
     * # Class description
     * Load the cached statements for the view, then load the statements around them.
     */
    fun initialLoad() {
        // Runs on Main so the cached list can be set with value rather than postValue, which makes
        // it visible to loadAdjacentStatements on the next line.
        viewModelScope.launch(Dispatchers.Main) {
            val cached = withContext(Dispatchers.IO) {
                cacheStore.getList<PayStatement>(
                    statementsKey,
                    PayStatement::class.java
                )
            }
            if (cached != null) {
                _statements.value = cached.first
            }
            loadAdjacentStatements()
        }
    }


    /**
     * Sorted Load
     *
     *
     * # Class description
     * Load the next page of statements for the view, starting after the ones already loaded.
     * If all statements are already loaded or a load is running, return.
     * If we have no connection, signal an event with the error string and return.
     * Otherwise indicate that loading has started and request the page from the service,
     * along with a callback to act on the result.
     *
     *
     * # Results
     * # Side effects
     * sends a error event with string if no connection is present
     * the service callback updates the statements, the count event and loading
     */
    fun loadStatements() {
        // Keeps page requests from overlapping. The flag is cleared in the callback whatever the
        // result is.
        if (isLoading || this.isAllLoaded) {
            return
        }
        if (network.getNetworkConnection() === NetworkConnection.NONE) {
            errorEvents.postValue(Event(context.getString(R.string.cannot_load_pay_statements_no_internet)))
            return
        }
        isLoading = true


        // The offset is the number already loaded. For example, with 40 loaded, the next request
        // asks for 20 starting at 40.
        val from = statements.value?.size ?: 0
        payStatementService.getPayStatementsPage(
            employeeNumber,
            PAY_STATEMENT_LIMIT,
            from,
            null,
            sortDescending
        ) { result ->
            if (checkResult(result)) {
                val list = result.value

                // A short page means the end was reached. For example, 13 results against a limit
                // of 20 stop further paging.
                if (list != null && list.size < PAY_STATEMENT_LIMIT) isAllLoaded = true
                if (list != null) updateStatements(list.asList(), null)
                // Posts the size of this page, not of the whole list.
                this.statementCountEvents.postValue(Event(list?.size ?: 0))
            }
            this.isLoading = false
        }
    }

    private val statementKey: String
        get() {
            return buildKey(
                CacheKeys.PAY_STATEMENT.value + "." + employeeNumber + "." + runNumber
            )
        }


    /**
     * Load Details
     *
     * Uses the cached details if present, otherwise loads them from the service and caches them.
     */
    fun loadDetails() {
        val vm = this
        // Runs on IO for the cache read, so every update from here uses postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val details =
                cacheStore.getValue<PayStatementDetails>(
                    statementKey,
                    PayStatementDetails::class.java
                )

            if (details != null) {
                vm.details.postValue(details.first)
                return@launch
            }

            if (network.getNetworkConnection() === NetworkConnection.NONE) {
                errorEvents.postValue(Event(context.getString(R.string.cannot_load_pay_statement_no_internet)))
                return@launch
            }

            payStatementService.getPayStatementDetails(
                employeeNumber,
                runNumber
            ) { result ->
                if (checkResult(result)) {
                    val details = result.value
                    details?.let {
                        vm.details.postValue(details)
                        // The cache write runs in its own coroutine, so the details are posted
                        // without waiting for it.
                        viewModelScope.launch(Dispatchers.IO) {
                            cacheStore.insertValue<PayStatementDetails>(
                                statementKey,
                                PayStatementDetails::class.java,
                                details,
                                true,
                                null
                            )
                        }
                    }
                }
            }
        }
    }


    private val pdfKey: String
        get() {
            return buildKey(
                CacheKeys.PAY_STATEMENT_PDF.value + "." + employeeNumber + "." + runNumber
            )
        }


    /**
     * Load PDF
     *
     *
     * # Class Description
     * Load the PDF for the current pay statement, from the cache if present.
     * If connection is unavailable, post an error event and break.
     * Otherwise download the PDF of the run the user chose, posting it to pdfData and caching it.
     */
    fun loadPdf() {
        viewModelScope.launch(Dispatchers.IO) {
            val pdf =
                cacheStore.getValue<ByteArray>(pdfKey, ByteArray::class.java)
            if (pdf != null) {
                pdfData.postValue(pdf.first)
                return@launch
            }

            if (network.getNetworkConnection() === NetworkConnection.NONE) {
                errorEvents.postValue(Event(context.getString(R.string.cannot_load_pay_statement_no_internet)))
                return@launch
            }

            // The run the user chose, as in the cache key: in PDF mode no details are loaded.
            payStatementService.getStatementPdf(
                employeeNumber,
                runNumber
            ) { result ->
                if (checkResult(result)) {
                    val pdf = result.value
                    pdf?.let {
                        pdfData.postValue(pdf)
                        viewModelScope.launch(Dispatchers.IO) {
                            cacheStore.insertValue<ByteArray>(
                                pdfKey,
                                ByteArray::class.java,
                                pdf,
                                true,
                                null
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * # Class description
     * Load the statements around the ones already in the storage.
     * If network unavailable, send event and return.
     * Find the statements with the lowest and highest run numbers.
     * If they exist, load the statements from the highest run number on,
     * update the statements and send the count, then load the cancelled runs
     * between the lowest and highest run numbers.
     * Otherwise load the next page of statements instead.
     */
    fun loadAdjacentStatements() {
        if (network.getNetworkConnection() === NetworkConnection.NONE) {
            errorEvents.postValue(Event(context.getString(R.string.cannot_load_pay_statements_no_internet)))
            return
        }

        val ps = statements.getValue()
        // A missing run number sorts last for the minimum and first for the maximum. Such a
        // statement is picked only when none has a run number.
        val first = ps!!.minByOrNull { s ->
            s.runNumber ?: Int.MAX_VALUE
        }
        val last = ps.maxByOrNull { s ->
            s.runNumber ?: Int.MIN_VALUE
        }

        // Both are null only when the list is empty. That case falls back to a normal page load.
        if (first != null && last != null) {
            this.payStatementService.getPayStatementsSorted(
                employeeNumber,
                last.runNumber!!,
                null,
                this.sortDescending
            ) { result ->
                if (checkResult(result)) {
                    val data = result.value

                    if (data != null && data.isNotEmpty()) this.updateStatements(data.asList(), null)

                    this.statementCountEvents.postValue(Event(data?.size ?: 0))
                }

                // Nested so it runs after the sorted load has finished. It runs whether or not
                // that load succeeded, and covers the range from the lowest to the highest run
                // already held.
                this.payStatementService.getCancelledRuns(
                    employeeNumber,
                    first.runNumber!!,
                    last.runNumber!!
                ) { result ->
                    if (checkResult(result)) {

                        if (result.value != null) {
                            val cancelled = result.value

                            if (cancelled != null && cancelled.isNotEmpty())
                                this.updateStatements(null, cancelled)
                        }
                    }
                }
            }
        } else loadStatements()
    }


    /**
     * Update Statements
     * @param data
     * @param cancelled
     *
     * # Class description
     * Merges the new statements and cancelled runs into the current list.
     * When the merge changed anything, the new list is posted and cached.
     */
    private fun updateStatements(data: List<PayStatement>?, cancelled: Array<Int>?) {
        val statements: List<PayStatement> = this.statements.getValue()!!
        PayStatementHelper.updateSortedRuns(
            data, statements, cancelled, sortDescending
        ) { newList, newCached ->
            if (newCached > 0) {
                viewModelScope.launch(Dispatchers.IO) {
                    _statements.postValue(newList)
                    cacheStore.insertValue<List<PayStatement>>(
                        statementsKey,
                        PayStatement::class.java,
                        newList,
                        true,
                        ArrayList::class.java
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Page size for both requests. A page shorter than this marks the list as fully loaded.
         */
        private const val PAY_STATEMENT_LIMIT = 20
    }
}
