// Stand-in for Kaltura Download-to-Go's DownloadStateListener (com.kaltura.dtg, not served here): what the
// ContentManager tells its listeners about an item, called on its download threads.
package com.kaltura.dtg;

import java.util.List;

public interface DownloadStateListener {
    void onDownloadStart(DownloadItem item);

    void onProgressChange(DownloadItem item, long downloadedBytes);

    void onDownloadPause(DownloadItem item);

    void onDownloadComplete(DownloadItem item);

    void onDownloadFailure(DownloadItem item, Exception error);

    /** Chooses the track to download among the manifest's variants (null: the first). */
    DownloadItem.Track onTracksAvailable(DownloadItem item, List<DownloadItem.Track> tracks);
}
