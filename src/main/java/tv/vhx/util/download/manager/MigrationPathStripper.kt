/*
 * Turns a stored file URI into a plain path, or into a fixed marker when there is none.
 */
package tv.vhx.util.download.manager

internal object MigrationPathStripper : ((String?) -> String) {
    override fun invoke(path: String?): String { // returns path without "file://"
        return path?.removePrefix("file://") ?: "invalid-path"
    }
}
