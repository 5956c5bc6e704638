/*
 * Encodes a byte array as Base64 text using Android's DEFAULT flags.
 */
package ca.brinera.mobile.util

import android.util.Base64

fun ByteArray?.encodeToBase64(): String {
  return Base64.encodeToString(this, Base64.DEFAULT)
}
