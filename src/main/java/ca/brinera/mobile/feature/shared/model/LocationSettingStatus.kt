package ca.brinera.mobile.feature.shared.model

/**
 * Codes are explicit, not ordinals, so reordering the constants leaves value unchanged.
 */
enum class LocationSettingStatus(val value: Int) {
   REQUEST_LOCATION_SERVICE(0),
   REQUEST_LOCATION_PERMISSION(1)
}
