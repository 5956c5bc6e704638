/*
 * Holds company-level flags and options that Gson fills from JSON, matching each property to the
 * key in its @SerializedName. The class has a no-argument constructor, so any key missing from the
 * JSON leaves that property at its initializer value. set copies all 23 properties from another
 * instance into this one in place, so code already holding this object sees the new values without
 * a new reference.
 */
package ca.brinera.mobile.feature.shared.model

import com.google.gson.annotations.SerializedName

class CompanySettings {
   @SerializedName("AllowUsersToChangePassword")
   var allowUsersToChangePassword: Boolean = false

   @SerializedName("ChangePersonalData")
   var changePersonalData: Boolean = false

   @SerializedName("MultiDaySelect")
   var multiDaySelect: Boolean = false

   @SerializedName("SendMessageOnlyToAdministrator")
   var sendMessageOnlyToAdministrator: Boolean = false

   @SerializedName("ShowPicture")
   var showPicture: Boolean = false

   @SerializedName("EnablePictureChange")
   var enablePictureChange: Boolean = false

   @SerializedName("PictureChangeFirstTimeOnly")
   var pictureChangeFirstTimeOnly: Boolean = false

   /**
    * Defaults to true, unlike most flags here, so a response without this key reads as enabled;
    * showSentMessages below shares that default.
    */
   @SerializedName("SendMessageDisableSendEmailCopy")
   var sendMessageDisableSendEmailCopy: Boolean = true

   @SerializedName("ShowSentMessages")
   var showSentMessages: Boolean = true

   /**
    * Null when the key is absent, and each element may also be null, so readers must check both
    * levels.
    */
   @SerializedName("AllowedTimeEntryDocumentTypes")
   var allowedTimeEntryDocumentTypes: Array<Int?>? = null

   /**
    * Defaults to 2 when the key is absent, the only non-zero numeric default in this class.
    */
   @SerializedName("PayStatementsPayRatePrecision")
   var payStatementsPayRatePrecision: Int = 2

   @SerializedName("PayStatementView")
   var payStatementView: Int = 0

   @SerializedName("PayStatementPdfSharingEnabled")
   var payStatementPdfSharingEnabled: Boolean = false

   @SerializedName("PersonalDataOverrideModifyRespForSelf")
   var personalDataOverrideModifyRespForSelf: Boolean = false

   /**
    * Kept as one raw string; this class does not split or parse it.
    */
   @SerializedName("PersonalDataReadOnlyEmailTypes")
   var personalDataReadOnlyEmailTypes: String? = null

   @SerializedName("EmployeesCanChangeName")
   var employeesCanChangeName: Boolean = false

   /**
    * Null rather than 0 when the key is absent, so an unset type stays distinct from any numeric
    * code; the same holds for PhoneType2 to PhoneType4.
    */
   @SerializedName("PhoneType1")
   var phoneType1: Int? = null

   @SerializedName("PhoneType2")
   var phoneType2: Int? = null

   @SerializedName("PhoneType3")
   var phoneType3: Int? = null

   @SerializedName("PhoneType4")
   var phoneType4: Int? = null

   @SerializedName("DisablePhoneLabels")
   var disablePhoneLabels: Boolean = false

   @SerializedName("WebPunchEnableLocationServices")
   var webPunchEnableLocationServices: Boolean = false

   @SerializedName("WebPunchRequireLocationServices")
   var webPunchRequireLocationServices: Boolean = false

   /**
    * The assignment order differs from the declaration order, so a new property must be added both
    * above and here, or it keeps its old value after set. The array in
    * allowedTimeEntryDocumentTypes is assigned by reference, so both instances then share it.
    */
   fun set(settings: CompanySettings) {
      multiDaySelect = settings.multiDaySelect
      changePersonalData = settings.changePersonalData
      sendMessageOnlyToAdministrator = settings.sendMessageOnlyToAdministrator
      showPicture = settings.showPicture
      enablePictureChange = settings.enablePictureChange
      pictureChangeFirstTimeOnly = settings.pictureChangeFirstTimeOnly
      sendMessageDisableSendEmailCopy = settings.sendMessageDisableSendEmailCopy
      showSentMessages = settings.showSentMessages
      allowedTimeEntryDocumentTypes = settings.allowedTimeEntryDocumentTypes
      payStatementsPayRatePrecision = settings.payStatementsPayRatePrecision
      allowUsersToChangePassword = settings.allowUsersToChangePassword
      payStatementView = settings.payStatementView
      payStatementPdfSharingEnabled = settings.payStatementPdfSharingEnabled
      personalDataOverrideModifyRespForSelf = settings.personalDataOverrideModifyRespForSelf
      personalDataReadOnlyEmailTypes = settings.personalDataReadOnlyEmailTypes
      employeesCanChangeName = settings.employeesCanChangeName
      phoneType1 = settings.phoneType1
      phoneType2 = settings.phoneType2
      phoneType3 = settings.phoneType3
      phoneType4 = settings.phoneType4
      disablePhoneLabels = settings.disablePhoneLabels
      webPunchEnableLocationServices = settings.webPunchEnableLocationServices
      webPunchRequireLocationServices = settings.webPunchRequireLocationServices
   }
}
