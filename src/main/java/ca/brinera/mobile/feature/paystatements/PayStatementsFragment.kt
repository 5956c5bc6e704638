/*
 * Lists pay statements in a RecyclerView and opens the one that is tapped. The fragment gets an
 * activity-scoped PayStatementsViewModel keyed by the menu id and triggers its initial load once.
 * It redraws the adapter whenever statements change and asks for adjacent statements on
 * swipe-to-refresh. A tap stores the run number on the shared ViewModel, then navigates to either
 * the PDF screen or the details screen, depending on company settings. Errors, session expiry and
 * load counts arrive as ViewModel events and are reported with snackbars.
 */
package ca.brinera.mobile.feature.paystatements

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.paystatements.model.PayStatement
import ca.brinera.mobile.feature.paystatements.model.PayStatementView
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.util.logout
import ca.brinera.mobile.util.showSnackbar

class PayStatementsFragment : BaseFragment() {

    private lateinit var viewModel: PayStatementsViewModel
    private lateinit var listener: LoadingView
    /**
     * Limits initialLoad to the first onResume of this fragment instance, so coming back from a
     * statement screen does not reload the list.
     */
    private var needsInitialLoad = true

    override fun onResume() {
        super.onResume()

        if (needsInitialLoad) {
            viewModel.initialLoad()
            needsInitialLoad = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragmentArgs = PayStatementsFragmentArgs.fromBundle(arguments)
        pageIndex = fragmentArgs.menuId

        viewModel =
            ViewModelProviders.of(activity!!).get(
                pageIndex.toString(),
                PayStatementsViewModel::class.java
            )

        // Unlike the errors and counts below, every emission here logs out; the event is not
        // checked for having been handled.
        viewModel.unauthorized.observe(this, Observer {
            handleExpiredSession()
        })

        // Only a non-null result of handleEventArg reaches showError or showLoadStatus.
        viewModel.errors.observe(this, Observer { event ->
            event.handleEventArg()?.let { showError(it) }
        })

        viewModel.statementCount.observe(this, Observer { event ->
            event.handleEventArg()?.let { showLoadStatus(it) }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements LoadingView is kept; otherwise listener stays unset.
        if (context is LoadingView) listener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_statements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listener.setLoading(true)

        val onItemClick: (PayStatement) -> Unit = fun(payStatement: PayStatement) {
            // The next screen reads which statement to show from this shared ViewModel field, and
            // a null run number throws here.
            viewModel.runNumber = payStatement.runNumber!!

            // Compares the company's configured view with PDF.value; any other setting opens the
            // details screen, with the menu id passed under "menu_id".
            if (viewModel.companySettings.payStatementView == PayStatementView.PDF.value)
                PayStatementHelper.navigateTo(this.view!!, pageIndex)
            else
                Bundle().apply {
                    putInt("menu_id", pageIndex)
                    Navigation.findNavController(view)
                        .navigate(R.id.action_paymentsFragment_to_paymentDetailsFragment, this)
                }
        }

        // The adapter receives the ViewModel itself rather than a list, so the observer below only
        // signals a redraw.
        val adapter = PayStatementsAdapter(viewModel, onItemClick)

        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        view.findViewById<RecyclerView>(R.id.pay_statements_recycler_view).apply {
            layoutManager = linearLayoutManager
            this.adapter = adapter
            addItemDecoration(
                DividerItemDecoration(
                    this@PayStatementsFragment.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        // Each update ends both the initial loading state and any refresh spinner before the full
        // redraw.
        viewModel.statements.observe(viewLifecycleOwner, Observer {
            listener.setLoading(false)
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                .apply { if (this != null) isRefreshing = false }
            adapter.notifyDataSetChanged()
        })

        // Setup refresh listener which triggers new data loading
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener { viewModel.loadAdjacentStatements() }
    }

    private fun showLoadStatus(newStatements: Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

        // For example, 3 new statements shows "3 " followed by the statements_loaded text, while 0
        // and 1 use their own fixed messages.
        when (newStatements) {
            0 -> view.showSnackbar(
                R.string.no_new_pay_statements
            )
            1 -> view.showSnackbar(
                R.string.one_statement_loaded
            )
            else -> view.showSnackbar(
                "$newStatements ${context?.getString(R.string.statements_loaded)}"
            )
        }
    }

    fun showError(message: String?) {
        listener.setLoading(false)
        // Clears the spinner in case the error came from a swipe refresh.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            if (isRefreshing) isRefreshing = false
        }

        if (message != null) view.showSnackbar(message)
        else view.showSnackbar(R.string.server_not_responding)
    }

    fun handleExpiredSession() {
        view.showSnackbar(R.string.expired_session)
        activity?.logout()
    }
}
