/*
 * Returns the given list itself, neither copied nor filtered.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Function
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

internal object RetrySubtitlesIdentity : Function<List<OfflineSubtitle>, List<OfflineSubtitle>> {
    override fun apply(subtitles: List<OfflineSubtitle>) = subtitles
}
