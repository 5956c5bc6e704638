package ca.brinera.mobile.feature.shared.model

/**
 * Holds camelCase string keys, read through value rather than the constant name.
 */
enum class IntentExtraKeys(val value: String) {
   MENU_ID("menuId"),
   LOGOUT("logout")
}
