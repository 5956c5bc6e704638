/*
 * Fragment base that holds a page index, -1 until set, and empties its optional cache whenever its
 * view is destroyed.
 */
package ca.brinera.mobile.feature.shared

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    var pageIndex: Int = -1
    private var cache: HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    open fun clearCache() {
        cache?.clear()
    }
}
