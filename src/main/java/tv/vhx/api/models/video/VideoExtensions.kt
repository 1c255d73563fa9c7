/*
 * Derives display text and status checks for a Video. Parent name and content type fall back to an
 * empty string and "video" when metadata is null, and the live check compares the parsed live
 * status with ENDED. The duration in seconds becomes either a clock-style string or a phrase from
 * string resources, and formattedDurationAndDate adds the formatted creation date to that phrase
 * unless a boolean resource hides it.
 */
package tv.vhx.api.models.video

import com.valrebex.player.vhx.model.Metadata
import com.valrebex.player.vhx.model.VHXVideoInfo

import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.util.DateUtils

val Video.parentName: String
    get() = metadata?.parentName ?: ""

val Video.contentType: String
    get() = metadata?.contentType ?: "video"

/**
 * True only for a live stream whose parsed status is not ENDED.
 */
fun Video.isLiveOrPending(): Boolean {
    return isLiveStream && VHXVideoInfo.LiveStatus.fromString(liveStatus) != VHXVideoInfo.LiveStatus.ENDED
}

val Video.formattedDurationAndDate: String
    get() {
        val dateText = DateUtils.getFormattedDate(createdAt)

        val durationAndDate =
            if (VHXApplication.getBoolean(R.bool.hide_date_added)) {
                formattedDurationSuffixed
            } else {
                formattedDurationSuffixed?.let {
                    "$it • $dateText"
                }
            }

        // Empty when the duration is zero or less: the suffixed text is then null, so the let
        // skips the date as well.
        return durationAndDate ?: ""
    }


/**
 * Returns a formatted string of the video duration.
 *
 */
val Video.formattedDuration: String?
    get() {
        val hours = TimeUnit.SECONDS.toHours(duration.seconds)

        val minutes = TimeUnit.SECONDS.toMinutes(duration.seconds)
        val seconds = duration.seconds

        // For 3725 seconds: hours is 1, minutes is 62 with remainder 2, and the seconds remainder
        // is 5, giving 01:02:05; under an hour the hours part is left out, so 125 gives 02:05.
        val minutesRemainder = minutes % 60
        val secondsRemainder = seconds % 60

        val formattedLength = StringBuilder()

        if (hours > 0) {
            formattedLength.append(String.format("%02d:", hours))
        }

        formattedLength
            .append(String.format("%02d", minutesRemainder))
            .append(String.format(":%02d", secondsRemainder))

        return formattedLength.toString()
    }

val Video.formattedDurationSuffixed: String?
    get() {
        val durationInSeconds = duration.seconds
        val durationInMinutes = TimeUnit.SECONDS.toMinutes(durationInSeconds)
        val durationInHours = TimeUnit.SECONDS.toHours(durationInSeconds)
        val durationInHoursMinsRemainder = durationInMinutes % 60

        // Units truncate: 90 seconds gives the minutes string with 1, 7200 gives the hours string
        // with 2, and 3900 gives hours and minutes with 1 and 5.
        return when {
            durationInSeconds <= 0 -> null
            // Under a minute
            durationInMinutes == 0L -> VHXApplication.res.getString(
                R.string.duration_seconds,
                durationInSeconds
            )
            // Under an hour
            durationInHours == 0L -> VHXApplication.res.getString(
                R.string.duration_minutes,
                durationInMinutes
            )
            // Whole hours
            durationInHoursMinsRemainder == 0L -> VHXApplication.res.getString(
                R.string.duration_hours,
                durationInHours
            )
            // Hours and minutes
            else -> VHXApplication.res.getString(
                R.string.duration_hours_and_minutes,
                durationInHours,
                durationInHoursMinsRemainder
            )
        }
    }
