/*
 * Mapping step that replaces an offline video with the Single from updateLicense, called with the
 * application context, so the chain continues with that result.
 */
package tv.vhx.util.download.manager

import io.reactivex.Single
import io.reactivex.functions.Function
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.updateLicense

internal object DownloadStartedLicenseUpdater : Function<OfflineVideo, Single<OfflineVideo>> {
    override fun apply(offlineVideo: OfflineVideo): Single<OfflineVideo> {
        return offlineVideo.updateLicense(VHXApplication.context)
    }
}
