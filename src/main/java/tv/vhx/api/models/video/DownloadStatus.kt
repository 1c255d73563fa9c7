package tv.vhx.api.models.video

import com.kaltura.dtg.DownloadState

/** Where an offline video (or subtitle) stands; [code] is what the database keeps. */
enum class DownloadStatus(val code: Int) {
    QUEUED(0), DOWNLOADING(1), PAUSED(2), WAITING_CONNECTION(3), FAILED(4), COMPLETED(5);

    companion object {
        fun from(code: Int): DownloadStatus = values().firstOrNull { it.code == code } ?: QUEUED

        fun from(state: DownloadState): DownloadStatus = when (state) {
            DownloadState.IN_PROGRESS -> DOWNLOADING
            DownloadState.PAUSED -> PAUSED
            DownloadState.COMPLETED -> COMPLETED
            DownloadState.FAILED -> FAILED
            else -> QUEUED
        }
    }
}
