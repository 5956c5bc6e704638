package ca.brinera.mobile.feature.shared.model

/**
 * Codes are explicit, not ordinals, so reordering the constants leaves value unchanged.
 */
enum class Language(val value: Int) {
   ENGLISH(0),
   FRENCH(1),
   SPANISH(2)
}
