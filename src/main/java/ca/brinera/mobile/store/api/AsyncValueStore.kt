package ca.brinera.mobile.store.api

import java.lang.reflect.Type

/**
 * Key-based storage layer accessed through suspending functions
 */
interface AsyncValueStore {
    /**
     * modelClassTwo has no default, so a positional call must also pass storeWithTTL.
     */
    suspend fun <T> insertValue(
        key: String,
        modelClass: Type,
        model: T,
        storeWithTTL: Boolean = false,
        modelClassTwo: Type): Boolean
    suspend fun <T> getValue(key: String, modelClass: Type): Pair<T?, Long>?
    suspend fun <T> getList(key: String, modelClass: Type): Pair<ArrayList<T>?, Long>?
    suspend fun clear()
}
