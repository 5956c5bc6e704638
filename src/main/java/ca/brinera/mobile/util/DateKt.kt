package ca.brinera.mobile.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** Formats a [Date] safely with the given [format] and optional [timeZone]. */
fun Date?.format(format: String, timeZone: TimeZone? = null): String {
  // A null date formats to an empty string.
  if (this == null) return ""
  val formatter = SimpleDateFormat(format)
  // Without [timeZone] the device zone is used. A non-null Date calling format(format) resolves to
  // the UTC overload below instead.
  if (timeZone != null) formatter.timeZone = timeZone
  return formatter.format(this)
}

/** Formats a [Date] with the given [format] in UTC. */
fun Date.format(format: String): String = format(format, TimeZone.getTimeZone("UTC"))

/** Returns the number of days between 2 dates */
fun Date.daysBetween(date: Date): Long {
  // Integer division truncates toward zero, so 47 hours gives 1 day. The result is negative when
  // [date] is earlier.
  return hoursBetween(date) / 24
}

/** Returns the number of hours between 2 dates */
fun Date.hoursBetween(date: Date): Long {
  return minutesBetween(date) / 60
}

/** Returns the number of ms between 2 dates */
fun Date.millisBetween(date: Date): Long {
  // Positive when [date] is after the receiver.
  return date.time - time
}

/** Returns the number of minutes between 2 dates */
fun Date.minutesBetween(date: Date): Long {
  return secondsBetween(date) / 60
}

/** Returns the number of seconds between 2 dates */
fun Date.secondsBetween(date: Date): Long {
  return millisBetween(date) / 1000
}

/** Returns the date representing the start of the day of [date] */
fun startOfDay(date: Date): Date {
  // Uses the default time zone, so the result is local midnight.
  val calendar = Calendar.getInstance()
  calendar.time = date

  calendar[Calendar.HOUR_OF_DAY] = 0
  calendar[Calendar.MINUTE] = 0
  calendar[Calendar.SECOND] = 0
  calendar[Calendar.MILLISECOND] = 0

  return calendar.time
}
