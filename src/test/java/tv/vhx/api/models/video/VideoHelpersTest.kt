/*
 * Tests the Video helpers for formatted durations, the live check and redirected file links. The
 * redirect check needs the server behind StandIn.url.
 */
package tv.vhx.api.models.video

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import tv.vhx.api.models.Link

@RunWith(RobolectricTestRunner::class)
class VideoHelpersTest {

    @Test fun durationsLiveStatesAndPlayerRedirects() {
        assertEquals(listOf(null, "45 sec", "12 min", "2 h", "1 h 30 min"),
                listOf(0L, 45L, 754L, 7200L, 5400L).map { Video(duration = Video.Duration(it)).formattedDurationSuffixed })
        // 3725 s is 1 h, 2 min and 5 s, zero-padded.
        assertEquals("01:02:05", Video(duration = Video.Duration(3725)).formattedDuration)
        // Only a live stream whose status is started or pending counts; an ended one does not, and
        // neither does a non-live one.
        assertEquals(listOf(true, true, false, false), listOf("started" to true, "pending" to true, "ended" to true, "started" to false)
                .map { (status, live) -> Video(isLiveStream = live, liveStatus = status).isLiveOrPending() })

        val file = VideoFile("${StandIn.url}/player.valrebex.com/external/101.m3u8", VideoFile.VideoFileLinks(Link("old")))
        file.handleRedirection()
        // The source link now holds the URL reached after the redirect, in place of "old".
        assertEquals("${StandIn.url}/files/external/101.m3u8", file.links?.source?.href)
    }
}
