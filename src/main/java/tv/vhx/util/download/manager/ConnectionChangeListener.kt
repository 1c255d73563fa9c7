/*
 * Ignores the old and new connection types and only tells DLManager that the connection or
 * settings changed.
 */
package tv.vhx.util.download.manager

import tv.vhx.util.download.ConnectionType

internal object ConnectionChangeListener : (ConnectionType, ConnectionType) -> Unit {
    override fun invoke(oldType: ConnectionType, currentType: ConnectionType) {
        DLManager.notifyConnectionOrSettingsChanged()
    }
}
