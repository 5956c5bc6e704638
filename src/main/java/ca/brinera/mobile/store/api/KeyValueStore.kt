/*
 * A synchronous key-value contract: callers pass the Type used to encode values, and get's value
 * argument is the default it returns.
 */
package ca.brinera.mobile.store.api

import java.lang.reflect.Type

/**
 * A simple key-value store
 */
interface KeyValueStore {
    fun <T> put(key: String, type: Type, value: T?): Boolean
    fun <T> get(key: String, type: Type, value: T?): T?
    fun remove(key: String): Boolean
}
