package ca.brinera.mobile.feature.shared

/**
 * Implemented by screens that show refresh, loading and enabled state.
 */
interface LoadingView {
    /** Only sets the app bar's elevation: raised while [isLoading], flat otherwise. */
    fun setLoading(isLoading: Boolean)
    fun setLoading(isLoading: Boolean, position: Int? = null, fullscreen: Boolean = false)
    fun setEnabled(isEnabled: Boolean)

    /** Shows the back button in place of the drawer button; the same as [setEnabled]. */
    fun showBackButton(show: Boolean) = setEnabled(show)
}
