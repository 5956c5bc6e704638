/*
 * Gson-mapped punch record with time, coordinates and in-punch and break flags. Every field is
 * nullable, so JSON keys that are absent stay null.
 */
package ca.brinera.mobile.feature.webpunch.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class WebPunch {
    @SerializedName("PunchDateTime")
    var punchDateTime: Date? = null

    @SerializedName("Latitude")
    var latitude: Double? = null

    @SerializedName("Longitude")
    var longitude: Double? = null

    @SerializedName("IsInPunch")
    var isInPunch: Boolean? = null

    @SerializedName("IsBreak")
    var isBreak: Boolean? = null
}
