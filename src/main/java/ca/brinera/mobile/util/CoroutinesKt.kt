package ca.brinera.mobile.util

import ca.brinera.mobile.feature.shared.model.Result
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Suspends the coroutine until [block] passes a [Result] to its callback. */
suspend inline fun <T> awaitResult(crossinline block: ((Result<T>) -> Unit) -> Unit) =
    suspendCoroutine<Result<T>> { continuation -> block { continuation.resume(it) } }
