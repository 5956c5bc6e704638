/*
 * Stores values as JSON strings in the Room cache table, optionally encrypted, with the time they
 * were written. insertValue serializes with Gson and, when asked, encrypts and keeps the IV in the
 * row; getValue and getList decrypt only rows that carry an IV, then parse the JSON. The
 * constructor fails if the shared database cannot be opened.
 */
package ca.brinera.mobile.store

import android.content.Context
import android.util.Log
import ca.brinera.mobile.device.EncryptionProvider
import ca.brinera.mobile.dialog.JsonUtils
import ca.brinera.mobile.store.api.AsyncValueStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

/**
 * Manage cached data items.
 */
class CacheManager(private val context: Context,
                   private val encryptionProvider: EncryptionProvider) : AsyncValueStore {

    val gson: Gson by lazy(LazyThreadSafetyMode.NONE) {
        Gson()
    }

    private val cacheDao: CacheDao

    init {
        val db = DefaultDatabase.getDatabase(context)
        if (db == null) {
            throw Exception("Failed to initialize cache database.")
        } else {
            cacheDao = db.cacheDao()
        }
    }

    override suspend fun <T> insertValue(
        key: String,
        type: Type,
        value: T,
        encrypt: Boolean,
        collectionType: Type?
    ): Boolean {
        // A collection type wraps the element type, e.g. List with a String type serializes as
        // List<String>.
        val data = if (collectionType != null) {
            val valueType = TypeToken.getParameterized(collectionType, type)
            gson.toJson(value, valueType.type)
        } else {
            gson.toJson(value, type)
        }

        var storeValue: String? = data
        var iv: String? = null

        if (encrypt) {
            val encrypted = encryptionProvider.encrypt(data)
            storeValue = encrypted.first
            iv = encrypted.second
            // If encryption yields no value nothing is written, yet true is still returned.
            if (storeValue == null) {
                iv = null
            }
        }

        if (storeValue != null) {
            // The timestamp is milliseconds since the epoch.
            cacheDao.insert(CacheData(key, storeValue, iv, Date().time))
        }

        return true
    }

    /**
     * Returns null for a missing row, a JSON null, or any decryption or parsing error, which is
     * only logged.
     */
    override suspend fun <T> getValue(key: String, type: Type): Pair<T, Long>? {
        val data = cacheDao.findByKey(key)
        if (data != null) {
            try {
                var cached = data.value
                val iv = data.iv
                if (iv != null) {
                    cached = encryptionProvider.decrypt(cached, iv)
                }
                val value = gson.fromJson<T>(cached, type)
                if (value != null) {
                    return Pair(value, data.timestamp)
                }
            } catch (e: Exception) {
                Log.e("CacheDatabase", e.toString())
            }
        }
        return null
    }

    /**
     * Unlike getValue, errors here propagate; a missing or blank entry gives an empty list with
     * timestamp Long.MIN_VALUE.
     */
    override suspend fun <T> getList(key: String, type: Type): Pair<ArrayList<T>, Long> {
        val data = cacheDao.findByKey(key)

        if (data != null) {
            var cached = data.value
            val iv = data.iv

            if (iv != null) {
                cached = encryptionProvider.decrypt(cached, iv)
            }

            if (cached.isNotBlank()) {
                return Pair(JsonUtils.parseList<T>(type, cached, gson), data.timestamp)
            }
        }

        return Pair(arrayListOf<T>(), Long.MIN_VALUE)
    }

    override suspend fun clear() {
        cacheDao.deleteAll()
    }

}
