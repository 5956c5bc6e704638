/*
 * Stores values encrypted in a private SharedPreferences file, separate from the default one. put
 * turns each value into JSON with Gson, encrypts it with the EncryptionProvider, and saves the
 * ciphertext under key and its IV under key + "_IV". get reverses these steps and returns the
 * supplied default if either entry is missing, decryption gives null, or the JSON parses to null.
 * remove deletes both entries in one commit.
 */
package ca.brinera.mobile.store

import android.content.Context
import android.content.SharedPreferences
import ca.brinera.mobile.device.EncryptionProvider
import ca.brinera.mobile.store.api.KeyValueStore
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * A KeyValueStore backed by a separate secure Shared Preferences file. Depends
 * on a provided EncryptionProvider to do the actual encrypting/decrypting.
 */
class EncryptedPreferencesStore(context: Context, private val encryptor: EncryptionProvider) : KeyValueStore {

    private val gson by lazy(LazyThreadSafetyMode.NONE) { Gson() }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun <T> put(key: String, type: Type, value: T?): Boolean {
        // Gson turns a null value into the JSON text "null", so null is encrypted and stored, not
        // removed.
        val json = gson.toJson(value, type)
        val (encrypted, iv) = encryptor.encrypt(json)

        if (encrypted != null && iv != null) {
            val editor = prefs.edit()

            editor.putString(key, encrypted)
            // The IV is needed to decrypt, so it is saved beside the ciphertext in the same
            // commit.
            editor.putString(key + "_IV", iv)

            return editor.commit()
        } else {
            // If encryption yields no ciphertext or no IV, nothing is written.
            return false
        }
    }

    override fun <T> get(key: String, type: Type, value: T?): T? {
        val data = prefs.getString(key, null)
        val iv = prefs.getString(key + "_IV", null)

        if (data != null && iv != null) {
            val json = encryptor.decrypt(data, iv)

            if (json != null) {
                // A stored "null" parses to null, so the caller's default is returned.
                return gson.fromJson<T>(json, type) ?: value
            }
        }

        return value
    }

    override fun remove(key: String): Boolean {
        val editor = prefs.edit()

        editor.remove(key)
        editor.remove(key + "_IV")

        return editor.commit()
    }

    companion object {
        private const val PREFERENCES_NAME = "SecurePreferencesStore"
    }

}
