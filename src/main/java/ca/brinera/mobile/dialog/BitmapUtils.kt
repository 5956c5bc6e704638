/*
 * Loads image files at reduced size with their EXIF rotation applied, and resizes bitmaps to fit a
 * box while keeping their aspect ratio.
 */
package ca.brinera.mobile.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Utility functions that modify bitmap images.
 */
class BitmapUtils {

    companion object {

        /**
         * Reads the file twice, first for its bounds only and then for sampled pixels; any
         * exception, such as from an unreadable file, yields null.
         */
        fun loadScaledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)

                val height = options.outHeight
                val width = options.outWidth
                // The shorter side is divided by its requested size, e.g. 4000x3000 against
                // 1000x1000 gives 3000 / 1000 = 3.
                options.inSampleSize = if (height > reqHeight || width > reqWidth) {
                    if (width > height) {
                        height / reqHeight
                    } else {
                        width / reqWidth
                    }
                } else 1

                options.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(path, options)
                val exif = ExifInterface(path)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                var rotate = 0f

                // Other orientation values, including mirrored ones, leave the image unrotated.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270f
                }

                var matrix: Matrix? = null
                if (rotate > 0) {
                    matrix = Matrix()
                    matrix.preRotate(rotate)
                }

                return if (matrix != null) Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true) else bitmap
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Non-positive target sizes return the input unchanged; otherwise the result may be larger
         * or smaller than the input.
         */
        fun scaleToFit(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            var processed = bitmap

            if (height > 0 && width > 0) {
                val aspectRatio = processed.width.toFloat() / processed.height.toFloat()
                var newWidth = width
                var newHeight = height

                // e.g. 400x200 (ratio 2) into 300x300: 1 is not above 2, so height becomes 300 / 2
                // = 150, giving 300x150.
                if (newWidth / newHeight.toFloat() > aspectRatio) {
                    newWidth = (newHeight * aspectRatio).toInt()
                } else {
                    newHeight = (newWidth / aspectRatio).toInt()
                }

                processed = Bitmap.createScaledBitmap(processed, newWidth, newHeight, true)
            }

            return processed
        }

    }

}
