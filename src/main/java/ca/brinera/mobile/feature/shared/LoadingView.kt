package ca.brinera.mobile.feature.shared

/**
 * Implemented by screens that show refresh, loading and enabled state.
 */
interface LoadingView {
    fun setRefreshing(isRefreshing: Boolean)
    fun setLoading(isLoading: Boolean, position: Int? = null, fullscreen: Boolean = false)
    fun setEnabled(isEnabled: Boolean)
}
