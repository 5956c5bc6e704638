/*
 * Shows why URL validation failed and offers a back-arrow button to retry. The message text comes
 * from the navigation arguments under the message key. The retry button pops back to the screen
 * that navigated here.
 */
package ca.brinera.mobile.feature.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.model.Extras
import ca.brinera.mobile.util.getTintedDrawable
import com.google.android.material.button.MaterialButton

class SetupFailedFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_setup_failed, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without arguments the layout's own text stays. The key must match the one the sender stored
    // the message under.
    if (arguments != null) {
      val messageView = requireView().findViewById<TextView>(R.id.sync_fail_text_view)
      messageView.text = arguments?.getCharSequence(Extras.MESSAGE.toString()).toString()
    }

    val drawable = activity!!.getTintedDrawable(R.drawable.ic_arrow_back, R.color.primary)
    val button = requireView().findViewById<MaterialButton>(R.id.repeat_sync_button)
    // The tinted arrow goes in the start slot, to the left of the label.
    button?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)


    val repeatSyncButton = requireView().findViewById<MaterialButton>(R.id.repeat_sync_button)
    repeatSyncButton?.setOnClickListener {
      // navigateUp returns to the previous destination in the graph. Coming from the entry screen,
      // that is the URL form again, with its field and buttons rebuilt.
      Navigation.findNavController(view).navigateUp()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
