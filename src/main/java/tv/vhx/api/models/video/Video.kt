/*
 * Room entity and JSON model of a video. Metadata, `_embedded` files and DRM info are @Ignore, so
 * they come only from JSON and are null on a video read from the database.
 * OfflineVideo.withServerPaths then finds no manifest or licence.
 */
package tv.vhx.api.models.video

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.valrebex.player.vhx.model.Metadata
import java.util.Date
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/** A video, on demand or a live stream. */
@Entity(tableName = "videos")
data class Video(
    @PrimaryKey override var id: Long = 0,
    override var name: String? = null,
    override var description: String? = null,
    override var createdAt: Date = Date(),
    override var updatedAt: Date = Date(),
    @Embedded override var thumbnail: Thumbnail? = null,
    var shortDescription: String? = null,
    @Embedded var duration: Duration = Duration(),
    var isLiveStream: Boolean = false,
    var liveStatus: String? = null,
    @Ignore var metadata: Metadata? = null,
    var customAdLink: String? = null,
    @Ignore @SerializedName("_embedded") var embedded: VideoEmbedded? = null,
    @Ignore var drm: DrmInfo? = null
) : Item {

    /**
     * Embedded without a prefix, so seconds is a column of videos. It defaults to 0 when the JSON
     * has no duration.
     */
    data class Duration(var seconds: Long = 0)

    /** Download qualities, by the highest bitrate they allow. */
    enum class StreamQuality(val maxBitrate: Long) { LOW(1_500_000L) }
}
