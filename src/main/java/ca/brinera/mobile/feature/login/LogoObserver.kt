package ca.brinera.mobile.feature.login

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.Observer
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class LogoObserver(private val imageView: ImageView, private val authViewModel: AuthenticationViewModel, private val generateTarget: Boolean, private val target: Target?) :
    Observer<Bitmap?> {

    /**
     * A non-null bitmap wins. Null means no cached logo, so the logo is fetched from logoUrl
     * instead.
     */
    override fun onChanged(bitmap: Bitmap?) {
        // If logo set, then load it into the ImageView
        bitmap?.let {
            imageView.setImageBitmap(it)
            return
        }

        // No logo found, so try to load logo using configured logo URL.
        Picasso.get().load(authViewModel.logoUrl).into(imageView)

        // If the logo should be cached, assign it the target
        if(generateTarget) {
            // A second request for the same URL feeds the caching target. generateTarget true requires a
            // non-null target, or this throws.
            Picasso.get().load(authViewModel.logoUrl).into(target!!)
        }
    }
}
