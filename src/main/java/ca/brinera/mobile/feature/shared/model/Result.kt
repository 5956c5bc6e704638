/*
 * Wraps an operation's outcome: a status, an optional message and an optional typed value.
 */
package ca.brinera.mobile.feature.shared.model

class Result<T>(
        var status: ResultStatusCode,
        var message: String? = null,
        var value: T? = null
)
