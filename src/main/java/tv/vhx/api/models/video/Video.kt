package tv.vhx.api.models.video

import com.valrebex.player.vhx.model.Metadata
import java.util.Date
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/** A video, on demand or a live stream. */
data class Video(
    override var id: Long = 0,
    override var name: String? = null,
    override var description: String? = null,
    override var createdAt: Date = Date(),
    override var updatedAt: Date = Date(),
    override var thumbnail: Thumbnail? = null,
    var shortDescription: String? = null,
    var duration: Duration = Duration(),
    var isLiveStream: Boolean = false,
    var liveStatus: String? = null,
    var metadata: Metadata? = null
) : Item {

    data class Duration(var seconds: Long = 0)

    /** Download qualities, by the highest bitrate they allow. */
    enum class StreamQuality(val maxBitrate: Long) { LOW(1_500_000L) }
}
