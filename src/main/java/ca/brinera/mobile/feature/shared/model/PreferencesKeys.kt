/*
 * Names the preference keys for start parameters, the encryption key, user settings, punch state,
 * menu, geofence, notification time and the location prompt.
 */
package ca.brinera.mobile.feature.shared.model

enum class PreferencesKeys(val value: String) {
    START_PARAM("StartParam"),
    TINK_ENCRYPTION_KEY("TinkEncryptionKey"),
    USER_SETTING_KEY("UserSettingKey"),
    IS_PUNCH_IN("isPunchIn"),
    MENU_ID("menuID"),
    GEOFENCE("geofence"),
    NOTIFICATION_TIME("notificationTime"),
    DID_ASK_LOCATION_SERVICES("didAskLocationServices")
}
