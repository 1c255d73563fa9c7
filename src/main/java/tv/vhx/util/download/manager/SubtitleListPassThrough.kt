/*
 * Identity mapping that returns the same list instance unchanged, including an empty list.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Function
import tv.vhx.api.models.video.subtitle.Subtitle

internal object SubtitleListPassThrough : Function<List<Subtitle>, List<Subtitle>> {
    override fun apply(subtitles: List<Subtitle>): List<Subtitle> {
        return subtitles
    }
}
