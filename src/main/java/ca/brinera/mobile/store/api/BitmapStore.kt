package ca.brinera.mobile.store.api

import android.graphics.Bitmap
import ca.brinera.mobile.feature.shared.model.Directory

/**
 * A utility store for storing Bitmaps in a folder-based structure
 */
interface BitmapStore {

    /**
     * Gets a cached bitmap from a specific [directory] and a [key]
     */
    fun getBitmap(directory: Directory, key: String): Bitmap?

    /**
     * Attempts to store a [Bitmap] for a given [key] in a specific [directory]
     */
    fun putBitmap(directory: Directory, key: String, bitmap: Bitmap): Boolean

    /**
     * Removes a cached Bitmap from a specific [directory] that is tied to a particular [key]
     */
    fun removeBitmap(directory: Directory, key: String): Boolean

    /**
     * Removes a cached [directory] with every file in it; returns whether that succeeded
     */
    fun clearDirectory(directory: Directory): Boolean

}
