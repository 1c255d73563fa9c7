package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Link

/** One file of a video (a quality or format) with the link to its source. */
data class VideoFile(
    var fileUrl: String = "",
    @SerializedName("_links") var links: VideoFileLinks? = null
) {
    data class VideoFileLinks(var source: Link? = null)
}
