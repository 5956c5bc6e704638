package ca.brinera.mobile.util

import java.util.Date
import java.util.concurrent.TimeUnit

/** Returns the number of minutes that have elapsed since the given [timeMillis]. */
fun minutesSince(timeMillis: Long): Long {
  // toMinutes truncates, so 119,999 ms gives 1. A future [timeMillis] gives a negative value.
  return TimeUnit.MILLISECONDS.toMinutes(Date().time - timeMillis)
}
