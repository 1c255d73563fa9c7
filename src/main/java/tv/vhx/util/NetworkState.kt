package tv.vhx.util

/** The state of a network load: running, done, or failed with a message. */
class NetworkState(val status: Status, val message: String? = null) {
    enum class Status { RUNNING, SUCCESS, FAILED }

    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(message: String?) = NetworkState(Status.FAILED, message)
    }
}
