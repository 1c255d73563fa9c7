package com.valrebex.player.vhx.model

class VHXVideoInfo {
    /** A live stream's state, as the API names it ("pending", "started", ...). */
    enum class LiveStatus {
        PENDING, STARTED, DISCONNECTED, ENDED;

        companion object {
            fun fromString(status: String?): LiveStatus? = values().firstOrNull { it.name.equals(status, true) }
        }
    }
}
