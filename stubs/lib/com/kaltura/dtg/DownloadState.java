// Stand-in for Kaltura Download-to-Go's DownloadState (com.kaltura.dtg, not served here): an item's states.
package com.kaltura.dtg;

public enum DownloadState { NEW, INFO_LOADED, IN_PROGRESS, PAUSED, COMPLETED, FAILED }
