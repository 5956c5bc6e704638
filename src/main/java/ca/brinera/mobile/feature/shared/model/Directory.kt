package ca.brinera.mobile.feature.shared.model

/**
 * Holds lowercase directory names in value, while the constant names stay upper-case.
 */
enum class Directory(val value: String) {
   IMAGES("images"),
   PHOTOS("photos"),
   PDFS("pdfs"),
}
