/*
 * Lists the outcome states a Result can carry: error, success and unauthorized.
 */
package ca.brinera.mobile.feature.shared.model

enum class ResultStatusCode {
    ERROR, SUCCESS, UNAUTHORIZED
}
