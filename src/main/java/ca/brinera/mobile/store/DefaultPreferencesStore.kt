/*
 * Keeps values in the app's default SharedPreferences. Int, Long, Float, Boolean and String are
 * written natively, and any other type is written as a Gson JSON string. put and get pick their
 * branch from the same Type, so a key must be read with the type it was written with. Writes use
 * commit, which blocks until the data is saved and reports whether it succeeded.
 */
package ca.brinera.mobile.store

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import ca.brinera.mobile.store.api.KeyValueStore
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * A KeyValueStore backed by Android Shared Preferences
 */
class DefaultPreferencesStore(private val context: Context) : KeyValueStore {

    private val gson by lazy(LazyThreadSafetyMode.NONE) { Gson() }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun <T> put(key: String, type: Type, value: T?): Boolean {
        // A null value deletes the key instead of storing it, so a later get returns the caller's
        // default.
        if (value == null) return remove(key)

        val editor = prefs.edit()
        when (type) {
            // Integer.TYPE is the primitive int class; a boxed Integer::class.java type falls
            // through to the JSON branch.
            Integer.TYPE -> editor.putInt(key, value as Int)
            java.lang.Long.TYPE -> editor.putLong(key, value as Long)
            java.lang.Float.TYPE -> editor.putFloat(key, value as Float)
            java.lang.Boolean.TYPE -> editor.putBoolean(key, value as Boolean)
            String::class.java -> editor.putString(key, value as String)
            else -> editor.putString(key, gson.toJson(value, type))
        }

        // commit is synchronous and returns false if the write could not be persisted.
        return editor.commit()
    }

    override fun <T> get(key: String, type: Type, value: T?): T? {
        return when (type) {
            Integer.TYPE -> prefs.getInt(key, value as Int) as T
            java.lang.Long.TYPE -> prefs.getLong(key, value as Long) as T
            java.lang.Float.TYPE -> prefs.getFloat(key, value as Float) as T
            java.lang.Boolean.TYPE -> prefs.getBoolean(key, value as Boolean) as T
            String::class.java -> prefs.getString(key, value as String) as T
            else -> {
                // Anything else is stored as JSON; a stored value is returned as parsed, even if null
                val json = prefs.getString(key, null)
                if (json != null) gson.fromJson<T>(json, type) else value
            }
        }
    }

    override fun remove(key: String): Boolean {
        val editor = prefs.edit()
        editor.remove(key)

        return editor.commit()
    }

}
