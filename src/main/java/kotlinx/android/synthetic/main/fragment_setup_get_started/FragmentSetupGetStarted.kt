package kotlinx.android.synthetic.main.fragment_setup_get_started

import androidx.fragment.app.Fragment
import ca.brinera.mobile.R
import com.google.android.material.button.MaterialButton

/**
 * Hand-written view accessor of layout fragment_setup_get_started, in place of the synthetic one.
 */
val Fragment.link_button: MaterialButton
  get() = requireView().findViewById(R.id.link_button)
