/*
 * Supplies the support screen's message list, email address and button label from globalSettings,
 * picking French variants when startParam.isFrench is set. Messages come back as (bullet, text)
 * pairs that the fragment joins in order. A configured message becomes a single plain entry;
 * otherwise a bulleted default is built from string resources.
 */
package ca.brinera.mobile.feature.support

import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.BaseViewModel

/**
 * Passing false skips App.component.inject.
 */
class SupportViewModel(injectDependencies: Boolean = true) : BaseViewModel() {
    init {
        if (injectDependencies)
            App.component.inject(this)
    }


    fun getSupportMessages(): List<Pair<Boolean, String>> {
        val supportMessage = if (startParam.isFrench)
            globalSettings.supportMessageFr
        else
            globalSettings.supportMessage

        // Null or blank counts as unset. The "\n\n" separators are unbulleted entries, so the
        // blank lines between items stay plain.
        if (supportMessage.isNullOrBlank()) {
            val descriptions = ArrayList<Pair<Boolean, String>>()
            descriptions.add(false to context.resources.getString(R.string.having_problems))
            descriptions.add(false to "\n\n")
            descriptions.add(true to context.resources.getString(R.string.link_avanti_mobile_problem))
            descriptions.add(false to "\n\n")
            descriptions.add(true to context.resources.getString(R.string.using_avanti_mobile_problem))
            descriptions.add(false to "\n\n")
            descriptions.add(true to context.resources.getString(R.string.logging_in_problem))
            descriptions.add(false to "\n\n")
            descriptions.add(false to context.resources.getString(R.string.contact_administrator))
            return descriptions
        } else {
            val descriptions = ArrayList<Pair<Boolean, String>>()
            // Custom text is shown as is, with no bullets.
            descriptions.add(false to supportMessage)
            return descriptions
        }
    }

    fun hasSupportEmail(): Boolean {
        return !getSupportEmail().isNullOrBlank()
    }

    fun getSupportEmail(): String? {
        return globalSettings.supportEmail
    }

    val supportEmailMessage: String
        get() {
            val message: String? = if (startParam.isFrench)
                globalSettings.supportEmailMessageFr
            else
                globalSettings.supportEmailMessage

            // Falls back to the bundled label when the chosen language's message is null or blank.
            return if (message.isNullOrBlank()) context.resources.getString(R.string.email_support_button_message) else message
        }
}
