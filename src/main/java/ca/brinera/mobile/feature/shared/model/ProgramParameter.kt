/*
 * Holds the app-wide device and session state: fixed OS fields, the signed-in employee's identity
 * and formats, the token and the settings. It also derives values for language, pay-rate mask and
 * authentication. reset clears the user-specific fields and leaves the device, URL and API-version
 * fields in place.
 */
package ca.brinera.mobile.feature.shared.model

import android.os.Build
import java.util.Locale

class ProgramParameter {
    val os = "Android"
    val osVersion = Build.VERSION.SDK_INT.toString()
    var apiVersion = 1
    var deviceId: String? = null
    var empNo: String? = null
    var dateFormat: String? = null
    var dateAndTimeFormat: String? = null
        get() = field
        set(value) {
            // Turns a .NET-style AM/PM marker into the Java pattern letter, for example "hh:mm tt"
            // becomes "hh:mm a".
            val dt = if (value != null && value.contains("tt")) {
                value.replace("tt", "a")
            } else value
            field = dt
        }

    var employeeName: String? = null
    var userName: String? = null
    var userClass: UserClass? = null
    var userGroups = arrayOf<String>()
    var authToken: OAuthToken? = null
    val language: Int
        get() {
            // The display language name is searched for "fr", for example "français" gives FRENCH,
            // and anything else gives ENGLISH.
            val lang = Locale.getDefault().displayLanguage
            return if (lang.indexOf("fr") > -1) Language.FRENCH.value else Language.ENGLISH.value
        }
    var url: String? = null

    var payRatePrecision: Int? = null
    val payRatePrecisionDefault = 3
    val payRateMask: String
        get() {
            // A precision of 2 gives "00.00". A null precision falls back to 3 and gives "00.000".
            return "00.".plus("".padStart(this.payRatePrecision ?: this.payRatePrecisionDefault, '0'))
        }
    var remoteKey: String? = null
    var userSetting: UserSetting? = null
    var serverApiVersion: Int? = null

    val isAuthenticated: Boolean
        get() {
            // Requires a refresh token and a user name; the access token may be missing or
            // expired.
            return this.authToken?.refreshToken != null && this.userName != null
        }

    val isFrench: Boolean
        get() = this.language == Language.FRENCH.value

    fun reset() {
        this.empNo = null
        this.userName = null
        this.employeeName = null
        this.dateFormat = null
        this.dateAndTimeFormat = null
        this.userClass = null
        this.userGroups = arrayOf()
        // Resets the precision to the default 3 rather than to null.
        this.payRatePrecision = this.payRatePrecisionDefault
        this.authToken = null
        this.remoteKey = null
        this.userSetting = null
    }
}
