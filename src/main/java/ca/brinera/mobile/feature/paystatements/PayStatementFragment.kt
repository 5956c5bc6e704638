/*
 * Screen that shows the details of one pay statement. onAttach takes the host activity as the
 * LoadingView. onCreate reads the navigation arguments and gets a PayStatementsViewModel keyed by
 * page index, then subscribes to its session-expiry and error events. onViewCreated shows the
 * loading state, observes the details, fills the header text and four item lists, and only then
 * asks the view model to load. Errors show a snackbar and return to the statements list; an
 * expired session restarts the app. When the company setting asks for it, the options menu offers
 * a PDF view.
 */
package ca.brinera.mobile.feature.paystatements

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.paystatements.model.PayStatementView
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.format
import ca.brinera.mobile.util.popBackStack
import ca.brinera.mobile.util.showSnackbar

class PayStatementFragment : BaseFragment() {

    /**
     * Scoped to the activity and keyed by page index, so it outlives this fragment and is shared
     * by any screen that uses the same key.
     */
    private lateinit var viewModel: PayStatementsViewModel
    /**
     * Set in onAttach by casting the host context, so a host that does not implement LoadingView
     * throws ClassCastException there.
     */
    private lateinit var listener: LoadingView

    /**
     * Mirrors the loading state to the host and hides the whole statement while loading; it needs
     * an existing view, because requireView throws otherwise.
     */
    private fun setLoading(isLoading: Boolean) {
        listener.setLoading(isLoading)
        if (isLoading) {
            requireView().findViewById<NestedScrollView>(R.id.statement_scrollview).visibility = View.GONE
        } else {
            requireView().findViewById<NestedScrollView>(R.id.statement_scrollview).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = PayStatementDetailsFragmentArgs.fromBundle(arguments)
        // menuId from the navigation arguments becomes pageIndex, which later keys the view model
        // and the PDF navigation.
        this.pageIndex = args.menuId

        // The key is the index as text, so for example page index 3 uses key "3".
        viewModel = ViewModelProviders.of(activity!!).get(pageIndex.toString(), PayStatementsViewModel::class.java)
        viewModel.unauthorized.observe(this, Observer {
           // The reaction runs only when handle() returns false.
           if(!it.handle()) {
               showSessionExpired()
           }
        })
        viewModel.errors.observe(this, Observer {
            if (!it.handle()) {
                showError(it.eventArg)
            }
        })
    }

    /**
     * Shows the expired-session message, then restarts the app; if the fragment is already
     * detached, activity is null and the restart is skipped.
     */
    fun showSessionExpired() {
        view.showSnackbar(R.string.expired_session)
        activity?.also {
            ActivityUtils.restartApp(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as LoadingView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Needs viewModel, which onCreate sets before the menu is built; the PDF item is added
        // only when the company's payStatementView equals DETAILS_PDF.
        if (viewModel.companySettings.payStatementView == PayStatementView.DETAILS_PDF.value) {
            val menuItem = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.pdf_menu_item))
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menuItem.setOnMenuItemClickListener {
                // Navigates with the same pageIndex so the PDF screen works on the same statement.
                PayStatementHelper.navigateTo(view!!, pageIndex)
                true
            }
        }
    }

    /**
     * Stops loading and shows the server message, or a generic not-responding text when the
     * message is null. It then pops back to payStatementsFragment; false keeps that destination on
     * the stack.
     */
    fun showError(error: String?) {
        setLoading(false)
        if (error != null) {
            view.showSnackbar(error)
        } else {
            view.showSnackbar(R.string.server_not_responding)
        }
        view.popBackStack(R.id.payStatementsFragment, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, onCreateOptionsMenu is never invoked and the PDF item never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_pay_statement, container, false)
    }

    @Suppress("SpellCheckingInspection")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The statement stays hidden from here until the first details arrive.
        setLoading(true)
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; a null emission
        // only clears the loading state.
        viewModel.details.observe(viewLifecycleOwner, Observer { payStatementDetails ->
            setLoading(false)
            payStatementDetails?.run {
                requireView().findViewById<TextView>(R.id.comp_name_text_view).setText(this.companyName)

                // Each address line is hidden when null or blank and shown with its text
                // otherwise.
                if (this.address1.isNullOrBlank()) {
                    requireView().findViewById<TextView>(R.id.payroll_company_address1_text_view).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.payroll_company_address1_text_view).setText(this.address1)
                }

                if (this.address2.isNullOrBlank()) {
                    requireView().findViewById<TextView>(R.id.payroll_company_address2_text_view).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.payroll_company_address2_text_view).setText(this.address2)
                }

                if (this.address3.isNullOrBlank()) {
                    requireView().findViewById<TextView>(R.id.payroll_company_address3_text_view).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.payroll_company_address3_text_view).setText(this.address3)
                }

                if (this.address4.isNullOrBlank()) {
                    requireView().findViewById<TextView>(R.id.payroll_company_address4_text_view).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.payroll_company_address4_text_view).setText(this.address4)
                }

