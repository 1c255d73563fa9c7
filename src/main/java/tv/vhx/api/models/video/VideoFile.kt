package tv.vhx.api.models.video

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Link

/** One file of a video (a quality or format) with the link to its source. */
@Entity(tableName = "video_files")
data class VideoFile(
    @PrimaryKey var fileUrl: String = "",
    @SerializedName("_links") @Embedded var links: VideoFileLinks? = null
) {
    data class VideoFileLinks(var source: Link? = null)
}
