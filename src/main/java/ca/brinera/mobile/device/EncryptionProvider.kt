package ca.brinera.mobile.device

/**
 * Encryption and decryption of text.
 */
interface EncryptionProvider {

    /** Decrypt provided value using the specified initialization vector. */
    fun decrypt(value: String, iv: String): String

    /** Encrypt provided value, returning the encrypted value and its initialization vector. */
    fun encrypt(value: String): Pair<String?, String?>
}
