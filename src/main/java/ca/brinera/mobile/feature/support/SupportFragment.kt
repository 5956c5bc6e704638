/*
 * Shows a support screen: text built from the shared SupportViewModel's messages, with bullets on
 * flagged entries, and two buttons that open an email app. The view model is fetched in onCreate
 * so it exists before onCreateView reads messages and email settings from it. onAttach keeps the
 * host activity as a LoadingView when it implements that interface. onResume then either
 * re-enables that host and stops its loading state, or, when there is none, styles the action bar.
 * onViewCreated sets the title and click listeners once the view exists.
 */
package ca.brinera.mobile.feature.support

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.util.getColorCompat

import com.google.android.material.button.MaterialButton

class SupportFragment : Fragment() {
    /**
     * Set in onCreate; reading it earlier throws.
     */
    private lateinit var viewModel: SupportViewModel
    /**
     * Null when the activity does not implement LoadingView.
     */
    private var host: LoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: throw Exception("Invalid Activity")

        // Scoped to the activity, so fragments of the same activity asking for SupportViewModel
        // get this same instance.
        viewModel = ViewModelProviders.of(activity).get(SupportViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()

        // With a LoadingView host, the return skips the action bar styling below.
        host?.let {
            it.setEnabled(true)
            it.setLoading(false)
            return
        }

        val host = activity!! as AppCompatActivity

        // supportActionBar may be null, hence the safe calls on this inside apply.
        host.supportActionBar.apply {
            this?.setDisplayHomeAsUpEnabled(true)
            this?.themedContext?.apply {
                setTheme(R.style.AppTheme_ActionBar)
            }

            // context!! throws if the fragment has been detached by now.
            this?.setBackgroundDrawable(ColorDrawable(context!!.getColorCompat(R.color.primary)))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as? LoadingView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating through a clone forces AppTheme on this layout whatever the activity's theme
        // is.
        val themedInflater = inflater.cloneInContext(ContextThemeWrapper(activity, R.style.AppTheme))
        val view = themedInflater.inflate(R.layout.fragment_support, container, false)

        view.findViewById<TextView>(R.id.employee_manager_info_text_view).text = buildMessageText(viewModel.getSupportMessages())

        val emailSupportTextButton = view.findViewById<TextView>(R.id.email_support_button)
        // A null or blank configured address hides the button entirely.
        if (viewModel.hasSupportEmail()) {
            emailSupportTextButton.text = viewModel.supportEmailMessage
        } else {
            emailSupportTextButton.visibility = View.GONE
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val host = activity as AppCompatActivity

        host.supportActionBar?.apply {
            title = view.resources.getString(R.string.support)
        }

        // The listener ignores taps when the address is null; a blank one never shows the button
        // at all.
        requireView().findViewById<MaterialButton>(R.id.email_support_button).apply {
            setOnClickListener {
                val email = viewModel.getSupportEmail()

                email?.let {
                    sendEmail(email, "Example Self Service App Support")
                }
            }
        }

        requireView().findViewById<MaterialButton>(R.id.email_avanti_button).apply {
            setOnClickListener {
                sendEmail("appsupport@company.example", "Example Self Service App Support")
            }
        }
    }

    private fun sendEmail(address: String, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        // If the fragment is detached or no installed app handles mailto, the tap does nothing and
        // shows no message.
        activity?.packageManager?.let {
            if (intent.resolveActivity(it) != null) {
                startActivity(intent)
                return
            }
        }
    }

    /**
     * Joins all texts in order, then adds bullets to entries whose first is true. Example:
     * ("Help", false), ("\n\n", false), ("Log in", true) gives "Help\n\nLog in" with one bullet
     * over offsets 6 to 12.
     */
    private fun buildMessageText(messages: List<Pair<Boolean, String>>?): SpannableString {
        // Null input yields empty text rather than failing.
        if (messages == null) return SpannableString("")

        val builder = StringBuilder()
        for (message in messages) {
            builder.append(message.second)
        }

        val spannableString = SpannableString(builder)

        var startPosition = 0
        // Second pass; startPosition tracks each entry's offset in the joined text, so both loops
        // must walk the same order.
        for (message in messages) {

            if (message.first) {
                with(spannableString) {
                    // 40 is the gap in pixels between bullet and text.
                    setSpan(
                        BulletSpan(40),
                        startPosition,
                        startPosition + message.second.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            startPosition += message.second.length
        }

        return spannableString
    }
}
