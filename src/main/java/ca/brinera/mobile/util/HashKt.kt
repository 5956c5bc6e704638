package ca.brinera.mobile.util

import android.util.Base64
import java.math.BigInteger
import java.security.MessageDigest

/** Decodes a Base64 string. */
fun String.decodeBase64(): ByteArray =
    Base64.decode(this, Base64.DEFAULT)

fun String.sha512Hex(): String {
  // Kotlin's toByteArray() encodes as UTF-8.
  val bytes = MessageDigest.getInstance("SHA-512")
      .also { it.update(this.toByteArray()) }
      .digest()
  // A SHA-512 digest is 64 bytes, or 128 hex digits. %064X drops leading zero bytes, so padStart
  // restores them. A digest starting with 0x00 formats to 126 digits and is padded back to 128.
  return String.format("%064X", BigInteger(1, bytes)).padStart(128, '0')
}

/**
 * Formats an amount string with its integer digits grouped by three and a dollar sign, placed
 * after the amount when [toAppend] is true and before it otherwise.
 */
fun String.maskNumber(toAppend: Boolean): String {
  var s = this.substringBefore(".")
  if (!(this.length <= 2 && s.length <=2)){
    // Grouped from the right, so the first group holds what is left over: 1234 gives 1,234.
    val digits = s.trim().removePrefix("-")
    s = s.trim().removeSuffix(digits) + digits.reversed().chunked(3).joinToString(if (toAppend) " " else ",").reversed()
  }
  if (toAppend) {
    if (this.contains(".")) {
      s = "${s.trim()},${this.substring(this.indexOf(".")+1, this.length)} $"
    } else {
      s = "${s.trim()} $"
    }
  } else {
    if (this.contains(".")) {
      s = "$"+this.replaceRange(0, this.indexOf("."), s.trim())
    } else {
      s = "$"+s.trim()
    }
  }
  return s
}
