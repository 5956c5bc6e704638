package ca.brinera.mobile.feature.shared.model

import ca.brinera.mobile.util.minutesBetween
import com.google.gson.annotations.SerializedName
import java.util.Date

class OAuthToken {
    @SerializedName("access_token")
    var accessToken: String? = null
    @SerializedName("refresh_token")
    var refreshToken: String? = null
    @SerializedName(".expires")
    var expires: Date? = null
    @SerializedName("as:company")
    var company: String? = null
    @SerializedName("error_description")
    var errorDescription: String? = null
    @SerializedName("error")
    var error: String? = null

    /**
     * A missing token or expiry counts as expired. The token also counts as expired once
     * now.minutesBetween(expires) drops below 5.
     */
    val isExpired: Boolean
        get() {
            if (this.accessToken == null || this.expires == null) { return true }
            val now = Date()
            return now.minutesBetween(this.expires!!) < 5
        }
}
