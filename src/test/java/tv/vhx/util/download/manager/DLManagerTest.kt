package tv.vhx.util.download.manager

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.kaltura.dtg.DownloadState
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import tv.vhx.R
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.tv.TvHome

/** Offline downloads from the TV app (its resume starts the downloader) against the stand-in server's videos. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class DLManagerTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Sets a connected network of the given type on the shadow ConnectivityManager, then sends the
     * connectivity broadcast so receivers react to the change.
     */
    private fun network(type: Int) {
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        @Suppress("DEPRECATION") context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun signedInOnWifi(): TvHome {
        // commit() writes the token at once, before TvHome is created in the last line.
        context.getSharedPreferences("vhx_preferences", 0).edit().putString("private_oauth_token", "token").commit()
        network(ConnectivityManager.TYPE_WIFI)
        return TvHome()
    }

    /**
     * Blocks on an io-scheduler query and returns null when the video has no offline row.
     */
    private fun row(id: Long): OfflineVideo? =
        offlineContentApi.allVideos.subscribeOn(Schedulers.io()).blockingGet().firstOrNull { it.id == id }

    private fun item(id: Long) = DLManager.contentManager.findItem("$id")

    /**
     * The same folder ContentManager uses for items, filesDir/dtg/clear/items.
     */
    private val itemDir get() = File(context.filesDir, "dtg/clear/items")

    /**
     * For video 101 the path is subtitles/101_1011.vtt under the download folder.
     */
    private fun subtitle(id: Long) = File(DLManager.downloadDir, "subtitles/${id}_${id * 10 + 1}.vtt")

    @Test fun enqueueNeedsSignInThenDownloadsTheBestTrackAndSubtitlesToCompletion() {
        // Enqueueing before a token is stored is expected to throw the authentication exception.
        assertThrows(Exceptions.AuthenticationException::class.java) { DLManager.enqueue(101) }
        val home = signedInOnWifi()

        DLManager.enqueue(101)
        home.waitFor("download and subtitles") { row(101)?.downloadStatus == DownloadStatus.COMPLETED && subtitle(101).readText().contains("Country bread") }
        // The 256 kbit/s variant (within the standard quality's cap): three 2 s segments of 64000 bytes.
        assertEquals(listOf(64000L, 64000L, 64000L), (0..2).map { File(itemDir, "101/file$it.ts").length() })
        // With every segment on disk, the reported segment progress is 100.
        assertEquals(100, DLManager.segmentProgress(101))
        // Three segments of 64000 bytes give a total of 192000 bytes.
        assertEquals(192000L, row(101)!!.totalBytes)
        // The row's path is the downloader's file URL for the local playlist.
        assertEquals(DLManager.contentManager.getPlaybackURL("101"), row(101)!!.path)
    }

    @Test fun pauseTogglesTheDownloadAndCancelRemovesItsFilesAndRow() {
        val home = signedInOnWifi()
        DLManager.enqueue(103)
        // Waiting for the first downloaded bytes makes the pause land partway through the
        // download.
        home.waitFor("first segment") { (item(103)?.downloadedSizeBytes ?: 0) > 0 }

        DLManager.pause(103)
        home.waitFor("paused") { item(103)?.state == DownloadState.PAUSED && row(103)?.downloadStatus == DownloadStatus.PAUSED }
        val progress = item(103)!!.downloadedSizeBytes
        // Sleeping 600 ms and then comparing sizes shows that the paused download neither finished
        // nor grew.
        Thread.sleep(600)
        assertTrue(progress < item(103)!!.estimatedSizeBytes)
        assertEquals(progress, item(103)!!.downloadedSizeBytes)

        // A second pause call on the paused video resumes it.
        DLManager.pause(103)
        home.waitFor("resumed to the end") { row(103)?.downloadStatus == DownloadStatus.COMPLETED && subtitle(103).exists() }

        // Cancelling is expected to remove the offline row, the downloader's item and the item's
        // folder.
        DLManager.cancel(103).blockingAwait()
        assertNull(row(103))
        assertNull(item(103))
        assertFalse(File(itemDir, "103").exists())
    }

    @Test fun forbiddenVideoStopsAndMissingVideoIsCancelled() {
        val home = signedInOnWifi()
        // Toasts are allowed only inside this test and turned off again in finally, so the
        // messages can be read through ShadowToast.
        DLManager.isToastAllowed = true
        try {
            // Video 191 is expected to give the removed-from-backend message and then lose its
            // offline row.
            DLManager.enqueue(191)
            home.waitFor("removed message") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.removed_from_backend) }
            home.waitFor("row removed") { row(191) == null }

            // Video 190 is expected to give the expired-subscription message. Its row stays queued
            // and no downloader item is created for it.
            DLManager.enqueue(190)
            home.waitFor("expired message") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.tv_error_expired_subscription) }
            assertEquals(DownloadStatus.QUEUED, row(190)?.downloadStatus)
            assertNull(item(190))
        } finally {
            DLManager.isToastAllowed = false
        }
    }

    @Test fun losingWifiWithWifiOnlySetStopsTheQueueUntilWifiIsBack() {
        val home = signedInOnWifi()
        DLManager.enqueue(103)
        home.waitFor("first segment") { (item(103)?.downloadedSizeBytes ?: 0) > 0 }

        // Switching to a mobile network is expected to pause the item and mark its row as waiting
        // for a connection.
        network(ConnectivityManager.TYPE_MOBILE)
        home.waitFor("waiting for Wi-Fi") { item(103)?.state == DownloadState.PAUSED && row(103)?.downloadStatus == DownloadStatus.WAITING_CONNECTION }
        val progress = item(103)!!.downloadedSizeBytes
        // No bytes may arrive during the 600 ms wait while Wi-Fi is off.
        Thread.sleep(600)
        assertEquals(progress, item(103)!!.downloadedSizeBytes)

        // Restoring Wi-Fi is expected to resume the download to completion.
        network(ConnectivityManager.TYPE_WIFI)
        home.waitFor("completed on Wi-Fi") { row(103)?.downloadStatus == DownloadStatus.COMPLETED }
    }
}
