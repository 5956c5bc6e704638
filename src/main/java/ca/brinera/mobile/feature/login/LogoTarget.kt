/*
 * Takes the bitmap from a Picasso request and stores it in the view model's file store as logo.png
 * under the images directory, for quick access later; failures and the prepare step are ignored.
 */
package ca.brinera.mobile.feature.login

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.shared.model.Directory
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class LogoTarget(private val authViewModel: AuthenticationViewModel) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        bitmap?.let {
            // Picasso calls targets on the main thread, so the file write is handed to AsyncTask's
            // shared executor to keep disk work off it.
            AsyncTask.execute {
                authViewModel.fileStore.putBitmap(Directory.IMAGES,"logo.png", it)
            }
        }

    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }
}
