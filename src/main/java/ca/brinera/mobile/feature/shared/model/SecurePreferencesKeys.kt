/*
 * Names the secure-preference keys for the auth token and the logout queue.
 */
package ca.brinera.mobile.feature.shared.model

enum class SecurePreferencesKeys(val value: String) {
    AUTH_TOKEN("AuthToken"),
    LOGOUT_QUEUE("LogoutQueue")
}
