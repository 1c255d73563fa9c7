/*
 * Nullable thumbnail image strings, one per size or variant, each null until set.
 */
package tv.vhx.api.models

data class Thumbnail (
    var small: String? = null,
    var medium: String? = null,
    var large: String? = null,
    var source: String? = null,
    var blurred: String? = null
)
