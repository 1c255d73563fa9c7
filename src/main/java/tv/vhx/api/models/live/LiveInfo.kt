package tv.vhx.api.models.live

import com.valrebex.player.vhx.model.VHXVideoInfo
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video

/** A live stream's state and the text that tells it. */
data class LiveInfo(val status: VHXVideoInfo.LiveStatus?, val description: String?)

/** Null for a video that is not a live stream. */
val Video.liveInfo: LiveInfo?
    get() {
        if (!isLiveStream) return null
        val status = VHXVideoInfo.LiveStatus.fromString(liveStatus)
        return LiveInfo(status, status?.let { VHXApplication.res.getStringArray(R.array.live_status_descriptions)[it.ordinal] })
    }
