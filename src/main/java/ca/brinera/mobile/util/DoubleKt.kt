/*
 * Rounds a Double away from zero into plain text.
 */
package ca.brinera.mobile.util

import java.math.BigDecimal
import java.math.RoundingMode

fun Double?.roundUpToString(decimalPoints: Int): String {
  if (this == null) {
    return ""
  }
  val number = BigDecimal(this.toString())
  // Example: 1.21 with one decimal place gives 1.3.
  return number.setScale(decimalPoints, RoundingMode.UP).toPlainString()
}
