/*
 * Shows the end-of-setup screen with a forward-arrow continue button. On attach, the host is kept
 * as the listener if it implements the nested callback interface, and a tap on the button reports
 * to it. The reference is cleared on detach, so a tap after that reaches nothing.
 */
package ca.brinera.mobile.feature.setup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ca.brinera.mobile.R
import ca.brinera.mobile.util.getTintedDrawable
import com.google.android.material.button.MaterialButton

class SetupCompletedFragment : Fragment() {
  private var listener: ContinueListener? = null

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_setup_completed, container, false)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host that does not implement the interface is never stored, so the button then does
    // nothing.
    if (context is ContinueListener) {
      listener = context
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val drawable =
      activity!!.getTintedDrawable(R.drawable.ic_arrow_forward, R.color.primary)

    // The tinted arrow goes in the end slot, to the right of the label.
    requireView().findViewById<MaterialButton>(R.id.continue_to_login_button)
      ?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    requireView().findViewById<MaterialButton>(R.id.continue_to_login_button)
      ?.setOnClickListener {
        listener?.let {
          listener?.onContinue()
        }
      }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  interface ContinueListener {
    fun onContinue()
  }

}
