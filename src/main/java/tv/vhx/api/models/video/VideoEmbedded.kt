/*
 * Subtitles, files and a play state attached to a video, read from JSON; the @Ignore on playState
 * means Room never stores it.
 */
package tv.vhx.api.models.video

import androidx.room.Ignore

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.models.video.subtitle.Subtitle

data class VideoEmbedded(
    @SerializedName("subtitles")
    var subtitles: List<Subtitle> = listOf(),

    @SerializedName("files")
    var files: List<VideoFile> = listOf(),

    @Ignore
    @SerializedName("play_state")
    var playState: PlayState = PlayState()
)
