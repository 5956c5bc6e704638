/*
 * Lists the connection kinds: none, Wi-Fi or cellular.
 */
package ca.brinera.mobile.feature.shared.model

enum class NetworkConnection {
    NONE, WIFI, CELLULAR
}
