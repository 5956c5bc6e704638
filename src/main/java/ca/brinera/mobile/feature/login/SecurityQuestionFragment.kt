/*
 * Shows the security questions held by the shared AuthenticationViewModel in a list backed by
 * QuestionAdapter, which writes typed answers and cleared errors straight into the same
 * SecurityAnswer objects. Submitting, from the button or the keyboard's Done action, first flags
 * any blank answers. If none are blank, it shows a loading state and sends the answers to the view
 * model. The result callback then closes the activity, moves on to company selection, or shows a
 * snackbar and restores the form. onCreate must set authViewModel before onViewCreated reads it.
 */
package ca.brinera.mobile.feature.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.StartupActivity
import ca.brinera.mobile.feature.shared.model.AuthenticationState
import ca.brinera.mobile.util.finishActivity
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.showSnackbar
import kotlinx.android.synthetic.main.fragment_login_security_question.*

class SecurityQuestionFragment : Fragment() {

    // Refreshed by submitAnswers to show errors; not set when onViewCreated leaves early because
    // there are no questions.
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var authViewModel: AuthenticationViewModel
    // Null until onCreateOptionsMenu runs, so setLoading only toggles it once the menu exists.
    private var cancelMenuItem: MenuItem? = null

    /**
     * Show or hide the loading UI.
     */
    private fun setLoading(loading: Boolean) {
        // Safe calls let this run even when the synthetic views are null, for example when no view
        // is present as the answer callback returns.
        if(loading) {
            secret_questions_layout?.visibility = View.GONE
            progress_layout?.visibility = View.VISIBLE
            cancelMenuItem?.isEnabled = false
        } else {
            progress_layout?.visibility = View.GONE
            secret_questions_layout?.visibility = View.VISIBLE
            cancelMenuItem?.isEnabled = true
        }
    }

    private fun submitAnswers() {
        val answers = authViewModel.securityAnswers
        var hasErrors = false
        // Every blank answer is flagged, not just the first, so all missing fields show at once;
        // errors on non-blank answers are left for the adapter to clear as text changes.
        for (ele in answers) {
            if(ele.answer.isNullOrBlank()) {
                ele.error = context?.getString(R.string.security_answer_required)
                hasErrors = true
            }
        }

        if(hasErrors) {
            // The adapter copies each SecurityAnswer's error in onBindViewHolder, so a full rebind
            // is what puts the messages on screen.
            viewAdapter.notifyDataSetChanged()
            return
        }

        // Turn on loading
        setLoading(true)

        // The list sent is the same one the adapter edits in place, so it holds what the user
        // typed.
        authViewModel.answerSecurityQuestions(authViewModel.securityAnswers) { state, error ->
            // If authentication was unsuccessful
            error?.let {
                // Show the error message
                setLoading(false)
                view.showSnackbar(it)
                return@answerSecurityQuestions
            }

            // A state other than these two, with no error, is still treated as a failure.
            when(state) {
                AuthenticationState.AUTHENTICATED -> {
                    // Authentication successful. Close Remote authentication UI
                    activity?.finish()
                }
                AuthenticationState.COMPANY_SELECTION -> {
                    // Navigate to company login fragment to allow the User to select a company
                    view?.let { Navigation.findNavController(it).navigate(R.id.action_login_secur_quest_to_company_login) }
                }
                else -> {
                    // Display generic error message to the User
                    setLoading(false)
                    view.showSnackbar(R.string.generic_error)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_login_security_question, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item is kept so setLoading can disable cancel while a request is in flight.
        cancelMenuItem = menu.add(R.string.cancel)
        cancelMenuItem!!.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            icon = activity!!.getTintedDrawable(R.drawable.ic_cancel, R.color.primary)
            setOnMenuItemClickListener {
                activity?.finishActivity()
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model comes from StartupActivity.instance rather than this fragment, so the
        // answers are shared with anything else using that activity as owner.
        val mActivity = activity ?: throw Exception("Invalid Activity")
        authViewModel = ViewModelProviders.of(StartupActivity.instance).get(AuthenticationViewModel::class.java)
            ?: throw Exception("Invalid Activity")

        (mActivity as AppCompatActivity).supportActionBar?.title = mActivity.resources.getString(R.string.secret_questions)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no questions to ask then show an error
        if(authViewModel.securityAnswers.isEmpty()) {
            // With no questions the user is sent back to login, and viewAdapter stays unset.
            view.showSnackbar(R.string.empty_security_questions)
            Navigation.findNavController(view).navigate(R.id.action_exit_login_secur_quest_to_login)
            return
        }

        viewManager = LinearLayoutManager(context)
        // Passing submitAnswers gives the keyboard's Done action the same checks as the button.
        viewAdapter = QuestionAdapter(authViewModel.securityAnswers, this::submitAnswers)
        view.findViewById<RecyclerView>(R.id.my_recycler_view).apply {
            setHasFixedSize(false)
            layoutManager = viewManager
            adapter = viewAdapter
        }


        submit_answer_button.setOnClickListener {
           submitAnswers()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
