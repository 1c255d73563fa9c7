// Stand-in for Kaltura Download-to-Go's DownloadItem (com.kaltura.dtg, not served here): one download, its
// state and byte counts; start and pause go through the ContentManager that owns it.
package com.kaltura.dtg;

public class DownloadItem {
    /** A variant of the manifest (an HLS stream), by its bandwidth. */
    public static class Track {
        final long bitrate;
        final String url;

        Track(long bitrate, String url) {
            this.bitrate = bitrate;
            this.url = url;
        }

        public long getBitrate() {
            return bitrate;
        }
    }

    private final ContentManager manager;
    final String itemId;
    final String contentURL;
    volatile DownloadState state = DownloadState.NEW;
    volatile long downloadedBytes;
    volatile long estimatedBytes;
    volatile boolean running;
    volatile boolean pauseRequested;
    String playbackPath;

    DownloadItem(ContentManager manager, String itemId, String contentURL) {
        this.manager = manager;
        this.itemId = itemId;
        this.contentURL = contentURL;
    }

    public String getItemId() {
        return itemId;
    }

    public String getContentURL() {
        return contentURL;
    }

    public DownloadState getState() {
        return state;
    }

    public long getDownloadedSizeBytes() {
        return downloadedBytes;
    }

    public long getEstimatedSizeBytes() {
        return Math.max(estimatedBytes, downloadedBytes);
    }

    public void startDownload() {
        manager.resume(this);
    }

    public void pauseDownload() {
        manager.pause(this);
    }
}
