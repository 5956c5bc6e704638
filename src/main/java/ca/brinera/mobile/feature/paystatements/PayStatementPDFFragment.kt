/*
 * Shows one pay statement as a PDF. It shares the activity-scoped PayStatementsViewModel keyed by
 * the menu id, so it sees the statement chosen on the list screen. It then asks that ViewModel for
 * the PDF and renders the returned bytes in a PDFView. The host's loading indicator stays on until
 * the PDF finishes loading, or until an error pops back to the statements list.
 */
package ca.brinera.mobile.feature.paystatements

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.util.logout
import ca.brinera.mobile.util.popBackStack
import ca.brinera.mobile.util.showSnackbar
import com.github.barteksc.pdfviewer.PDFView

class PayStatementPDFFragment : BaseFragment() {

    private lateinit var viewModel: PayStatementsViewModel
    private lateinit var listener: LoadingView;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragmentArgs = PayStatementDetailsFragmentArgs.fromBundle(arguments)
        pageIndex = fragmentArgs.menuId

        // The key is the menu id as a string, so the list screen and the PDF screen for the same
        // menu get one shared instance.
        viewModel =
            ViewModelProviders.of(activity!!).get(
                pageIndex.toString(),
                PayStatementsViewModel::class.java
            )

        // Each of these callbacks acts only when handle() returns false for the event.
        viewModel.unauthorized.observe(this, Observer { event ->
            if (!event.handle()) handleExpiredSession()
        })

        viewModel.errors.observe(this, Observer { event ->
            if (!event.handle()) showError(event.eventArg)
        })
    }

    fun handleExpiredSession() {
        view.showSnackbar(R.string.expired_session)
        activity?.logout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement LoadingView; any other host makes this cast throw.
        listener = context as LoadingView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_statement_pdf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listener.setLoading(true)

        // Registered before loadPdf so the result is delivered here; null data renders nothing and
        // leaves the loading indicator on.
        viewModel.pdfData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                view.findViewById<PDFView>(R.id.pdf_view).fromBytes(it)
                    .onLoad { listener.setLoading(false) }
                    .load()
            }
        })

        viewModel.loadPdf()
    }

    fun showError(message: String?) {
        listener.setLoading(false)

        if (message != null)
            view.showSnackbar(message)
        else
            view.showSnackbar(R.string.server_not_responding)

        // Passing false keeps the statements list itself on the back stack and removes only the
        // screens above it.
        view.popBackStack(R.id.payStatementsFragment, false)
    }

}
