/*
 * Passes network changes on to a single listener kept in the companion object, so every receiver
 * instance shares it. onReceive asks NetworkConnectionChecker for the current connection and
 * forwards it, and does nothing when the context is null or no listener is set.
 */
package ca.brinera.mobile.feature.webpunch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ca.brinera.mobile.feature.shared.model.NetworkConnection
import ca.brinera.mobile.geofence.NetworkConnectionChecker

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            val networkConnection = NetworkConnectionChecker(it).getNetworkConnection()
            listener?.onConnectivityChanged(networkConnection)
        }
    }

    companion object {
        private var listener: ConnectionListener? = null
        fun setListener(connectionListener: ConnectionListener?) {
            listener = connectionListener
        }
    }

    interface ConnectionListener {
        fun onConnectivityChanged(networkConnection: NetworkConnection)
    }
}
