/*
 * Classifies the active network as Wi-Fi, cellular or none. From Android M it uses
 * NetworkCapabilities, and on older versions it uses the legacy NetworkInfo type.
 */
package ca.brinera.mobile.geofence

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import ca.brinera.mobile.device.NetworkProvider
import ca.brinera.mobile.feature.shared.model.NetworkConnection

class NetworkConnectionChecker constructor(private val context: Context) : NetworkProvider {

  override fun getNetworkConnection(): NetworkConnection {
      val connectivityManager = context
          .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // A missing active network, or no capabilities for it, is reported as NONE.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return NetworkConnection.NONE

        // Wi-Fi is checked first, so a network that reports both transports counts as WIFI.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          return NetworkConnection.WIFI
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          return NetworkConnection.CELLULAR
        }

      } else {
        if (connectivityManager.activeNetworkInfo == null) return NetworkConnection.NONE

        if (connectivityManager.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
          return NetworkConnection.WIFI
        }

        if (connectivityManager.activeNetworkInfo!!.type == ConnectivityManager.TYPE_MOBILE) {
          return NetworkConnection.CELLULAR
        }
      }

      // Other transports, or other legacy network types, fall through to NONE.
      return NetworkConnection.NONE
    }
}
