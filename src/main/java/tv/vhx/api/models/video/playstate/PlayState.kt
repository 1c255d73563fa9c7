package tv.vhx.api.models.video.playstate

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import tv.vhx.api.models.video.Video

/** Where the user stopped watching a video; the row goes with its video. */
@Entity(
    tableName = "playstates",
    foreignKeys = [ForeignKey(entity = Video::class, parentColumns = ["id"], childColumns = ["videoId"], onDelete = ForeignKey.CASCADE)]
)
data class PlayState(
    @PrimaryKey var videoId: Long = 0,
    var timeCodeInSeconds: Long = 0,
    var durationInSeconds: Long = 0,
    var platform: String? = null,
    var timestamp: Long = 0
)
