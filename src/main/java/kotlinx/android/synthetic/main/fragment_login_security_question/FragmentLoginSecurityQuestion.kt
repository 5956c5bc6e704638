/*
 * Gives any fragment access, by id, to the views of the security-question layout, looked up afresh
 * on every read. The two nullable properties use view instead of requireView and give null when
 * there is no view. submit_answer_button still throws in that case.
 */
package kotlinx.android.synthetic.main.fragment_login_security_question

import android.view.View
import androidx.fragment.app.Fragment
import ca.brinera.mobile.R
import com.google.android.material.button.MaterialButton

/**
 * Hand-written view accessors of layout fragment_login_security_question, in place of the
 * synthetic ones. The two nullable ones give null once the fragment's view is gone.
 */
val Fragment.secret_questions_layout: View?
  get() = view?.findViewById(R.id.secret_questions_layout)

val Fragment.progress_layout: View?
  get() = view?.findViewById(R.id.progress_layout)

/**
 * Unlike the two properties above, this one throws IllegalStateException once the fragment's view
 * is gone.
 */
val Fragment.submit_answer_button: MaterialButton
  get() = requireView().findViewById(R.id.submit_answer_button)
