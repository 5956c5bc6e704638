package ca.brinera.mobile.feature.shared.model

/**
 * Holds date-time pattern strings; O differs from S only by six fractional-second digits.
 */
enum class DateFormat(val format: String) {
   O("yyyy-MM-dd'T'HH:mm:ss.SSSSSS"),
   S("yyyy-MM-dd'T'HH:mm:ss"),
   G("M/dd/yyyy h:mm a"),
   R("EEE',' dd MMM yyyy HH':'mm':'ss z"),
}
