package tv.vhx.util.download

/** The kind of the active network (Ethernet counts as Wi-Fi: neither is metered). */
enum class ConnectionType { NONE, WIFI, CELLULAR, OTHER }
