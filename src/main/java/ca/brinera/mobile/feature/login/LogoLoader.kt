package ca.brinera.mobile.feature.login

import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import com.squareup.picasso.Target

/**
 * Stateless helper; the cached logo itself is held by the ViewModel.
 */
object LogoLoader {

    /**
     * Create the target used for caching Company Logo.
     */
    fun createTarget(viewModel: AuthenticationViewModel): Target {
        return LogoTarget(viewModel)
    }

    /**
     * Load company logo for the selected company.
     * @param   authViewModel   ViewModel isntance
     * @param   imageView       ImageView to load
     * @param   lifecycleOwner  LifecycleOwner instance
     * @param   target          Target used for storing logo for quick access
     * @param   generateTarget  If TRUE, a target will be saved for future use
     */
    fun loadLogo(authViewModel: AuthenticationViewModel, imageView: ImageView, lifecycleOwner: LifecycleOwner, target: Target?, generateTarget: Boolean) {

        // If a bitmap already exists, load it
        val bitmap = authViewModel.logoLiveData.value
        // A cached bitmap is shown at once. Otherwise the observer waits for loadLogo, and a null
        // result makes it fall back to the logo URL.
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap)
        } else {
            // No bitmap found... try to load from URL and cache it.
            authViewModel.logoLiveData.observe(lifecycleOwner, LogoObserver(imageView, authViewModel, generateTarget, target))
            // Every call made while no bitmap is cached adds another observer tied to
            // lifecycleOwner.
            authViewModel.loadLogo()
        }
    }
}
