package ca.brinera.mobile.device

import ca.brinera.mobile.feature.shared.model.NetworkConnection

/**
 * Integration with provider to determine network connectivity.
 */
interface NetworkProvider {

    /**
     * Nullable, so callers must handle a missing connection.
     */
    fun getNetworkConnection(): NetworkConnection?

}
