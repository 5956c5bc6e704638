/*
 * Encrypts and decrypts strings for EncryptionProvider callers with AES-GCM and stores every
 * result as Base64 text. encrypt returns the ciphertext and its IV as a pair, and both must be
 * kept and handed back to decrypt. The key comes from loadOrCreateKey, whose single lock makes
 * every instance share the one key stored in the default preferences. Each call draws a fresh
 * 12-byte IV, so encrypting the same text twice gives different output.
 */
package ca.brinera.mobile.geofence

import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64
import ca.brinera.mobile.device.EncryptionProvider
import ca.brinera.mobile.feature.shared.model.PreferencesKeys
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's [EncryptionProvider]: AES-256 in GCM mode with a random IV per value. The key is
 * created on first use and kept in the default shared preferences under
 * [PreferencesKeys.TINK_ENCRYPTION_KEY], so values stay readable after a restart.
 */
class AesEncryptionProvider constructor(private val context: Context) : EncryptionProvider {

  /**
   * The key is loaded on the first encrypt or decrypt, not at construction, so building a provider
   * reads no preferences; later calls reuse the same key.
   */
  private val key: SecretKey by lazy { loadOrCreateKey(context) }

  override fun encrypt(value: String): Pair<String?, String?> {
    return try {
      // Every call gets a fresh random IV; reusing an IV under the same GCM key would break GCM's
      // guarantees, so the IV is never cached.
      val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
      val cipher = Cipher.getInstance(TRANSFORMATION)
      cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
      val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
      // Worked size: "abc" is 3 bytes plus the 16-byte tag, 19 bytes in all, which NO_WRAP Base64
      // turns into 28 characters with no line breaks; the 12-byte IV becomes 16 characters.
      Pair(encode(encrypted), encode(iv))
    } catch (e: Exception) {
      // Callers treat a null pair as "nothing to store".
      Pair(null, null)
    }
  }

  /**
   * Unlike encrypt, decrypt catches nothing. A wrong IV, altered text or another key makes doFinal
   * throw because the GCM tag no longer matches, and malformed Base64 throws in decode.
   */
  override fun decrypt(value: String, iv: String): String {
    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, decode(iv)))
    return String(cipher.doFinal(decode(value)), Charsets.UTF_8)
  }

  companion object {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128
    private const val KEY_BITS = 256

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String) = Base64.decode(text, Base64.NO_WRAP)

    /**
     * Several instances may exist at once (AppModule builds one per store), so the key is read and
     * created under one lock and every instance ends up with the same stored key.
     */
    @Synchronized
    private fun loadOrCreateKey(context: Context): SecretKey {
      val preferences = PreferenceManager.getDefaultSharedPreferences(context)
      val stored = preferences.getString(PreferencesKeys.TINK_ENCRYPTION_KEY.value, null)
      // Once a key is stored it is only read back and never replaced, so values encrypted earlier
      // stay decryptable.
      if (stored != null) {
        return SecretKeySpec(decode(stored), "AES")
      }
      val generator = KeyGenerator.getInstance("AES")
      generator.init(KEY_BITS)
      val key = generator.generateKey()
      // commit writes before it returns, so an instance entering after the lock is released finds
      // the key already stored instead of generating a second one.
      preferences.edit().putString(PreferencesKeys.TINK_ENCRYPTION_KEY.value, encode(key.encoded)).commit()
      return key
    }
  }
}
