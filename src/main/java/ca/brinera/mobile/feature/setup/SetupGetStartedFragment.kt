/*
 * Setup's opening screen, which shows a button with a forward arrow leading to setup and an
 * always-visible help action leading to support. The help action only appears because onCreateView
 * calls setHasOptionsMenu before the menu is built.
 */
package ca.brinera.mobile.feature.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import ca.brinera.mobile.R
import ca.brinera.mobile.util.getTintedDrawable
import kotlinx.android.synthetic.main.fragment_setup_get_started.*

class SetupGetStartedFragment : Fragment() {

    override fun onResume() {
        super.onResume()
        val activity = activity!! as AppCompatActivity
        // This runs on every resume, so the Up arrow stays hidden when the user comes back from
        // support or setup.
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Enables the support item in the options menu
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_setup_get_started, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The item gets no id, so its own listener handles clicks, not onOptionsItemSelected;
        // returning true consumes the click.
        menu.add(R.string.support_button).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_help)
            setOnMenuItemClickListener {
                Navigation.findNavController(view!!).navigate(R.id.action_getStartedFragment_to_supportFragment)
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = activity!!
        val arrowIcon = context.getTintedDrawable(
            drawableRes = R.drawable.ic_arrow_forward,
            colorRes = R.color.primary
        )
        // The tinted arrow goes in the end (right) slot and is sized to its intrinsic bounds.
        link_button.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null)

        // The listener finds the NavController from the clicked view when it is clicked.
        link_button?.setOnClickListener(
            Navigation.createNavigateOnClickListener(R.id.action_getStartedFragment_to_setupFragment)
        )
    }

}
