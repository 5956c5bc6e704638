package ca.brinera.mobile.store.api

import java.lang.reflect.Type

/**
 * Key-based storage layer accessed through suspending functions
 */
interface AsyncValueStore {
    /**
     * [collectionType], when given, wraps [type] (e.g. List and Item give List<Item>). [encrypt]
     * stores the value encrypted.
     */
    suspend fun <T> insertValue(
        key: String,
        type: Type,
        value: T,
        encrypt: Boolean = false,
        collectionType: Type? = null): Boolean
    suspend fun <T> getValue(key: String, modelClass: Type): Pair<T?, Long>?
    suspend fun <T> getList(key: String, modelClass: Type): Pair<ArrayList<T>?, Long>?
    suspend fun clear()
}
