/*
 * Lists each outcome a setup check can report, VALID being the success case.
 */
package ca.brinera.mobile.feature.shared.model

enum class ValidateSetupResult {
    NOT_SETUP,
    VALID,
    NOT_FOUND,
    API_NOT_FOUND,
    INVALID_API_VERSION,
    UNAUTHORIZED,
    TIME_OUT_OF_SYNC,
    NOT_RESPONDING,
    INVALID_URL
}
