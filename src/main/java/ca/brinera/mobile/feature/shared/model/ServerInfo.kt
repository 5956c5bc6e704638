/*
 * Receives the server's API version and current UTC time, which Gson maps from ApiVersion and
 * UtcNow.
 */
package ca.brinera.mobile.feature.shared.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class ServerInfo {
    @SerializedName("ApiVersion")
    var apiVersion: Int? = null
    @SerializedName("UtcNow")
    var utcNow: Date? = null
}
