/*
 * Keeps one process-wide connection type. A broadcast receiver recomputes it on each connectivity
 * broadcast and calls the callback with the old and new types only when they differ. Until init
 * runs, connectionType stays NONE and no broadcast is received; init takes the first reading
 * before it registers.
 */
package tv.vhx.util.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Watches the active network and tells [onConnectionTypeChanged] (old, new) when its type changes. */
object ConnectivityHelper {
    private var context: Context? = null

    var connectionType = ConnectionType.NONE
        private set

    var onConnectionTypeChanged: ((ConnectionType, ConnectionType) -> Unit)? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val old = connectionType
            connectionType = typeOf(context)
            // A broadcast that leaves the kind unchanged reaches no callback, for example one
            // Wi-Fi network replaced by another.
            if (old != connectionType) onConnectionTypeChanged?.invoke(old, connectionType)
        }
    }

    /** Starts watching from [context]'s application; again only for another application. */
    @Synchronized
    fun init(context: Context) {
        // Registering on the application context ties the receiver to the application's lifetime.
        // The fallback covers a context whose applicationContext is null.
        val app = context.applicationContext ?: context
        if (app === this.context) return
        this.context = app
        connectionType = typeOf(app)
        app.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Suppress("DEPRECATION")
    private fun typeOf(context: Context): ConnectionType {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            info == null || !info.isConnected -> ConnectionType.NONE
            info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_ETHERNET -> ConnectionType.WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> ConnectionType.CELLULAR
            else -> ConnectionType.OTHER
        }
    }
}
