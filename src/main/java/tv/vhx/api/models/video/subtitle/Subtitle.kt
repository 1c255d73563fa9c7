package tv.vhx.api.models.video.subtitle

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Link

/** A subtitle track of a video, with the links to its files. */
@Entity(tableName = "subtitles")
data class Subtitle(
    @PrimaryKey var id: Long = 0,
    var videoId: Long = 0,
    var label: String? = null,
    var language: String? = null,
    @SerializedName("_links") @Embedded var links: SubtitleLinks? = null
) {
    data class SubtitleLinks(var vtt: Link? = null, var srt: Link? = null)
}
