package ca.brinera.mobile.feature.shared.model

enum class DateFormat(val format: String) {
   O("yyyy-MM-dd'T'HH:mm:ss.SSSSSS"),
   S("yyyy-MM-dd'T'HH:mm:ss"),
   G("M/dd/yyyy h:mm a"),
   /**
    * Day and month names depend on the locale used for formatting.
    */
   R("EEE',' dd MMM yyyy HH':'mm':'ss z"),
   /** The ".expires" date of OAuth token answers (RFC 1123). */
   TOKEN("EEE',' dd MMM yyyy HH':'mm':'ss z"),
   /** Local date and time as the server's API sends and reads it. */
   ISO_DATE_TIME("yyyy-MM-dd'T'HH:mm:ss"),
}
