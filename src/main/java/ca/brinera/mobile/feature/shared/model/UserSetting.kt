/*
 * Holds three per-user toggles, all off until set: auto logout, region monitoring and biometric
 * auth.
 */
package ca.brinera.mobile.feature.shared.model

class UserSetting {
    var autoLogout: Boolean = false
    var regionMonitoring: Boolean = false
    var biometricAuth: Boolean = false
}
