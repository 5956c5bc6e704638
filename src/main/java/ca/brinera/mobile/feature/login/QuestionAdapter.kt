package ca.brinera.mobile.feature.login

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.login.model.SecurityAnswer
import ca.brinera.mobile.input.TextChangeListener
import ca.brinera.mobile.util.watchText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Answers and errors are written straight onto the shared SecurityAnswer items, which the fragment
 * reads on submit.
 */
class QuestionAdapter(private val questions: List<SecurityAnswer>, private val submit: () -> Unit) :
    RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>(), TextChangeListener {

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class QuestionViewHolder(myLayout: LinearLayout) : RecyclerView.ViewHolder(myLayout) {
        val questionText: TextView = myLayout.findViewById(R.id.security_quest_text_view)
        val answerInput: TextInputEditText = myLayout.findViewById(R.id.security_answer_text_view)
        val answerLayout: TextInputLayout = myLayout.findViewById(R.id.security_answer_text_input_layout)

    }

    override fun onBeforeTextChanged(
        editText: TextInputEditText?,
        layout: TextInputLayout?,
        sequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
        super.onBeforeTextChanged(editText, layout, sequence, start, count, after)
    }

    override fun onTextChanged(editText: TextInputEditText?, layout: TextInputLayout?, sequence: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(editText, layout, sequence, start, before, count)
        // A null or non-Int tag marks a view that is being rebound, so no model row is touched.
        val position = editText?.let {
            editText.tag as? Int
        }

        position?.let {
            // Guards against a tag outside the list.
            if(position < questions.size) {
                questions[position].error = null
            }
        }
        layout?.error = null
    }

    override fun onAfterTextChanged(editText: TextInputEditText?, layout: TextInputLayout?) {
        super.onAfterTextChanged(editText, layout)
        val position =  editText?.let {
            editText.tag as? Int
        }

        position?.let {
            if(position < questions.size) {
                // The full field text is copied back on every change, so the model holds the
                // latest input without reading the views.
                questions[position].answer = editText?.text.toString()
            }
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        // create a new view
        val questionLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_secret_question, parent, false) as LinearLayout
        return QuestionViewHolder(questionLayout)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(questionViewHolder: QuestionViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val ele = questions[position]
        questionViewHolder.questionText.text = ele.question
        // Clearing the tag first stops the setText below from clearing this row's error or writing
        // into the row a recycled view was last bound to.
        questionViewHolder.answerInput.tag = null
        questionViewHolder.answerInput.setText(ele.answer)
        questionViewHolder.answerInput.tag = position
        // Set after setText because the text-change callback clears the layout error.
        questionViewHolder.answerLayout.error = ele.error

        questionViewHolder.answerInput.watchText(this)
        questionViewHolder.answerInput.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
            }
            // Returning false lets the default IME handling run as well, so Next still moves
            // focus.
            false
        }


        // When the field receives focus, count how many answers are still empty. If two or more are
        // unanswered the IME action is set to Next, so the user moves on to the next field; otherwise it
        // is set to Done, which submits the answers.
        questionViewHolder.answerInput.setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus) return@setOnFocusChangeListener

            (v as? EditText)?.let {
                // The focused field counts too. With 3 questions and 1 answered, 2 are blank and
                // Next is used. With 2 answered, only this one is blank and Done is used.
                val remainingQuestions = questions.count { answer -> answer.answer.isNullOrBlank() }
                it.imeOptions = if (remainingQuestions < 2) {
                    EditorInfo.IME_ACTION_DONE
                } else {
                    EditorInfo.IME_ACTION_NEXT
                }
            }

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = questions.size
}
