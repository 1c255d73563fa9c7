// Stand-in for Kaltura Download-to-Go's Utils (com.kaltura.dtg, not served here): the low-disk-space error.
package com.kaltura.dtg;

import java.io.IOException;

public class Utils {
    /** Thrown when a file to download does not fit in the free space left. */
    public static class LowDiskSpaceException extends IOException {
        public LowDiskSpaceException() {
            super("Not enough free disk space");
        }
    }
}
