package ca.brinera.mobile.feature.shared.model

/**
 * Holds one constant and, unlike the sibling enums, carries no value field.
 */
enum class Extras {
   MESSAGE
}
