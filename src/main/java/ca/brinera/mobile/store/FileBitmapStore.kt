/*
 * Saves, loads and deletes bitmaps as files in private app directories named by a Directory value.
 * Each call resolves that directory through Context.getDir, which creates it when absent, and
 * caught exceptions are printed and reported as null or false.
 */
package ca.brinera.mobile.store

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import ca.brinera.mobile.feature.shared.model.Directory
import ca.brinera.mobile.store.api.BitmapStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Store bitmap images to local files.
 */
class FileBitmapStore(private val context: Context) : BitmapStore {

    override fun getBitmap(dir: Directory, fileName: String): Bitmap? {
        val directory = context.getDir(dir.value, Context.MODE_PRIVATE)
        val file = File(directory, fileName)

        try {
            if (file.exists()) {
                // use closes the stream; decodeStream gives null when the file does not hold a
                // decodable image.
                return FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun removeBitmap(dir: Directory, fileName: String): Boolean {
        val directory = context.getDir(dir.value, Context.MODE_PRIVATE)
        val file = File(directory, fileName)

        try {
            if (file.exists()) {
                // The delete result is not checked, so true means no exception was thrown, not
                // that the file is gone.
                file.delete()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun putBitmap(dir: Directory, fileName: String, image: Bitmap): Boolean {
        val directory = context.getDir(dir.value, Context.MODE_PRIVATE)
        val file = File(directory, fileName)
        var fos: FileOutputStream? = null

        try {
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality argument has no effect; an existing file of that
            // name is overwritten.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.close()
        }

        return false
    }

    override fun clearDirectory(dir: Directory): Boolean {
        val directory = context.getDir(dir.value, Context.MODE_PRIVATE)

        try {
            // A directory that holds files can only be deleted once its files are gone.
            if (directory.exists()) {
                // This removes the directory itself too; the next getDir call recreates it empty.
                directory.deleteRecursively()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

}
