/*
 * Gives each photo, permission, location and notification request a distinct integer code.
 */
package ca.brinera.mobile.feature.shared.model

enum class RequestCode(val code: Int) {
    TAKE_PHOTO(1),
    SELECT_PHOTO(2),
    PERMISSIONS(100),
    CAMERA(200),
    WRITE_EXTERNAL(300),
    FINE_LOCATION(500),
    CHECK_SETTINGS(600),
    GEOFENCE(700),
    NOTIFICATION(800),
    BACKGROUND_LOCATION(900)
}