                // A null payEndingDate leaves the date empty; otherwise it is formatted with the
                // view model's startParam date format, which must be non-null or the !! throws.
                view.findViewById<TextView>(R.id.pay_period_date_text_view).text =
                    this.payEndingDate?.let {
                        it.format(
                            viewModel
                                .startParam
                                .dateFormat!!
                                .toString()
                        )
                    }
                requireView().findViewById<TextView>(R.id.location_text_view).text = this.employeeLocation
                // The four lists get the same setup: a vertical linear layout, nested scrolling
                // off so the outer NestedScrollView scrolls the page as one, and a divider between
                // rows.
                val depositsAdapter = PayStatementDetailsAdapter()
                requireView().findViewById<RecyclerView>(R.id.deposits_list_view).apply {
                    layoutManager = LinearLayoutManager(activity).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    adapter = depositsAdapter
                    isNestedScrollingEnabled = false
                    addItemDecoration(DividerItemDecoration(this@PayStatementFragment.context, DividerItemDecoration.VERTICAL))
                }

                val earningsAdapter = PayStatementDetailsAdapter()
                requireView().findViewById<RecyclerView>(R.id.earnings_list_view).apply {
                    layoutManager = LinearLayoutManager(activity).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    adapter = earningsAdapter
                    isNestedScrollingEnabled = false
                    addItemDecoration(DividerItemDecoration(this@PayStatementFragment.context, DividerItemDecoration.VERTICAL))
                }

                val benefitsAdapter = PayStatementDetailsAdapter()
                requireView().findViewById<RecyclerView>(R.id.benefits_list_view).apply {
                    layoutManager = LinearLayoutManager(activity).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    adapter = benefitsAdapter
                    isNestedScrollingEnabled = false
                    addItemDecoration(DividerItemDecoration(this@PayStatementFragment.context, DividerItemDecoration.VERTICAL))
                }

                val deductionsAdapter = PayStatementDetailsAdapter()
                requireView().findViewById<RecyclerView>(R.id.deductions_list_view).apply {
                    layoutManager = LinearLayoutManager(activity).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    adapter = deductionsAdapter
                    isNestedScrollingEnabled = false
                    addItemDecoration(DividerItemDecoration(this@PayStatementFragment.context, DividerItemDecoration.VERTICAL))
                }

                // Each of the four lists must be non-null, or the !! throws. An empty list hides
                // its whole section, while a non-empty one goes to its adapter together with
                // startParam, which the adapter receives for formatting.
                if (this.deposits!!.isEmpty()) {
                    UiUtils.hideView(requireView().findViewById<ConstraintLayout>(R.id.deposits_container))
                } else {
                    depositsAdapter.setData(this.deposits!!, viewModel.startParam)
                    depositsAdapter.notifyDataSetChanged()
                }

                if (this.earnings!!.isEmpty()) {
                    UiUtils.hideView(requireView().findViewById<ConstraintLayout>(R.id.earnings_container))
                } else {
                    earningsAdapter.setData(this.earnings!!, viewModel.startParam)
                    earningsAdapter.notifyDataSetChanged()
                }

                if (this.benefits!!.isEmpty()) {
                    UiUtils.hideView(requireView().findViewById<ConstraintLayout>(R.id.benefits_container))
                } else {
                    benefitsAdapter.setData(this.benefits!!, viewModel.startParam)
                    benefitsAdapter.notifyDataSetChanged()
                }

                if (this.deductions!!.isEmpty()) {
                    UiUtils.hideView(requireView().findViewById<ConstraintLayout>(R.id.deductions_container))
                } else {
                    deductionsAdapter.setData(this.deductions!!, viewModel.startParam)
                    deductionsAdapter.notifyDataSetChanged()
                }

                setLoading(false)
            }
        })
        // Runs after the observer is registered, so the loaded details reach the code above.
        viewModel.loadDetails()
    }
}
