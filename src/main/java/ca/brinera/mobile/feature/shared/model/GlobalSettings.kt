/*
 * Holds support texts, each with an Fr variant, plus a support email and two feature flags. Gson
 * fills them through the @SerializedName keys, and any key left out stays null or false.
 */
package ca.brinera.mobile.feature.shared.model

import com.google.gson.annotations.SerializedName

class GlobalSettings {
   @SerializedName("SupportMessage")
   var supportMessage: String? = null

   @SerializedName("SupportMessageFr")
   var supportMessageFr: String? = null

   @SerializedName("SupportEmailMessage")
   var supportEmailMessage: String? = null

   @SerializedName("SupportEmailMessageFr")
   var supportEmailMessageFr: String? = null

   @SerializedName("SupportEmail")
   var supportEmail: String? = null

   @SerializedName("PasswordResetEnabled")
   var passwordResetEnabled: Boolean = false

   @SerializedName("RegistrationEnabled")
   var registrationEnabled: Boolean = false

   /**
    * Copies all seven properties in place, so holders of this instance see the new values.
    */
   fun set(settings: GlobalSettings) {
      supportMessage = settings.supportMessage
      supportMessageFr = settings.supportMessageFr
      supportEmailMessage = settings.supportEmailMessage
      supportEmailMessageFr = settings.supportEmailMessageFr
      supportEmail = settings.supportEmail
      passwordResetEnabled = settings.passwordResetEnabled
      registrationEnabled = settings.registrationEnabled
   }

   /**
    * Restores exactly the initializer values, leaving the object equal in content to a new
    * instance.
    */
   fun reset() {
      supportMessage = null
      supportMessageFr = null
      supportEmailMessage = null
      supportEmailMessageFr = null
      supportEmail = null
      passwordResetEnabled = false
      registrationEnabled = false
   }
}
