/*
 * Carries the client ID, device ID and token for a logout call, serialized by Gson under ClientId,
 * DeviceId and Token.
 */
package ca.brinera.mobile.feature.shared.model

import com.google.gson.annotations.SerializedName

class LogoutRequest(
    @SerializedName("ClientId")
    var clientID: String,
    @SerializedName("DeviceId")
    var deviceID: String,
    @SerializedName("Token")
    val token: String
)
