/*
 * Wraps the migration of a video list in a Completable. MigrationVideosAction runs only when the
 * result is subscribed, once for each subscription.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo

internal object MigrationVideosMapper : Function<List<OfflineVideo>, CompletableSource?> {
    override fun apply(videos: List<OfflineVideo>): Completable {
        return Completable.fromAction(MigrationVideosAction(videos))
    }
}
