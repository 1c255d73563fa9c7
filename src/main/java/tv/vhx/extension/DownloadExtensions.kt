package tv.vhx.extension

import com.kaltura.dtg.DownloadItem

/**
 * How good a download track is: its bitrate, when HD downloads are on or it is within [maxBitrate];
 * otherwise the less it goes over, the better (and below every track within).
 */
fun DownloadItem.Track.score(hdEnabled: Boolean, maxBitrate: Long): Long =
    if (hdEnabled || bitrate <= maxBitrate) bitrate else maxBitrate - bitrate

/** The download's expected size in bytes. */
val DownloadItem.totalSize: Long
    get() = estimatedSizeBytes
