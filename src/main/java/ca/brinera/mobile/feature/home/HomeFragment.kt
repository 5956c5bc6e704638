/*
 * Shows the home screen and fills its greeting text from HomeViewModel. Both onResume and the
 * employee-name observer set up in onCreate write buildGreeting's result into the same TextView,
 * so the view model must be assigned in onCreate before either runs.
 */
package ca.brinera.mobile.feature.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.BaseViewModel

/**
 * Greets the user by time of day and with the current employee name, if any.
 */
class HomeFragment : BaseFragment() {

    private lateinit var viewModel: HomeViewModel

    override fun onResume() {
        super.onResume()

        // The greeting is rebuilt on every resume because it depends on the current hour, which
        // may have changed while the screen was in the background.
        requireView().findViewById<TextView>(R.id.user_greeting_text).text = viewModel.buildGreeting()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pageIndex = -1

        activity?.let {
            // The provider is keyed on the activity, so this view model outlives the fragment;
            // when there is no activity, the exception below is thrown instead.
            ViewModelProviders.of(it).get(HomeViewModel::class.java)?.let {home ->
                viewModel = home
                // The greeting includes the employee name, so it is rebuilt whenever that value
                // changes.
                BaseViewModel.employeeNameLiveData.observe(this, Observer {
                    requireView().findViewById<TextView>(R.id.user_greeting_text).text = viewModel.buildGreeting()
                })
            }
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The activity's toolbar title is reset to the app name each time this view is created.
        activity!!.findViewById<Toolbar>(R.id.toolbar).title = context!!.resources.getString(R.string.app_name)

        return inflater.inflate(R.layout.fragment_home, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
