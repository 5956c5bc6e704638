/*
 * Holds one permission flag, which stays false until deserialization or a caller sets it.
 */
package ca.brinera.mobile.feature.webpunch.model

class WebPunchAllowed {
    var isAllowedWebPunch = false
}
