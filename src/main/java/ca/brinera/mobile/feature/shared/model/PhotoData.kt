/*
 * Carries a photo for JSON as a content type plus Base64 text. encodeData compresses a Bitmap to
 * JPEG at quality 100 and returns the Base64 string without storing it in dataBase64.
 */
package ca.brinera.mobile.feature.shared.model

import android.graphics.Bitmap
import android.os.Build
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayOutputStream
import java.util.Base64

class PhotoData {
    @SerializedName("ContentType")
    var contentType: String? = null

    @SerializedName("Data")
    var dataBase64: String? = null

    fun encodeData(bitmap: Bitmap): String {
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val dataByteArray:ByteArray = bos.toByteArray()
        // java.util.Base64 exists only from API 26. Older devices use android.util.Base64, whose
        // DEFAULT flag wraps the output in lines.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Base64.getEncoder().encodeToString(dataByteArray)
        } else {
            android.util.Base64.encodeToString(dataByteArray, android.util.Base64.DEFAULT)
        }
    }
}
